/*
 * Base screen for the app's activities: on creation it asks for location permission and, once
 * granted, resolves the device position to an address text kept in shared AppSettings fields. The
 * permission flow runs from onCreate through the dispatcher, through the rationale dialog if
 * needed, and back via onRequestPermissionsResult to getLocation. Only one rationale dialog can
 * show across all activities, because it lives in the static AppSettings.locationAlert. The class
 * also logs screen views on resume and on fragment back stack changes, and gives action bar titles
 * a custom typeface.
 */
package com.priviro.services.ui.main;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;

import com.facebook.appevents.AppEventsLogger;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.util.ActiveActivitiesTracker;
import com.priviro.services.util.MyLocation;
import com.priviro.services.util.Utility;
import com.priviro.services.view.TypefaceSpan;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public abstract class BaseActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this activity so onBackStackChanged logs each fragment that becomes visible.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Runs getLocation at once if location permission is held; otherwise it requests the
        // permission, possibly showing the rationale first.
        BaseActivityPermissionsDispatcher.getLocationWithCheck(this);

        ActiveActivitiesTracker.activityStarted(getApplicationContext(), "Base Activity");

    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Reports the stop before super.onStop runs.
        ActiveActivitiesTracker.activityStopped(getApplicationContext());

        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses getClass so each subclass is logged as its own screen.
        Utility.getInstance().googleAnalytics(getClass());
        // The activity has become visible (it is now "resumed").

        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a rationale still showing goes with its activity, which frees the dialog for the next one
        if (AppSettings.locationAlert != null && AppSettings.locationAlert.getOwnerActivity() == this) {
            AppSettings.locationAlert.dismiss();
        }
    }

    @SuppressLint("NoCorrespondingNeedsPermission")
    @OnShowRationale({"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})
    void showRationaleForLocation(final PermissionRequest request) {
        // NOTE: Show a rationale to explain why the permissions is needed, e.g. with a dialog.
        // Call proceed() or cancel() on the provided PermissionRequest to continue or abort
        if (AppSettings.locationAlert != null) {
            // Another activity's rationale is already showing in the shared field, so this request
            // is cancelled instead of stacking a second dialog.
            request.cancel();
            return;
        }
        // The dialog goes into the shared field so later requests see it. Both buttons and
        // dismissal clear the field again, letting the next request show a rationale.
        AppSettings.locationAlert = new AlertDialog.Builder(this)
                .setMessage(R.string.permission_location)
                .setPositiveButton(R.string.permission_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        request.proceed();
                        AppSettings.locationAlert = null;
                    }
                })
                .setNegativeButton(R.string.permission_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        request.cancel();
                        AppSettings.locationAlert = null;
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    // Covers dismissals that bypass the buttons, such as a back press or the
                    // dismiss() in onDestroy.
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        AppSettings.locationAlert = null;
                    }
                })
                .show();
        // Records the owner so onDestroy dismisses only the dialog this activity opened.
        AppSettings.locationAlert.setOwnerActivity(this);
    }

    @NeedsPermission({"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})
    public void getLocation() {
        MyLocation myLocation = new MyLocation();
        // The result arrives later through gotLocation. A null location means no fix, and the
        // AppSettings fields are then left unchanged.
        myLocation.getLocation(this, new MyLocation.LocationResult() {
            @Override
            public void gotLocation(final Location getLocation) {

                if (getLocation != null) {

                    List<Address> addresses = null;
                    Geocoder geocoder = new Geocoder(BaseActivity.this, Locale.getDefault());

                    try {
                        // Asks for at most one address. On IOException, addresses stays null and
                        // the configured country is used instead.
                        addresses = geocoder.getFromLocation(getLocation.getLatitude(), getLocation.getLongitude(), 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    String location = "";
                    //If there is no address for the location then use the configured country
                    if (Utility.isEmpty(addresses)) {
                        location = AppSettings.country;
                    } else {
                        Address address = addresses.get(0);
                        // getMaxAddressLineIndex is an index, so the bound is inclusive. For
                        // example, lines "12 Main St" and "Springfield" give "12 Main
                        // St\nSpringfield" once the trailing newline is trimmed. An index of -1
                        // adds no lines, leaving an empty string.
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            location += address.getAddressLine(i) + "\n";
                        }
                        location = location.trim();
                    }
                    // Latitude, longitude and address text are written together, and only when a
                    // fix exists.
                    AppSettings.currLat = getLocation.getLatitude();
                    AppSettings.currLng = getLocation.getLongitude();
                    AppSettings.currLocation = location;
                }
            }
        });
    }

    @Override
    protected void onPause() {


        // Logs 'app deactivate' App Event.
        AppEventsLogger.deactivateApp(this);

        super.onPause();

    }

    @Override
    public void setTitle(CharSequence title) {
        //surround all with ActionBar check
        if (getSupportActionBar() != null) {
            // The span covers the whole title. SPAN_EXCLUSIVE_EXCLUSIVE leaves text inserted at
            // either edge unstyled. Without an action bar, nothing is set, not even the window
            // title.
            SpannableString s = new SpannableString(title);
            s.setSpan(new TypefaceSpan(this, "Roboto-Regular.ttf"), 0, s.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Update the action bar title with the TypefaceSpan instance
            getSupportActionBar().setTitle(s);
            super.setTitle(s);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (getSupportActionBar() != null) {
            // Resolves the resource id to text, then styles it the same way as the CharSequence
            // overload.
            String title = getString(titleId);
            SpannableString s = new SpannableString(title);
            s.setSpan(new TypefaceSpan(this, "Roboto-Regular.ttf"), 0, s.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Update the action bar title with the TypefaceSpan instance
            getSupportActionBar().setTitle(s);
            super.setTitle(s);
        }
    }

    public void setSubtitle(final String subtitle) {
        //surround all with ActionBar check
        if (getSupportActionBar() != null) {
            // The subtitle is set plainly, without the typeface span.
            getSupportActionBar().setSubtitle(subtitle);
        }
    }

    @Override
    public void onBackStackChanged() {
        // After each push or pop, logs the fragment that Utility reports as visible. When none is
        // visible, nothing is logged.
        Fragment myFragment = Utility.getInstance().getVisibleFragment(getSupportFragmentManager());
        if (myFragment != null)
            Utility.getInstance().googleAnalytics(myFragment.getClass());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the dispatcher call getLocation on grant. Without it, the
        // user's answer would have no effect.
        BaseActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
