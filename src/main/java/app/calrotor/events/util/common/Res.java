package app.calrotor.events.util.common;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Static access to the application's resources, usable once Utils.init has run.
 */
public final class Res {

    private Res() {
    }

    public static Resources get() {
        return Utils.context.getResources();
    }

    public static String getString(int id) {
        return get().getString(id);
    }

    public static String getString(int id, Object... args) {
        return get().getString(id, args);
    }

    public static CharSequence getText(int id) {
        return get().getText(id);
    }

    public static String getQuantityString(int id, int quantity) {
        return get().getQuantityString(id, quantity);
    }

    public static int getColor(int id) {
        return ContextCompat.getColor(Utils.context, id);
    }

    public static float getDimen(int id) {
        return get().getDimension(id);
    }

    public static int getDimensionPixelSize(int id) {
        return get().getDimensionPixelSize(id);
    }

    public static int getInt(int id) {
        return get().getInteger(id);
    }

    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(Utils.context, id);
    }
}
