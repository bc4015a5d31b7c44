package app.calrotor.events.util.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import app.calrotor.events.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Runtime permission checks, and the Snackbars that ask for a permission again.
 */
public final class PermissionUtil {
    public static final String[] CONTACTS_PERMISSIONS = {Manifest.permission.READ_CONTACTS};
    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Request codes that the system has answered in this process. Asked again after an answer
     * and still refused, the permission is refused for good.
     */
    private static final Set<Integer> answeredRequests = new HashSet<>();

    private PermissionUtil() {
    }

    public static boolean hasContactsPermission() {
        return hasPermissions(CONTACTS_PERMISSIONS);
    }

    public static boolean hasStoragePermission() {
        return hasPermissions(STORAGE_PERMISSIONS);
    }

    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static Snackbar showSnackbar(View view, int textId, View.OnClickListener action) {
        Snackbar snackbar = Snackbar.make(view, textId, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.action_allow, action);
        snackbar.show();
        return snackbar;
    }

    /**
     * The action opens the app's page in the system settings, where a refused permission can
     * still be granted.
     */
    public static Snackbar showSnackbarWithOpenDetails(View view, int textId) {
        return showSnackbar(view, textId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", v.getContext().getPackageName(), null));
                v.getContext().startActivity(intent);
            }
        });
    }

    public static void setPermissionsResult(int requestCode) {
        answeredRequests.add(requestCode);
    }

    public static boolean hasPermissionsResult(int requestCode) {
        return answeredRequests.contains(requestCode);
    }

    private static boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(Utils.context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
