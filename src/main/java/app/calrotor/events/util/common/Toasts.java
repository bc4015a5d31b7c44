package app.calrotor.events.util.common;

import android.widget.Toast;

public final class Toasts {

    private Toasts() {
    }

    public static void showShort(int textId) {
        showShort(Res.getString(textId));
    }

    public static void showShort(String text) {
        Toast.makeText(Utils.context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(int textId) {
        showLong(Res.getString(textId));
    }

    public static void showLong(String text) {
        Toast.makeText(Utils.context, text, Toast.LENGTH_LONG).show();
    }
}
