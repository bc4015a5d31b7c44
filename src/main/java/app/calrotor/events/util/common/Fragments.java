package app.calrotor.events.util.common;

import android.support.v4.app.FragmentManager;

public final class Fragments {

    private Fragments() {
    }

    /**
     * A null manager, as from a fragment that is no longer attached, is ignored.
     */
    public static void popBackStack(FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            fragmentManager.popBackStack();
        }
    }
}
