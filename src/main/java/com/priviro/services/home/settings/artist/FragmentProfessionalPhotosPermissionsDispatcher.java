/*
 * Gates the photo actions of FragmentProfessionalPhotos behind the camera and storage permissions.
 * Each *WithCheck method runs the action at once when all three are held, and otherwise asks the
 * fragment to request them. The fragment must forward its permission results to
 * onRequestPermissionsResult, which runs the matching action once the grants arrive.
 */
package com.priviro.services.home.settings.artist;

import permissions.dispatcher.PermissionUtils;

final class FragmentProfessionalPhotosPermissionsDispatcher {
  /**
   * Codes 7 and 8 tell the send and get flows apart in onRequestPermissionsResult; any other code
   * is ignored.
   */
  private static final int REQUEST_SENDPHOTO = 7;

  private static final int REQUEST_GETPHOTO = 8;

  private static final String[] PERMISSION_SENDPHOTO = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_GETPHOTO = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private FragmentProfessionalPhotosPermissionsDispatcher() {
  }

  static void sendPhotoWithCheck(FragmentProfessionalPhotos target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SENDPHOTO)) {
      target.sendPhoto();
    } else {
      target.requestPermissions(PERMISSION_SENDPHOTO, REQUEST_SENDPHOTO);
    }
  }

  static void getPhotoWithCheck(FragmentProfessionalPhotos target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETPHOTO)) {
      target.getPhoto();
    } else {
      target.requestPermissions(PERMISSION_GETPHOTO, REQUEST_GETPHOTO);
    }
  }

  static void onRequestPermissionsResult(FragmentProfessionalPhotos target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SENDPHOTO:
        // Runs the action only if verifyPermissions accepts every grant result and, when the
        // target SDK is below 23, the permissions are really held.
        if (!(PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SENDPHOTO)) && PermissionUtils.verifyPermissions(grantResults)) {
          target.sendPhoto();
        }
        break;
      case REQUEST_GETPHOTO:
        if (!(PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETPHOTO)) && PermissionUtils.verifyPermissions(grantResults)) {
          target.getPhoto();
        }
        break;
      default:
        break;
    }
  }
}
