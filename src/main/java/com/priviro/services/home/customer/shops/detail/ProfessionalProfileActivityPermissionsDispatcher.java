/*
 * Gates the activity's distance preparation behind the fine and coarse location permissions.
 * prepareDistanceWithCheck runs prepareDistance at once when both permissions are already held.
 * Otherwise it has the activity show a rationale, or it requests the permissions directly. The
 * activity must pass its permission result on to onRequestPermissionsResult, which runs
 * prepareDistance only after a successful grant.
 */
package com.priviro.services.home.customer.shops.detail;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ProfessionalProfileActivityPermissionsDispatcher {
  /**
   * Request code that ties the system's permission result back to this flow;
   * onRequestPermissionsResult ignores any other code.
   */
  private static final int REQUEST_PREPAREDISTANCE = 13;

  private static final String[] PERMISSION_PREPAREDISTANCE = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private ProfessionalProfileActivityPermissionsDispatcher() {
  }

  static void prepareDistanceWithCheck(ProfessionalProfileActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PREPAREDISTANCE)) {
      target.prepareDistance();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PREPAREDISTANCE)) {
        target.showRationaleForLocation(new PrepareDistancePermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_PREPAREDISTANCE, REQUEST_PREPAREDISTANCE);
      }
    }
  }

  static void onRequestPermissionsResult(ProfessionalProfileActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_PREPAREDISTANCE:
      // On targets below API 23 the held permissions are checked again instead of trusting the
      // result alone; otherwise every entry in grantResults must be granted, or prepareDistance is
      // skipped.
      if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_PREPAREDISTANCE)) || !PermissionUtils.verifyPermissions(grantResults)) {
          break;
        }
        target.prepareDistance();
        break;
      default:
        break;
    }
  }

  private static final class PrepareDistancePermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a pending rationale prompt does not keep a finished activity alive; proceed
     * does nothing once the activity is gone.
     */
    private final WeakReference<ProfessionalProfileActivity> weakTarget;

    private PrepareDistancePermissionRequest(ProfessionalProfileActivity target) {
      this.weakTarget = new WeakReference<ProfessionalProfileActivity>(target);
    }

    @Override
    public void proceed() {
      ProfessionalProfileActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_PREPAREDISTANCE, REQUEST_PREPAREDISTANCE);
    }

    @Override
    public void cancel() {
    }
  }
}
