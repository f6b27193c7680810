/*
 * Checks and requests the camera permission for FragmentQR and calls its setupView only once
 * access is held. setupViewWithCheck runs first; if it has to request,
 * FragmentQR.onRequestPermissionsResult must pass the reply on to onRequestPermissionsResult here.
 */
package com.priviro.services.home.customer.vaniteepay;

import permissions.dispatcher.PermissionUtils;

final class FragmentQRPermissionsDispatcher {
  private static final int REQUEST_SETUPVIEW = 16;

  private static final String[] PERMISSION_SETUPVIEW = new String[]{"android.permission.CAMERA"};

  private FragmentQRPermissionsDispatcher() {
  }

  static void setupViewWithCheck(FragmentQR target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SETUPVIEW)) {
      target.setupView();
    } else {
      target.requestPermissions(PERMISSION_SETUPVIEW, REQUEST_SETUPVIEW);
    }
  }

  static void onRequestPermissionsResult(FragmentQR target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SETUPVIEW:
        // setupView runs only for this request code with every result granted, and not when the
        // app targets below API 23 yet still lacks the permission. A denial does nothing.
        if (!(PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SETUPVIEW)) && PermissionUtils.verifyPermissions(grantResults)) {
          target.setupView();
        }
        break;
      default:
        break;
    }
  }
}
