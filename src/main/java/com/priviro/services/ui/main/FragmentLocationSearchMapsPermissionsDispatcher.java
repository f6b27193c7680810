/*
 * Gates FragmentLocationSearchMaps.displayLocationDialog on the fine and coarse location
 * permissions. displayLocationDialogWithCheck runs it directly when both are held, or requests
 * them with code 1. onRequestPermissionsResult then runs it after a grant, or calls
 * onPermissionDenied when no rationale is to be shown.
 */
package com.priviro.services.ui.main;

import permissions.dispatcher.PermissionUtils;

final class FragmentLocationSearchMapsPermissionsDispatcher {
  private static final int REQUEST_DISPLAYLOCATIONDIALOG = 1;

  private static final String[] PERMISSION_DISPLAYLOCATIONDIALOG = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private FragmentLocationSearchMapsPermissionsDispatcher() {
  }

  static void displayLocationDialogWithCheck(FragmentLocationSearchMaps target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DISPLAYLOCATIONDIALOG)) {
      target.displayLocationDialog();
    } else {
      target.requestPermissions(PERMISSION_DISPLAYLOCATIONDIALOG, REQUEST_DISPLAYLOCATIONDIALOG);
    }
  }

  static void onRequestPermissionsResult(FragmentLocationSearchMaps target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_DISPLAYLOCATIONDIALOG:
        // Below target SDK 23, the grant array is not relied on; when the permissions are still
        // not held, the method returns without running anything.
        if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DISPLAYLOCATIONDIALOG)) {
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.displayLocationDialog();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_DISPLAYLOCATIONDIALOG)) {
            target.onPermissionDenied();
          }
        }
        break;
      default:
        break;
    }
  }
}
