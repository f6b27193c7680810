/*
 * Buys a gift card as a signed-in customer: the gift screen is opened directly by intent,
 * recipient details are typed for the eighty-dollar card, and checkout switches to a second saved
 * card before paying. The test then checks the success texts and the last email in the server
 * outbox. A fresh AppDriver is made before each test and its server is stopped after it, even when
 * an assert fails.
 */
package com.priviro.services.ui.main;

import android.app.Activity;
import android.content.Intent;

import com.priviro.services.AppDriver;
import com.priviro.services.R;
import com.priviro.services.home.Customer;
import com.priviro.services.home.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A gift card picked, paid with a card the server holds, and the success screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1500dp")
public class GiftCardsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.server.stop();
    }

    /**
     * Passes when every given text is somewhere among the activity's visible texts, in any order;
     * on failure the message lists all texts found.
     */
    private static void shows(Activity activity, String... texts) {
        assertTrue(AppDriver.texts(activity).toString(), AppDriver.texts(activity).containsAll(Arrays.asList(texts)));
    }

    @Test
    public void buysAGiftCard() throws Exception {
        Customer.signIn(app, "meiling@example.com", "orchid88");
        // No native screen opens the gift cards (the React Native menu does): they open as that menu opens them
        Activity gifts = app.open(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("type", 79));
        // This choice sets the amount that the checkout text and the email both show as $80.
        app.click(gifts, R.id.tr_gift_cards_eighty);
        app.type(gifts, R.id.edt_gift_card_name, "Priya Nair");
        app.type(gifts, R.id.edt_gift_card_address, "21 Joo Chiat Place");
        app.type(gifts, R.id.edt_gift_card_postal, "427758");
        app.type(gifts, R.id.edt_gift_card_message, "Happy birthday!");
        app.click(gifts, R.id.btn_gift_card_checkout);
        Activity checkout = app.next();
        // Address and postal code appear joined by a space on one line, the message in curly
        // quotes, and the Visa card is already chosen.
        shows(checkout, "$80 Priviro gift card", "Priya Nair", "21 Joo Chiat Place 427758", "“Happy birthday!”", "Visa-4242");
        // Picking the MasterCard instead is why the email names the card ending in 5454.
        Customer.tapItem(app, checkout, "MasterCard-5454");
        app.click(checkout, R.id.gift_checkout_pay);
        // The success texts appear on the checkout activity itself; no new activity is taken.
        shows(checkout, "Your gift is on its way!", "Done");
        // Only the newest outbox entry is compared, so earlier emails do not affect the result.
        assertEquals("email to meiling@example.com: your $80 gift card for Priya Nair was charged to your card ending in 5454",
                app.server.outbox.get(app.server.outbox.size() - 1));
    }
}
