package com.priviro.services.home.artist.business;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.priviro.services.AppDriver;
import com.priviro.services.R;
import com.priviro.services.home.Customer;
import com.priviro.services.home.artist.Professional;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The business tab's forms (beauty trends, events) and the checklist of what the shop has done and has left. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class BusinessTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.server.stop();
    }

    @Test
    public void opensTheBusinessFormsAndTheChecklist() throws Exception {
        Activity main = Professional.signIn(app);
        app.click(main, R.id.vt_tab_offers);
        app.tap(main, "Beauty trends");
        Activity form = app.next();
        assertEquals("https://forms.example/priviro-beauty-trends-sg", shadowOf((WebView) form.findViewById(R.id.webv_banner)).getLastLoadedUrl());
        app.tap(main, "Priviro events");
        form = app.next();
        assertEquals("https://forms.example/priviro-events-sg", shadowOf((WebView) form.findViewById(R.id.webv_banner)).getLastLoadedUrl());

        // Six of the nine tasks are done: business info, profile, portfolio, services, hours and plan
        app.tap(main, "Getting started");
        Activity checklist = app.next();
        Customer.shows(checklist, "6 tasks completed", "Submit your NRIC and ACRA", "Upload photos of your shop", "Add your payout details");
        // Six tasks done give 600, so each task counts as 100 on the bar.
        assertEquals(600, ((ProgressBar) checklist.findViewById(R.id.progressBar)).getProgress());
        // A task left opens its screen: a photo of the shop ticks it off, and so do the bank details
        app.tap(checklist, "Upload photos of your shop");
        Activity photos = app.next();
        // The upload screen is checked by the type it was started with, not by its title.
        assertEquals(33, photos.getIntent().getIntExtra("type", 0));
        Professional.addPhoto(app, photos);
        app.tap(checklist, "Add your payout details");
        Activity bank = app.next();
        ((Spinner) bank.findViewById(R.id.bankId)).setSelection(0);
        app.type(bank, R.id.holderName, "Grace Lim");
        app.type(bank, R.id.accountNumber, "501-234567-001");
        app.type(bank, R.id.password, "polish22");
        app.click(bank, R.id.next);
        // The checklist is opened again from the tab, so its count is read after both tasks were
        // done.
        app.tap(main, "Getting started");
        // Six tasks plus the shop photo and the payout details make eight.
        Customer.shows(app.next(), "8 tasks completed");
    }
}
