/*
 * Keeps the application context, a debug flag and a main-looper Handler in static fields filled by
 * init, and builds small helpers on them: API-level checks, UI-thread posting, one-shot view-tree
 * callbacks, and screen, bar and keyboard measures. runOnUiThread and the screen and bar measures
 * read these fields, while the other helpers work only from their arguments.
 */
package app.calrotor.events.util.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Process-wide helpers. init must run first, from Application.onCreate: it keeps the application
 * context that Res, PrefUtils and Toasts read.
 */
public final class Utils {
    /**
     * Package-private so classes in this package can read it without a getter.
     */
    static Context context;
    static boolean debug;
    private static Handler mainHandler;

    private Utils() {
    }

    public static void init(Context appContext, boolean isDebug) {
        context = appContext;
        debug = isDebug;
        // Uses the main looper, not the caller's, so posts reach the UI thread whichever thread
        // calls init.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void runOnUiThread(Runnable runnable) {
        // post queues the runnable, so even a call from the UI thread runs it later, not inline.
        mainHandler.post(runnable);
    }

    /**
     * Runs the action once, just before the view's next draw. With cancelDraw that frame is
     * skipped, so the action can set the views up before anything shows.
     */
    public static void doOnPreDraw(final View view, final boolean cancelDraw, final Runnable action) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener is removed before the action runs, so a draw that the action causes
                // does not run it again.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                action.run();
                // Returning false cancels this drawing pass.
                return !cancelDraw;
            }
        });
    }

    /**
     * Runs the action once, after the view's next layout.
     */
    public static void doAfterLayout(final View view, final Runnable action) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so that later layouts, including any the action
                // triggers, do not run it again.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                action.run();
            }
        });
    }

    public static Point getScreenDimensions() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    public static int getNavigationBarHeight() {
        return getSystemDimension("navigation_bar_height");
    }

    public static int getStatusBarHeight() {
        return getSystemDimension("status_bar_height");
    }

    public static int getActionBarSize(Context themedContext) {
        // The attribute resolves against this context's theme, so pass an activity or other themed
        // context; if the theme leaves it unset, the result is 0.
        TypedArray attributes = themedContext.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int size = attributes.getDimensionPixelSize(0, 0);
        // The array is recycled after the read and is not used after this.
        attributes.recycle();
        return size;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static int getSystemDimension(String name) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the android package has no dimen of this name, and the
        // check then gives 0 instead of a failed lookup.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
