/*
 * Lazily creates one shared Font object that loads eight typefaces from the app's assets and hands
 * them out through getters. getInstance must come first, since it stores the context that
 * initFonts reads; initFonts must then run before any getter, which return null until it does. The
 * typefaces sit in static fields, so one initFonts call serves every caller, and each further call
 * reloads all eight.
 */
package com.priviro.services.util;

import android.content.Context;
import android.graphics.Typeface;

public class Font {

    static Font mInstance;
    static Context mContext;

    private final static String KARLABOLDFONT = "Karla-Bold.ttf";
    private final static String KARLAREGULARFONT = "Karla-Regular.ttf";
    private final static String IONICONSFONT = "ionicons.ttf";
    private final static String ROBOTOBOLDFONT = "Roboto-Bold.ttf";
    private final static String ROBOTOMEDIUMFONT = "Roboto-Medium.ttf";
    private final static String ROBOTOREGULARFONT = "Roboto-Regular.ttf";
    private final static String VARELAROUNDFONT = "VarelaRound-Regular.ttf";
    private final static String ROBOTOTIALICFONT = "Roboto-italic.ttf";

    private static Typeface karlaBold;
    private static Typeface karlaRegular;
    private static Typeface ionicons;
    private static Typeface robotoBold;
    private static Typeface robotoMedium;
    private static Typeface robotoRegular;
    private static Typeface varelaRound;
    private static Typeface robotoItalic;

    private Font() {

    }

    /**
     * The context is replaced on every call with the application context, so the static field
     * never keeps an activity alive.
     */
    public static Font getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Font();
        }
        mContext = context.getApplicationContext();
        return mInstance;
    }

    /**
     * createFromAsset fails when a named file is absent, so each file name listed above must exist
     * in the assets folder.
     */
    public void initFonts() {
        ionicons = Typeface.createFromAsset(mContext.getAssets(), IONICONSFONT);
        karlaBold = Typeface.createFromAsset(mContext.getAssets(), KARLABOLDFONT);
        karlaRegular = Typeface.createFromAsset(mContext.getAssets(), KARLAREGULARFONT);
        robotoBold = Typeface.createFromAsset(mContext.getAssets(), ROBOTOBOLDFONT);
        robotoMedium = Typeface.createFromAsset(mContext.getAssets(), ROBOTOMEDIUMFONT);
        robotoRegular = Typeface.createFromAsset(mContext.getAssets(), ROBOTOREGULARFONT);
        varelaRound = Typeface.createFromAsset(mContext.getAssets(), VARELAROUNDFONT);
        robotoItalic = Typeface.createFromAsset(mContext.getAssets(), ROBOTOTIALICFONT);
    }

    public Typeface getIonicons() {
        return ionicons;
    }

    public Typeface getKarlaBold() {
        return karlaBold;
    }

    public Typeface getKarlaRegular() {
        return karlaRegular;
    }

    public Typeface getRobotoBold() {
        return robotoBold;
    }

    public Typeface getRobotoMedium() {
        return robotoMedium;
    }

    public Typeface getRobotoRegular() {
        return robotoRegular;
    }

    public Typeface getVarelaRound() {
        return varelaRound;
    }

    public Typeface getRobotoItalic() {
        return robotoItalic;
    }
}
