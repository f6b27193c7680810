/*
 * Puts the review fragment's photo action behind the camera and storage permissions.
 * getPhotoWithCheck runs getPhoto at once when every permission is already held, and otherwise
 * asks the system for them. The fragment must then pass the system's answer to
 * onRequestPermissionsResult, which runs getPhoto only for this request code and only when the
 * results are granted.
 */
package com.priviro.services.home.customer.review;

import permissions.dispatcher.PermissionUtils;

final class FragmentMandatoryReviewPermissionsDispatcher {

  /**
   * Request code sent with requestPermissions; the result handler matches on it and ignores any
   * other code.
   */
  private static final int REQUEST_GETPHOTO = 15;

  private static final String[] PERMISSION_GETPHOTO =
      new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private FragmentMandatoryReviewPermissionsDispatcher() {
  }

  static void getPhotoWithCheck(FragmentMandatoryReview target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETPHOTO)) {
      target.getPhoto();
    } else {
        target.requestPermissions(PERMISSION_GETPHOTO, REQUEST_GETPHOTO);
    }
  }

  static void onRequestPermissionsResult(FragmentMandatoryReview target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GETPHOTO:
        // With a target SDK of 23 or higher the grant results decide alone; below that the held
        // permissions are also checked again.
        if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) >= 23 || PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETPHOTO)) && PermissionUtils.verifyPermissions(grantResults)) {
          target.getPhoto();
        }
        break;
      default:
        break;
    }
  }
}
