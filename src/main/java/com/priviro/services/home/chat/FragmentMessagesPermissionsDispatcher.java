package com.priviro.services.home.chat;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

/**
 * The Class FragmentMessagesPermissionsDispatcher.
 */
final class FragmentMessagesPermissionsDispatcher {

    /**
     * The Constant REQUEST_OPENCAMERA.
     */
    private static final int REQUEST_OPENCAMERA = 9;

    /**
     * The Constant PERMISSION_OPENCAMERA.
     */
    private static final String[] PERMISSION_OPENCAMERA = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Instantiates a new fragment messages permissions dispatcher.
     */
    private FragmentMessagesPermissionsDispatcher() {
    }

    /**
     * Open camera with check.
     *
     * @param target the target
     */
    static void openCameraWithCheck(FragmentMessages target) {
        // If all three permissions are already granted, the camera opens without a request.
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_OPENCAMERA)) {
            target.openCamera();
        } else {
            target.requestPermissions(PERMISSION_OPENCAMERA, REQUEST_OPENCAMERA);
        }
    }

    /**
     * On request permissions result.
     *
     * @param target       the target
     * @param requestCode  the request code
     * @param grantResults the grant results
     */
    static void onRequestPermissionsResult(FragmentMessages target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_OPENCAMERA:
                // Opens the camera only if every requested permission was granted. Apps targeting
                // below API 23 also re-check the permissions actually held. Any other request code
                // is ignored.
                if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils
                        .hasSelfPermissions(target.getActivity(), PERMISSION_OPENCAMERA))
                        || !PermissionUtils.verifyPermissions(grantResults)) {
                    break;
                }
                target.openCamera();
                break;
            default:
                break;
        }
    }
}
