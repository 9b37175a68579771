// Stand-in for the Android support library's ActivityCompat (android.support.v4.b.a): runtime
// permission requests, on the framework's Activity.
package android.support.v4.b;

import android.app.Activity;

public class a {

    /** Whether to explain a permission that the user refused before. */
    public static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /** Asks for the permissions; the answer arrives in onRequestPermissionsResult. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        // This needs API 23; the library also answers on older versions.
        activity.requestPermissions(permissions, requestCode);
    }
}
