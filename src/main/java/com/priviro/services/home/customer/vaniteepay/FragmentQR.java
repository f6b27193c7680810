/*
 * Shows a camera QR scanner and turns a scanned code into a professional lookup. onCreateView asks
 * for the camera permission through the generated dispatcher, and setupView runs once it is
 * granted. setupView builds the scanner and its result handler and shows the flash and camera
 * buttons only where the device supports them. A code that passes the prefix check, the token
 * fetch and the published check is reported, handed on as a sticky event and opened in
 * WelcomeActivity; any other outcome goes to qrError, which shows the hint and restarts scanning.
 * The lifecycle callbacks release the camera in onStop and reopen it in onStart.
 */
package com.priviro.services.home.customer.vaniteepay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.Result;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.ProVanipayEvent;
import com.priviro.services.home.helpermodals.FragmentHelperModal;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.InstructionsModel;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.ui.BaseFragment;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.HashMap;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.greenrobot.eventbus.EventBus;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RuntimePermissions
public class FragmentQR extends BaseFragment {

    @BindView(R.id.flash)       Button btnFlash;
    @BindView(R.id.camera)      Button btnCamera;
    @BindView(R.id.history)     Button btnHistory;
    @BindView(R.id.search)      Button btnSearch;
    @BindView(R.id.desc)        TextView desc;
    @BindView(R.id.desc_alt)    TextView descAlt;
    @BindView(R.id.assist_arrow)TextView assistArrow;

    /**
     * Camera id passed to startCamera: -1 is the value this fragment uses for the back camera, and
     * onClickCamera swaps it with the front camera's id.
     */
    int currentCamera = -1;
    FrameLayout attach ;
    View root;
    ZXingScannerView mScannerView;
    ZXingScannerView.ResultHandler resultHandler;
    boolean hasFlash, hasFront;
    // set when onStop released the camera, so that onStart opens it again
    boolean cameraStopped;

    /**
     * Factory that attaches the caller's arguments; newInstance below returns a fragment with no
     * arguments set.
     */
    public static FragmentQR create(Bundle b) {
        FragmentQR fragment = new FragmentQR();
        fragment.setArguments(b);
        return fragment;
    }

    public FragmentQR() {}

    public Fragment newInstance() {
        return new FragmentQR();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Lets this fragment add the help menu item built in onCreateOptionsMenu.
        setHasOptionsMenu(true);
        root = inflater.inflate(R.layout.fragment_qr, container, false);
        getActivity().setTitle(R.string.scan_qr_title);
        ButterKnife.bind(this, root);

        // The generated dispatcher calls setupView only once CAMERA is granted; otherwise the
        // answer comes back through onRequestPermissionsResult, and mScannerView stays null until
        // then.
        FragmentQRPermissionsDispatcher.setupViewWithCheck(this);
        return root;
    }

