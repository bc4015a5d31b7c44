/*
 * Notifies a listener of a back press, passing a caller-supplied Runnable.
 */
package app.calrotor.events.ui.activity;

public interface OnBackPressedListener {
    void onBackPressed(Runnable runnable);
}
