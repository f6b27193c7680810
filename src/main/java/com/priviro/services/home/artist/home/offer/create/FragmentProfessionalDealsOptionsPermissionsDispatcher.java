/*
 * Gates getPhoto on the camera and storage permissions. getPhotoWithCheck calls getPhoto at once
 * if all of them are held; otherwise it requests them under code 12. onRequestPermissionsResult,
 * called from the fragment's own callback, calls getPhoto only when every result is a grant.
 */
package com.priviro.services.home.artist.home.offer.create;

import permissions.dispatcher.PermissionUtils;

final class FragmentProfessionalDealsOptionsPermissionsDispatcher {

    private static final int REQUEST_GETPHOTO = 12;

    private static final String[] PERMISSION_GETPHOTO = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private FragmentProfessionalDealsOptionsPermissionsDispatcher() { }

    static void getPhotoWithCheck(FragmentProfessionalDealsOptions target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETPHOTO)) {
            target.getPhoto();
        } else {
            target.requestPermissions(PERMISSION_GETPHOTO, REQUEST_GETPHOTO);
        }
    }

    static void onRequestPermissionsResult(FragmentProfessionalDealsOptions target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GETPHOTO:
                // With a target SDK below 23 the actual held permissions are checked, and the
                // method returns early if any is missing.
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETPHOTO)) {
                    return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getPhoto();
                }
                break;
            default:
                break;
        }
    }
}