    @NeedsPermission({Manifest.permission.CAMERA})
    public void setupView() {

        attach = (FrameLayout) root.findViewById(R.id.attach);
        mScannerView = new ZXingScannerView(getActivity());
        attach.addView(mScannerView);

        // Runs once per decoded code; after a result the preview must be re-armed with
        // resumeCameraPreview, which qrError does, before another code is taken.
        resultHandler = new ZXingScannerView.ResultHandler() {
            @Override
            public void handleResult(Result result) {

                String getQR = result.getText();
                // Only text that begins with the vpay_address prefix is treated as a professional
                // code; the rest of the text is the id, so "prefix + abc" yields the id "abc".
                // Text without the prefix goes straight to qrError.
                if (getQR.startsWith(getString(R.string.vpay_address))) {
                    final String id = getQR.substring(getString(R.string.vpay_address).length());
                    AppSettings.getAccessToken(new GetTokenCallback() {
                        @Override
                        public void success(String accessToken) {
                            RestClient.get().getProfessional(id, accessToken).enqueue(new Callback<ResponseWrapper<Professional>>() {
                                @Override
                                public void onResponse(Call<ResponseWrapper<Professional>> call, Response<ResponseWrapper<Professional>> response) {
                                    // The response can arrive after the user has left, and
                                    // getContext, getActivity and startActivity need an attached
                                    // fragment.
                                    if (!isAdded()) return;

                                    if (response.isSuccessful() && !Utility.isEmpty(response.body())) {

                                        final Professional pro = response.body().getData();

                                        // A professional with no published_at is treated the same
                                        // as an invalid code.
                                        if (Utility.isEmpty(pro.published_at)) {
                                            qrError();
                                        } else {
                                            HashMap<String, String> trackingParam = new VaniHashMap<>();
                                            trackingParam.put("professional_id", pro.id);
                                            trackingParam.put("scan_type", "QR");
                                            Utility.sendEventTracking(getContext(), "Vpay - Vpay Professional Scanned", trackingParam);

                                            // Records the scan on the server with whatever this
                                            // "1" means to the API; both callbacks are empty, so
                                            // the result is ignored and navigation does not wait
                                            // for it.
                                            RestClient.get().postScannedPro(accessToken, "1", pro.id).enqueue(new Callback<ResponseWrapper<Object>>() {
                                                @Override
                                                public void onResponse(Call<ResponseWrapper<Object>> call, Response<ResponseWrapper<Object>> response) {
                                                }

                                                @Override
                                                public void onFailure(Call<ResponseWrapper<Object>> call, Throwable t) {
                                                }
                                            });

                                            // Sticky, so WelcomeActivity can still receive the
                                            // professional after it starts, even if it registers
                                            // after this post.
                                            EventBus.getDefault().postSticky(new ProVanipayEvent(pro));

                                            Intent i = new Intent(getActivity(), WelcomeActivity.class);
                                            i.putExtra("type", 113);
                                            startActivity(i);
                                        }

                                    } else {
                                        qrError();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseWrapper<Professional>> call, Throwable t) {
                                    qrError();
                                }
                            });
                        }

                        @Override
                        public void failure(String msg) {
                            qrError();
                        }
                    });

                } else {
                    qrError();
                }
            }
        };

        // Hides the flash toggle on devices without a flash, so onClickFlash is reachable only
        // where toggleFlash can work.
        hasFlash = getActivity().getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (hasFlash) btnFlash.setVisibility(View.VISIBLE);
        else btnFlash.setVisibility(View.GONE);

        // The camera switch is shown only when getFrontCameraId finds a front camera, which is
        // what onClickCamera switches to.
        hasFront = getFrontCameraId() != -1;
        if (hasFront) btnCamera.setVisibility(View.VISIBLE);
        else btnCamera.setVisibility(View.GONE);

        descAlt.setVisibility(View.GONE);

        // The handler is set before the camera starts so the first decoded frame is delivered.
        mScannerView.setResultHandler(resultHandler);
        mScannerView.startCamera(currentCamera);
    }

    /**
     * Shows the invalid-code hint in orange along with the help arrow, then resumes the preview so
     * the user can scan again. It returns early when detached, because the views and getActivity
     * are unusable then.
     */
    private void qrError() {
        if (!isAdded()) return;
        descAlt.setVisibility(View.VISIBLE);
        desc.setTextColor(ContextCompat.getColor(getActivity(), R.color.orange400));
        desc.setText(R.string.scan_qr_invalid);
        descAlt.setText(R.string.scan_qr_desc_alt);
        assistArrow.setVisibility(View.VISIBLE);

        mScannerView.resumeCameraPreview(resultHandler);
    }

    @OnClick(R.id.flash)
    public void onClickFlash() {
        // Reads the state back after toggling so the icon and label follow the actual flash state.
        mScannerView.toggleFlash();

        if (mScannerView.getFlash()) {
            btnFlash.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_flash_on), null, null);
            btnFlash.setText(R.string.scan_qr_flash_on);
        } else {
            btnFlash.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_flash_off), null, null);
            btnFlash.setText(R.string.scan_qr_flash_off);
        }

    }

    /**
     * Opens the history screen for a result; if that screen returns RESULT_OK, onActivityResult
     * closes the host activity.
     */
    @OnClick(R.id.history)
    public void onClickHistory() {
        Intent i = new Intent(getActivity(), WelcomeActivity.class);
        i.putExtra("type", 82);
        startActivityForResult(i, 0);
    }

    /**
     * Opens WelcomeActivity with the same type that a successful scan uses, but for a result, so
     * RESULT_OK also closes this screen.
     */
    @OnClick(R.id.search)
    public void onClickSearch() {
        Intent i = new Intent(getActivity(), WelcomeActivity.class);
        i.putExtra("type", 113);
        startActivityForResult(i, 0);

    }

    @OnClick(R.id.camera)
    public void onClickCamera() {
        // The camera is stopped before switching ids because only one camera is opened at a time;
        // setResultHandler and startCamera then reopen it.
        mScannerView.stopCamera();

        // Toggles between the back camera (-1) and the front camera id, updating the button's icon
        // and label to match.
        if(currentCamera == -1) {
            currentCamera = getFrontCameraId();
            btnCamera.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_camera_front), null, null);
            btnCamera.setText(R.string.scan_qr_camera_front);
        } else {
            currentCamera = -1;
            btnCamera.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_camera_back), null, null);
            btnCamera.setText(R.string.scan_qr_camera_back);
        }

        mScannerView.setResultHandler(resultHandler);
        mScannerView.startCamera(currentCamera);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK from either launched screen finishes the host activity, whatever the
        // request code.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }

    /**
     * Required by BaseFragment; this fragment sets its title in onCreateView instead.
     */
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public String getSelfTag() {
        return null;
    }

    /**
     * Returns the front camera's id, or -1 when there is none. Before LOLLIPOP_MR1 it scans the
     * legacy Camera indices and stops at the first front-facing one; from then on it uses camera2
     * ids parsed as ints. For example, with ids "0" (back) and "1" (front) it returns 1.
     */
    @SuppressLint("NewApi")
    int getFrontCameraId() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            int cameraId = -1;
            Camera.CameraInfo ci = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, ci);
                if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i; break;
                }
            }

            return cameraId;
        } else {
            int cameraOrientation = -1;
            try {
                CameraManager cManager = (CameraManager) getActivity().getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
                String[] cameraId = cManager.getCameraIdList();

                for (int i = 0; i < cameraId.length; i++) {
                    CameraCharacteristics characteristics = cManager.getCameraCharacteristics(cameraId[i]);
                    // LENS_FACING is read as a boxed Integer and unboxed here.
                    int cOrientation = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if (cOrientation == CameraCharacteristics.LENS_FACING_FRONT) {
                        cameraOrientation = Integer.parseInt(cameraId[i]);
                        break;
                    }
                }

            } catch (CameraAccessException e) {
                e.printStackTrace();
            }

            return cameraOrientation;
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_question, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The help item stacks a two-step helper modal over the screen. It goes on the back stack
        // so that Back removes the modal before leaving the screen.
        if (item.getItemId() == R.id.action_question) {
            FragmentHelperModal fragment = FragmentHelperModal.create();
            fragment.addInstruction(new InstructionsModel(getString(R.string.vanipay_how_one_title), getString(R.string.vanipay_how_one_desc), getString(R.string.next_btn), null));
            fragment.addInstruction(new InstructionsModel(getString(R.string.vanipay_how_two_title), getString(R.string.vanipay_how_two_desc), getString(R.string.awesome), null));

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.helper_fragment_container, fragment);
            transaction.addToBackStack("helper_fragment");
            transaction.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // cameraStopped is set only after onStop found a scanner view, so mScannerView exists
        // here; on the first start the flag is false and setupView opens the camera itself.
        if (cameraStopped) {
            cameraStopped = false;
            mScannerView.setResultHandler(resultHandler);
            mScannerView.startCamera(currentCamera);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Skipped while no scanner view exists, as when setupView has not run because the
        // permission is missing.
        if (!Utility.isEmpty(mScannerView)) {
            mScannerView.stopCamera();
            cameraStopped = true;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the permission result to the generated dispatcher, which calls setupView if CAMERA
        // was granted.
        FragmentQRPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
