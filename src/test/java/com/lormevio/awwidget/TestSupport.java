package com.lormevio.awwidget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** What the tests share: the stand-in's known key and its station, and a bounded wait. */
final class TestSupport {

    static final String KEY = "7e3f0c9a41b2d85e6f1a0b9c8d7e6f5a4b3c2d1e0f9a8b7c6d5e4f3a2b1c0d9e";

    /** KEY's station as the app reads it from the stand-in's reply (its devices file). */
    static chStation station() throws Exception {
        String devices = new String(Files.readAllBytes(Paths.get("stubs/devices.json")), StandardCharsets.UTF_8);
        chStation sta = CH_Ambient_Weather.PRS_RESPONSE_2_STATION(new chStation(),
                new JSONObject(devices).getJSONArray(KEY).toString());
        sta.setAPIKEY(KEY);
        return sta;
    }

    static void save(chStation sta) {
        ArrayList<chStation> stations = new ArrayList<>();
        stations.add(sta);
        CHUTIL.CH_SAVE_STATIONS(RuntimeEnvironment.getApplication(), stations);
    }

    static ArrayList<chStation> saved() {
        return CHUTIL.CH_LOAD_STATIONS(RuntimeEnvironment.getApplication());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, where Volley and AsyncTask deliver, until done holds (20 s at most). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
