package com.lormevio.awwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.SuperscriptSpan;

import java.util.ArrayList;

/**
 * Keeps the station list, the last settings and the last API key in the app's SharedPreferences,
 * and holds the unit conversions the screens and the widget share.
 */
public class CHUTIL {

    private static SharedPreferences PREFS(Context context) {
        return context.getSharedPreferences("AWWIDGET", Context.MODE_PRIVATE);
    }

    /**
     * The list is stored as the JSON of CH_Ambient_Weather.PRS_STATIONS_2_JSON; with nothing saved
     * the list is empty.
     */
    public static ArrayList<chStation> CH_LOAD_STATIONS(Context context) {
        return CH_Ambient_Weather.PRS_JSON_2_STATIONS(PREFS(context).getString("STATIONS", "[]"));
    }

    public static void CH_SAVE_STATIONS(Context context, ArrayList<chStation> stations) {
        PREFS(context).edit().putString("STATIONS", CH_Ambient_Weather.PRS_STATIONS_2_JSON(stations)).apply();
    }

    public static CH_SETTINGS CH_LOAD_PREFS(Context context) {
        SharedPreferences prefs = PREFS(context);
        CH_SETTINGS settings = new CH_SETTINGS();
        settings.setAPIKEY(prefs.getString("CH_APIKEY", null));
        settings.setMAC(prefs.getString("CH_MAC", null));
        settings.setNAME(prefs.getString("CH_NAME", null));
        settings.setLOCATION(prefs.getString("CH_LOCATION", null));
        return settings;
    }

    public static void CH_SAVE_PREFS(Context context, CH_SETTINGS settings) {
        PREFS(context).edit()
                .putString("CH_APIKEY", settings.getAPIKEY())
                .putString("CH_MAC", settings.getMAC())
                .putString("CH_NAME", settings.getNAME())
                .putString("CH_LOCATION", settings.getLOCATION())
                .apply();
    }

    // the last API key typed
    public static String LOAD_PREFS(Context context) {
        return PREFS(context).getString("APIKEY", null);
    }

    public static void SAVE_PREFS(Context context, String APIKEY) {
        PREFS(context).edit().putString("APIKEY", APIKEY).apply();
    }

    /**
     * Forgets the stations, the settings and the key, so the app starts anew.
     */
    public static void CH_CLEAR_PREFS(Context context) {
        PREFS(context).edit().clear().apply();
    }

    public static double F2C(double f) {
        return (f - 32) * 5 / 9;
    }

    public static double IN2MM(double in) {
        return in * 25.4;
    }

    public static SpannableString SUPER_STRING_BIG(String s) {
        SpannableString span = new SpannableString(s);
        span.setSpan(new SuperscriptSpan(), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
