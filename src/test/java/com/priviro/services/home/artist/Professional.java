package com.priviro.services.home.artist;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.priviro.services.AppDriver;
import com.priviro.services.R;
import com.priviro.services.home.Customer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Grace, the professional of Lacquer Lab (pro1), from the app's start. */
public class Professional {

    /** She signs in, opens the drawer (a React Native screen) whose script switches to her shop's side, and agrees to the
     * announcement shown there; returns the professional's home screen. */
    public static Activity signIn(AppDriver app) throws Exception {
        return signIn(app, "grace@lacquerlab.example", "polish22");
    }

    /** The same for another shop's professional. */
    public static Activity signIn(AppDriver app, String email, String password) throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Activity home = Customer.signIn(app, email, password);
        app.click(home, R.id.vt_tab_menu);
        // The switch carries no payload, and its result is the shop's home screen.
        Activity main = Customer.push(app, app.next(), "SWITCH_TO_PRO", null);
        // On her first visit the shop's side shows the latest announcement, a React Native modal
        assertEquals("AnnouncementModal", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("name"));
        // The switch starts the shop's side twice over (it checks the account twice), the second replacing the first
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Both screens the switch started were taken off the queue above, so none is left for the
        // caller. This button then agrees to the announcement.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        app.settle();
        return main;
    }

    /** Adds a photo from the gallery on the screen of the shop's photos; it is scaled in the background, then sent. */
    public static void addPhoto(AppDriver app, Activity photos) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GridView grid = (GridView) photos.findViewById(R.id.photos);
        // The first cell opens the gallery.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity gallery = app.next();
        File picture = new File(photos.getFilesDir(), "nails.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A small 40 by 30 PNG; the quality of 100 has no effect on PNG.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery answers with an array of paths under "all_path".
        gallery.setResult(Activity.RESULT_OK, new Intent().putExtra("all_path", new String[]{picture.getPath()}));
        app.returnResult(gallery, photos);
        // Polls for up to 10 seconds of real time. If the toast never shows, the loop ends without
        // failing, so callers must check the upload themselves.
        for (long end = System.currentTimeMillis() + 10000; !"Upload successful".equals(ShadowToast.getTextOfLatestToast())
                && System.currentTimeMillis() < end; ) {
            Customer.pause(app);
        }
    }
}
