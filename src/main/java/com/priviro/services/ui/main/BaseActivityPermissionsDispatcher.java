/*
 * Routes the location permission for BaseActivity. If both location permissions are already held,
 * it calls getLocation at once. If a rationale should be shown, it passes a request object to
 * showRationaleForLocation, and otherwise it asks the system directly with request code 2. When a
 * result with that code comes back with all permissions granted, it calls getLocation. The request
 * object holds the activity weakly, so a pending dialog does not keep that activity alive.
 */
package com.priviro.services.ui.main;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class BaseActivityPermissionsDispatcher {
    private static final String[] PERMISSION_GETLOCATION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    private static final int REQUEST_GETLOCATION = 2;

    private BaseActivityPermissionsDispatcher() {
    }

    static void getLocationWithCheck(BaseActivity target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_GETLOCATION)) {
            target.getLocation();
        } else {
            if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETLOCATION)) {
                target.showRationaleForLocation(new BaseActivityPermissionsDispatcher.GetLocationPermissionRequest(target));
            } else {
                // The literal 2 matches REQUEST_GETLOCATION and the case in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(target, PERMISSION_GETLOCATION, 2);
            }

        }
    }

    static void onRequestPermissionsResult(BaseActivity target, int requestCode, int[] grantResults) {
        switch(requestCode) {
            case 2:
                // For apps targeting SDK 22 or lower, the result is ignored while the permissions
                // are still not held.
                if(PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_GETLOCATION)) {
                    return;
                }

                // getLocation runs only when verifyPermissions accepts the grant results.
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.getLocation();
                }
            // Case 2 falls through into this empty default, which does nothing.
            default:
        }
    }

    private static final class GetLocationPermissionRequest implements PermissionRequest {
        private final WeakReference<BaseActivity> weakTarget;

        private GetLocationPermissionRequest(BaseActivity target) {
            // Weak, so the request does not keep a finished activity in memory.
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            BaseActivity target = this.weakTarget.get();
            if(target != null) {
                // If the activity has already been collected, nothing is requested.
                ActivityCompat.requestPermissions(target, BaseActivityPermissionsDispatcher.PERMISSION_GETLOCATION, 2);
            }

        }

        @Override
        public void cancel() {
        }
    }
}
