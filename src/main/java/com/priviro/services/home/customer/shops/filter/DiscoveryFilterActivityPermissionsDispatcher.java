/*
 * Gates DiscoveryFilterActivity.isLocationEnabled behind the fine and coarse location permissions
 * using PermissionsDispatcher's PermissionUtils. isLocationEnabledWithCheck either calls the
 * method at once, hands the activity a rationale request, or asks the system for the permissions.
 * The activity must forward its permission result to onRequestPermissionsResult, which matches
 * request code 14 and calls the method once the grants verify.
 */
package com.priviro.services.home.customer.shops.filter;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class DiscoveryFilterActivityPermissionsDispatcher {
    private static final int REQUEST_ISLOCATIONENABLED = 14;

    private static final String[] PERMISSION_ISLOCATIONENABLED = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private DiscoveryFilterActivityPermissionsDispatcher() {
    }

    static void isLocationEnabledWithCheck(DiscoveryFilterActivity target) {
        // Both permissions must already be held. Otherwise the rationale path runs when the
        // platform says a rationale should be shown, and a direct request with code 14 is made
        // only when it should not.
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ISLOCATIONENABLED)) {
            target.isLocationEnabled();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ISLOCATIONENABLED)) {
            target.showRationaleForLocation(new DiscoveryFilterActivityPermissionsDispatcher.IsLocationEnabledPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_ISLOCATIONENABLED, 14);
        }
    }

    static void onRequestPermissionsResult(DiscoveryFilterActivity target, int requestCode, int[] grantResults) {
        switch(requestCode) {
        case 14:
            // With a target SDK below 23, the result is ignored while the permissions are still
            // missing, so the grant array alone cannot trigger the call.
            if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_ISLOCATIONENABLED)) {
                return;
            }

            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.isLocationEnabled();
            }
        default:
            break;
        }
    }

    private static final class IsLocationEnabledPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale does not keep a finished activity alive. proceed
         * re-requests only while the activity still exists, and cancel does nothing.
         */
        private final WeakReference<DiscoveryFilterActivity> weakTarget;

        private IsLocationEnabledPermissionRequest(DiscoveryFilterActivity target) {
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            DiscoveryFilterActivity target = (DiscoveryFilterActivity)this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, DiscoveryFilterActivityPermissionsDispatcher.PERMISSION_ISLOCATIONENABLED, 14);
            }

        }

        public void cancel() {
        }
    }
}
