/*
 * Shows the first-run screen and hands over to the main screen when the start label is tapped.
 * onCreate picks one of two intro animations by platform level. Each stage stores its running
 * Animator in the shared animator field, so onStop can cancel whichever stage is current. On
 * Lollipop and later, the icon slide passes its centre and a computed radius to a circular reveal
 * of the background. Older platforms slide the whole background down instead.
 */
package app.calrotor.events.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import app.calrotor.events.R;
import app.calrotor.events.util.Prefs;
import app.calrotor.events.util.common.Utils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * First-run screen. The icon slides in, then the background is revealed, and the start label is
 * enabled only once the animation has ended, or at once when the screen is recreated.
 */
public class WelcomeActivity extends Activity {

    /**
     * No extras are passed, so onCreate tells a first creation from a recreation only by
     * savedInstanceState.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, WelcomeActivity.class));
    }

    @Bind(R.id.icon) ImageView icon;
    @Bind(R.id.background) View background;
    @Bind(R.id.label_start) TextView labelStart;

    /**
     * animateBackground replaces this when the icon slide hands over, so onStop cancels the reveal
     * rather than the finished slide.
     */
    private Animator animator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);

        // On recreation the intro animation is not replayed, and the final state is shown.
        if (savedInstanceState != null) {
            background.setVisibility(View.VISIBLE);
            labelStart.setEnabled(true);
            return;
        }

        // Circular reveal needs Lollipop. The Lollipop path waits for the pre-draw pass because
        // the icon's size and screen location are zero before layout.
        if (Utils.hasLollipop()) {
            Utils.doOnPreDraw(icon, true, new Runnable() {
                @Override public void run() {
                    animateIconAppearance();
                }
            });
        } else {
            animateAppearanceForPreLollipop();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A cancel also fires onAnimationEnd, so the icon slide jumps to the final state instead
        // of starting the reveal, and the label still becomes enabled.
        if (animator != null && animator.isRunning()) animator.cancel();
    }

    @OnClick(R.id.label_start) public void onLabelStart() {
        labelStart.setEnabled(false); // to avoid multiple tapping on button
        Prefs.setIsFirstStart(false);
        MainActivity.launch(this);
        // Finishing removes this screen, so going back from the main screen does not return here.
        finish();
    }

    private void animateIconAppearance() {
        Point screen = Utils.getScreenDimensions();
        int navHeight = Utils.getNavigationBarHeight();
        int w = icon.getWidth();
        int h = icon.getHeight();

        int[] location = new int[2];
        icon.getLocationOnScreen(location);
        // Example: with screen width 1080 and an icon at x 476 with width 128, dx is 732. The icon
        // then starts between -256 and -128, fully off the left edge.
        float dx = screen.x - location[0] + w;
        float x = -dx;
        final int cx = location[0] + w / 2;
        final int cy = location[1] + h / 2;
        // The radius is the diagonal of the screen plus navigation bar, minus the icon centre's
        // distance from the top-left corner, rounded up. Example: a 1080 by 1920 screen with no
        // bar gives about 2202.9. A centre at (540, 600) is about 807.2 away, so the radius is
        // 1396.
        double distanceToOppositeCorner = Math.sqrt(
                Math.pow(screen.x, 2) +
                Math.pow(screen.y + navHeight, 2));
        double distanceToStartCorner = Math.sqrt(
                Math.pow(cx, 2) +
                Math.pow(cy, 2));
        final float revealRadius = (float) Math.ceil(distanceToOppositeCorner - distanceToStartCorner);

        // Set before the delayed start, so the icon stays off screen during the one-second delay.
        icon.setTranslationX(x);

        animator = ObjectAnimator.ofFloat(icon, View.TRANSLATION_X, x, 0f);
        animator.setDuration(500);
        animator.setStartDelay(1000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            // onAnimationEnd also follows a cancel, so this flag lets the end callback tell a
            // cancel from a normal finish.
            boolean isCanceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                isCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isCanceled) {
                    icon.setTranslationX(0f);
                    background.setVisibility(View.VISIBLE);
                    labelStart.setEnabled(true);
                } else {
                    animateBackground(cx, cy, revealRadius);
                }
            }
        });
        animator.start();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void animateBackground(int cx, int cy, float radius) {
        animator = ViewAnimationUtils.createCircularReveal(background, cx, cy, 1, radius);
        animator.setDuration(1000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                background.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                labelStart.setEnabled(true);
            }
        });
        animator.start();
    }

    private void animateAppearanceForPreLollipop() {
        Point screen = Utils.getScreenDimensions();
        int navHeight = Utils.getNavigationBarHeight();
        // Starts the background one screen height plus the navigation bar above its place. For
        // example, 1920 plus 96 gives -2016.
        float y = -screen.y - navHeight;

        background.setTranslationY(y);
        background.setVisibility(View.VISIBLE);
        animator = ObjectAnimator.ofFloat(background, View.TRANSLATION_Y, y, 0f);
        animator.setDuration(500);
        animator.setStartDelay(1000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                labelStart.setEnabled(true);
            }
        });
        animator.start();
    }
}
