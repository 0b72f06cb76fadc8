package permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/** Asks for runtime permissions; the answer comes to the activity's onRequestPermissionsResult. */
public final class PermissionRequester {

    private PermissionRequester() {
    }

    public static void requestPermissions(int requestCode, Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
