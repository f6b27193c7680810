/*
 * Starts the app once through AppDriver, prints the launcher activity's name, the server's URL and
 * the visible texts, then saves a picture of the screen as a PNG. screenshot lays out and draws
 * the decor view at a fixed size of its own, so the image does not depend on the test's default
 * display.
 */
package com.priviro.services;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README: mvn -q test -Dtest=AppStart): starts the server stand-in, launches the app's
 * launcher activity with the app's Application, prints the texts on its screen and draws the screen
 * to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Starts the server and clears the cache, the stored location and the event bus before
        // anything launches.
        AppDriver driver = new AppDriver();
        Activity activity = driver.launch();
        System.out.println("Priviro is running: " + activity.getClass().getSimpleName() + ", server " + driver.server.url());
        for (String text : AppDriver.texts(activity)) {
            System.out.println("  " + text);
        }
        File png = new File("target/app-start.png");
        screenshot(activity, png);
        System.out.println("Screen: " + png.getAbsolutePath());
        // Stopped at the end so the server does not outlive the test.
        driver.server.stop();
    }

    static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Exact specs force the decor view to the full picture size, whatever size it had before.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // A layout pass is needed before draw, or children keep their old bounds.
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
