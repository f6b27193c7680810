package com.priviro.services.home.customer.vaniteepay;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.priviro.services.AppDriver;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.Customer;
import com.priviro.services.home.welcome.WelcomeActivity;

import me.dm7.barcodescanner.core.BarcodeScannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VaniteePay: scan the QR code a shop shows, pay it from the balance, see the shop in the history; more than the balance is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1500dp")
public class VaniteePayTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.server.stop();
    }

    private static void shows(Activity activity, String... texts) {
        assertTrue(AppDriver.texts(activity).toString(), AppDriver.texts(activity).containsAll(Arrays.asList(texts)));
    }

    /** The camera sees the code on the shop's screen: the scanner decodes it and hands the result to the screen's handler, as ZXing does. */
    private void scan(Activity scanner, Bitmap code) throws Exception {
        int width = code.getWidth(), height = code.getHeight();
        int[] pixels = new int[width * height];
        code.getPixels(pixels, 0, width, 0, 0, width, height);
        Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, true));
        FragmentQR screen = (FragmentQR) ((FragmentActivity) scanner).getSupportFragmentManager().findFragmentById(R.id.container);
        screen.resultHandler.handleResult(result);
        app.settle();
    }

    /** Enters the amount and pays it with the screen's button, confirming in its dialog. */
    private void pay(Activity payment, String amount) {
        app.type(payment, R.id.vanipay_amount, amount);
        app.click(payment, R.id.next);
        app.click(payment, R.id.next);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Pay");
        app.settle();
    }

    private static boolean tap(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the scanner holds the camera, once the camera's own thread has had the time to open it. */
    private static boolean cameraOpen(FragmentQR screen) throws Exception {
        Field camera = BarcodeScannerView.class.getDeclaredField("mCameraWrapper");
        camera.setAccessible(true);
        for (int wait = 0; wait < 100 && camera.get(screen.mScannerView) == null; wait++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return camera.get(screen.mScannerView) != null;
    }

    /** Signs Mei Ling in and opens the scanner, the camera allowed. */
    private ActivityController<WelcomeActivity> openScanner() throws Exception {
        Customer.signIn(app, "meiling@example.com", "orchid88");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<WelcomeActivity> scanner = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("type", 81)).setup();
        app.settle();
        return scanner;
    }

    @Test
    public void theScannerOpensTheCameraAgainOnComingBackFromTheHistory() throws Exception {
        ActivityController<WelcomeActivity> scanner = openScanner();
        FragmentQR screen = (FragmentQR) scanner.get().getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(cameraOpen(screen));

        // The history covers the scanner, which Android stops, and she comes back from it
        app.click(scanner.get(), R.id.history);
        scanner.pause().stop();
        scanner.restart().resume();
        assertTrue(cameraOpen(screen));
    }

    @Test
    public void theScannerIsLeftBeforeTheShopIsFound() throws Exception {
        ActivityController<WelcomeActivity> scanner = openScanner();
        FragmentQR screen = (FragmentQR) scanner.get().getSupportFragmentManager().findFragmentById(R.id.container);
        // The camera reads Lacquer Lab's code, and she closes the scanner before the shop is found
        screen.resultHandler.handleResult(new Result(scanner.get().getString(R.string.vpay_address) + "pro1", null, null, null));
        scanner.pause().stop().destroy();
        app.settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void paysAShopByItsQrCodeFromTheBalance() throws Exception {
        // Grace shows her shop's code from her settings, and logs out
        Activity grace = Customer.signIn(app, "grace@lacquerlab.example", "polish22");
        ((DrawerLayout) grace.findViewById(R.id.drawer_home)).openDrawer(Gravity.START, false);
        app.settle();
        Customer.tapRow(app, grace, "My QR Code");
        Bitmap code = ((BitmapDrawable) ((ImageView) app.next().findViewById(R.id.qr)).getDrawable()).getBitmap();
        Customer.tapRow(app, grace, "Log out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        Activity welcome = app.next();
        app.click(welcome, R.id.vt_tab_account);
        welcome = app.next();
        app.click(welcome, R.id.login_btn);
        app.type(welcome, R.id.username, "meiling@example.com");
        app.type(welcome, R.id.password, "orchid88");
        app.click(welcome, R.id.login_btn);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // No native screen opens the scanner (the React Native menu does): it opens as that menu opens it
        Activity scanner = app.open(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("type", 81));
        scan(scanner, code);
        Activity payment = app.next();
        shows(payment, "How much are you paying lacquerlab?");
        // The card the payment falls back on: the server's cards are listed and the second one chosen
        app.type(payment, R.id.vanipay_amount, "10");
        app.click(payment, R.id.next);
        app.click(payment, R.id.current_card_box);
        Activity cards = app.next();
        shows(cards, "•••• •••• •••• 4242", "•••• •••• •••• 5454");
        android.widget.ListView list = (android.widget.ListView) cards.findViewById(R.id.list);
        list.getChildAt(list.getChildCount() - 2).findViewById(R.id.radioButton).performClick();
        app.click(cards, R.id.save_card_button);
        app.returnResult(cards, payment);
        assertEquals("5454 • Credits $15.00", ((TextView) payment.findViewById(R.id.current_card)).getText().toString());
        app.click(payment, R.id.next);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Pay");
        app.settle();
        shows(payment, "Credits", "-$10.00", "Total", "$0.00");
        assertEquals("You have paid lacquerlab. Thank you!", ShadowToast.getTextOfLatestToast());
        assertTrue(payment.isFinishing());
        Customer.closeFinished(payment);

        app.click(scanner, R.id.history);
        Activity history = app.next();
        shows(history, "lacquerlab");
        app.tap(history, "lacquerlab");
        Activity again = app.next();
        pay(again, "30");
        assertEquals("Your balance of $5.00 does not cover $30.00.", ShadowToast.getTextOfLatestToast());
        assertTrue(!again.isFinishing());

        // She removes her cards, and finds the shop by its exact username: her $5.00 of credits pay it alone
        Customer.api(app, "DELETE", "users/user1/cards/card1", AppSettings.access_token, null);
        Customer.api(app, "DELETE", "users/user1/cards/card2", AppSettings.access_token, null);
        app.click(scanner, R.id.search);
        Activity byName = app.next();
        app.type(byName, R.id.vanipay_who, "LacquerLab");
        app.click(byName, R.id.next);
        shows(byName, "How much are you paying lacquerlab?");
        pay(byName, "5");
        assertEquals("You have paid lacquerlab. Thank you!", ShadowToast.getTextOfLatestToast());
        assertTrue(byName.isFinishing());
    }
}
