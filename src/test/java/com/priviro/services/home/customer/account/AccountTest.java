package com.priviro.services.home.customer.account;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.priviro.services.AppDriver;
import com.priviro.services.R;
import com.priviro.services.home.Customer;
import com.priviro.services.model.Relationship;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;

/** The account tab's profile with its tier, VIP info, promo codes, the wallet, likes and invite friends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class AccountTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.server.stop();
    }

    /** The list of liked photos that the likes show (the profile keeps an empty one of the same id). */
    private static View likedPhotoList(View view) {
        if (view.getId() == R.id.recycler_view_liked_photos && ((RecyclerView) view).getAdapter() != null) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View list = likedPhotoList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void showsTheProfileWalletVipLikesAndInvite() throws Exception {
        Activity home = Customer.signIn(app);
        Customer.shows(home, " Mei Ling!", "$15.00", "253", "Explorer", "$253.00", "$500.00");
        app.tap(home, "Explorer");
        Customer.shows(app.next(), "Explorer Member!", "Reach Rockstar by spending $500 in a year.");

        // A wrong promo code is refused with the server's message; a good one joins the wallet
        app.type(home, R.id.redeem_edit_txt, "WELCOME99");
        app.click(home, R.id.redeem_button);
        assertEquals("The code WELCOME99 is not valid.", ShadowToast.getTextOfLatestToast());
        app.type(home, R.id.redeem_edit_txt, "PAMPER5");
        app.click(home, R.id.redeem_button);
        assertEquals("\"$5 off your next treat\" has been added to your wallet", ShadowToast.getTextOfLatestToast());
        assertEquals("PAMPER5", Customer.get(app, "coupons/usable?user_id=user1").get(0).path("code").asText());

        app.tap(home, "Wallet");
        for (String tab : new String[]{"Credits", "Gems", "Promos", "Offers"}) {
            app.tap(home, tab);
        }
        Customer.shows(home, "Referral credits", "$15", "253 gems", "Booking at Lacquer Lab", "45 gems",
                "$10 off Year-End Glow", "Lash Lift & Tint", "$48.00", "Ready to book");

        app.tap(home, "Likes");
        Customer.shows(home, "cutcolour", "lashatelier");
        // A liked shop shows a full heart: unliking it asks first
        View shop = Customer.find(home.getWindow().getDecorView(), "lashatelier");
        while (shop.findViewById(R.id.imgv_discovery_professional_add_icon) == null) {
            shop = (View) shop.getParent();
        }
        shop.findViewById(R.id.imgv_discovery_professional_add_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        app.settle();
        assertEquals(1, Customer.get(app, "users/user1/relationships?action=2&object_type=2").size());
        app.tap(home, "Liked photos");
        View photos = likedPhotoList(home.getWindow().getDecorView());
        assertEquals(2, ((RecyclerView) photos).getAdapter().getItemCount());
        // She unlikes both photos on another phone; pulled down, the list gives way to the empty state
        Iterator<JsonNode> likes = app.server.data.withArray("relationships").elements();
        while (likes.hasNext()) {
            if (String.valueOf(Relationship.OBJ_TYPE_VALUE_PHOTOS).equals(likes.next().path("obj").asText())) {
                likes.remove();
            }
        }
        SwipeRefreshLayout pull = (SwipeRefreshLayout) photos.getParent();
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        app.settle();
        assertEquals(View.VISIBLE, ((View) pull.getParent()).findViewById(R.id.empty_text_photos).getVisibility());

        // The menu is a React Native screen: its script opens invite friends
        app.click(home, R.id.vt_tab_menu);
        Customer.shows(Customer.push(app, app.next(), "INVITE_SCREEN", null), "MEILING1",
                "Give your friends $10.00 off their first booking, and get $10.00 in credits when they book.");
    }

    @Test
    public void aPhotoUnlikeFailsAfterSheLeftTheLikes() throws Exception {
        Activity home = Customer.signIn(app);
        app.tap(home, "Likes");
        app.tap(home, "Liked photos");
        View photos = likedPhotoList(home.getWindow().getDecorView());
        // The server is away: the unlike she confirms fails once she has gone on to the home tab
        app.server.stop();
        photos.findViewById(R.id.imgv_liked_discovery_photo_heart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        home.findViewById(R.id.vt_tab_home).performClick();
        ((FragmentActivity) home).getSupportFragmentManager().executePendingTransactions();
        app.settle();
        // and she goes on in the app
        Customer.shows(home, "Home", "Inbox");
    }
}
