/*
 * Guards two FragmentSettings actions, sending the log mail and getting a photo, behind the same
 * pair of storage permissions. Each ...WithCheck method runs its action at once when both
 * permissions are held, and otherwise requests them under its own request code. The fragment has
 * to pass its permission result into onRequestPermissionsResult, which matches the request code
 * and runs the action only when the permissions were granted.
 */
package com.priviro.services.home.settings;

import permissions.dispatcher.PermissionUtils;

final class FragmentSettingsPermissionsDispatcher {

    private static final String[] PERMISSION_SENDLOGCATMAIL = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Request codes 4 and 5 tell the two actions apart in the result callback, so they must stay
     * distinct.
     */
    private static final int REQUEST_SENDLOGCATMAIL = 4;

    private static final String[] PERMISSION_GETPHOTO = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final int REQUEST_GETPHOTO = 5;

    private FragmentSettingsPermissionsDispatcher() {
    }

    static void sendLogcatMailWithCheck(FragmentSettings target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SENDLOGCATMAIL)) {
            target.sendLogcatMail();
        } else {
            target.requestPermissions(PERMISSION_SENDLOGCATMAIL, REQUEST_SENDLOGCATMAIL);
        }
    }

    static void getPhotoWithCheck(FragmentSettings target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETPHOTO)) {
            target.getPhoto();
        } else {
            target.requestPermissions(PERMISSION_GETPHOTO, REQUEST_GETPHOTO);
        }
    }

    static void onRequestPermissionsResult(FragmentSettings target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SENDLOGCATMAIL:
                // For apps targeting below SDK 23 the grant array is not relied on: if the
                // permissions are still not held, the method returns without running the action.
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SENDLOGCATMAIL)) {
                return;
                }
                // verifyPermissions requires every entry in grantResults to be granted, so one
                // denial out of the two skips sendLogcatMail.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.sendLogcatMail();
                }
                break;
            case REQUEST_GETPHOTO:
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETPHOTO)) {
                return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getPhoto();
                }
                break;
            // Unknown request codes are ignored, so other permission requests from the fragment
            // pass through without effect.
            default:
                break;
        }
    }
}
