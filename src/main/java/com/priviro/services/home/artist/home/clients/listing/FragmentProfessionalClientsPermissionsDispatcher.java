/*
 * Gates client import behind the contacts read and write permissions. importClientsWithCheck calls
 * FragmentProfessionalClients.importClients at once when both permissions are held, and otherwise
 * requests them under request code 11. The fragment must forward its permission result to
 * onRequestPermissionsResult, which runs the import once the permissions are granted.
 */
package com.priviro.services.home.artist.home.clients.listing;

import permissions.dispatcher.PermissionUtils;

final class FragmentProfessionalClientsPermissionsDispatcher {
  //prepare permissions information to request
  private static final String[] PERMISSION_IMPORTCLIENTS = new String[] {"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};
  private static final int REQUEST_IMPORTCLIENTS = 11;

  private FragmentProfessionalClientsPermissionsDispatcher() {
  }

  static void importClientsWithCheck(FragmentProfessionalClients target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_IMPORTCLIENTS)) {
      target.importClients();
    } else {
      target.requestPermissions(PERMISSION_IMPORTCLIENTS, REQUEST_IMPORTCLIENTS);
    }
  }

  static void onRequestPermissionsResult(FragmentProfessionalClients target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_IMPORTCLIENTS:
        // For apps targeting below M, the grant array is not relied on: the held permissions are
        // checked again, and nothing happens if either one is missing.
        if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < android.os.Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_IMPORTCLIENTS)) {
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.importClients();
        }
        break;
      default:
        break;
    }
  }
}
