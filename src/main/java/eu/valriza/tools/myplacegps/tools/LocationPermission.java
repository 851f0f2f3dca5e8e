/*
 * Checks and requests coarse and fine location for one Activity. ensurePermission is the entry
 * point: on Android M and later, if either permission is missing it returns false and then either
 * calls the callback to show a rationale or launches the system request. Below M it returns true
 * without checking, since those releases grant permissions at install time. The request uses code
 * 1, and that code comes back in the activity's permission result callback.
 */
package eu.valriza.tools.myplacegps.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class LocationPermission {
    private final int requestCode = 1;

    private Activity activity = null;
    private Context context = null;

    public interface PermissionCallback {
        void onShowRationale();
    }

    private PermissionCallback callback = null;

    public LocationPermission(Activity inputActivity, Context inputContext) {
        activity = inputActivity;
        context = inputContext;
    }

    /**
     * Both permissions must be granted; an exception counts as not granted.
     */
    private boolean hasPermissions() {
        boolean result = false;
        try {
            int coarseState = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            int fineState = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            if (coarseState == PackageManager.PERMISSION_GRANTED && fineState == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        } catch (Exception e) {
            // do nothing
        }
        return result;
    }

    private void requestIfMissing() {
        // The rationale path is taken only when the system advises it for both permissions; if
        // either flag is false, the system request is launched directly.
        boolean showCoarseRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean showFineRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        if(showCoarseRationale && showFineRationale) {
            // With no callback set, the rationale case does nothing and no request is made.
            if (callback != null) {
                callback.onShowRationale();
            }
        } else {
            requestPermissions();
        }
    }

    public void setCallback(PermissionCallback inputCallback) {
        callback = inputCallback;
    }

    public boolean ensurePermission() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions()) {
            result = false;
            requestIfMissing();
        }
        return result;
    }

    /**
     * Can be called directly, for example from the rationale callback once the explanation has
     * been shown.
     */
    public void requestPermissions() {
        ActivityCompat.requestPermissions(
                activity,
                new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION },
                requestCode);
    }
}
