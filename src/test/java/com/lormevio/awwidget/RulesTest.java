/*
 * Checks the storage and parsing rules directly, with no screen. It covers PRS_RESPONSE_2_STATION
 * filling a station from a devices reply, the station list going into SharedPreferences as JSON
 * and back, and CH_CLEAR_PREFS removing what CH_SAVE_STATIONS, SAVE_PREFS and CH_SAVE_PREFS
 * stored. Each test reads and writes the application's own preferences through CHUTIL.
 */
package com.lormevio.awwidget;

import static com.lormevio.awwidget.TestSupport.KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The rules of CH_Ambient_Weather and CHUTIL that every screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deviceReplyFillsTheStationFromItsFirstDevice() {
        chStation sta = new chStation();
        // These values are set before parsing and are absent from the reply, so they must survive
        // it.
        sta.setAPIKEY(KEY);
        sta.setuv(7);
        long before = System.currentTimeMillis();
        // The reply has two devices and only the first is read, so the MAC must come out as M and
        // not second.
        CH_Ambient_Weather.PRS_RESPONSE_2_STATION(sta, "[{\"macAddress\":\"M\",\"info\":{\"name\":\"N\","
                + "\"location\":\"L\",\"coords\":{\"location\":\"C\",\"address\":\"A\",\"elevation\":12.5}},"
                + "\"lastData\":{\"dateutc\":1765980000000,\"tempf\":50.5,\"humidity\":70,\"tz\":\"Europe/Rome\"}},"
                + "{\"macAddress\":\"second\"}]");

        assertEquals("M", sta.getMAC());
        assertEquals("N", sta.getname());
        assertEquals("L", sta.getinfoloca());
        assertEquals("C", sta.getcoords_loca());
        assertEquals("A", sta.getcoords_address());
        assertEquals(12.5, sta.getcoords_elevation(), 0);
        assertEquals(1765980000000L, sta.getdateutc());
        assertEquals(50.5, sta.gettempf(), 0);
        assertEquals(70, sta.gethumidity());
        assertEquals("Europe/Rome", sta.gettz());
        // what the reply lacks stays as it was
        assertEquals(7, sta.getuv());
        assertEquals(KEY, sta.getAPIKEY());
        long parsed = sta.getLASTUPDATE();
        // LASTUPDATE is the time of parsing, so it is at least the time read before the call.
        assertTrue(parsed >= before);

        // an error reply changes nothing
        CH_Ambient_Weather.PRS_RESPONSE_2_STATION(sta, "{\"error\":\"apiKey-invalid\"}");
        // An object where an array is expected makes new JSONArray throw. The exception is caught
        // before any setter or setLASTUPDATE runs, so the MAC and the time both stay as they were.
        assertEquals("M", sta.getMAC());
        assertEquals(parsed, sta.getLASTUPDATE());
    }

    @Test
    public void stationListIsSavedAndLoadedWhole() throws Exception {
        // With nothing saved yet, the default "[]" reads as an empty list.
        assertTrue(CHUTIL.CH_LOAD_STATIONS(context).isEmpty());

        chStation sta = TestSupport.station();
        // Every unit field gets a value set here, so the check covers each of them.
        sta.setLASTUPDATE(123L);
        sta.setTEMPERATURE_UNIT(1);
        sta.setBAROMETER_UNIT(2);
        sta.setWINDSPEED_UNIT(2);
        sta.setRAINFALL_UNIT(1);
        sta.setSOLARRAD_UNIT(1);
        sta.setDISTANCE_UNIT(1);
        ArrayList<chStation> stations = new ArrayList<>();
        stations.add(sta);
        // A blank station: JSONObject.put drops its null name from the JSON, and the name loads
        // back as null.
        stations.add(new chStation());
        CHUTIL.CH_SAVE_STATIONS(context, stations);

        ArrayList<chStation> loaded = CHUTIL.CH_LOAD_STATIONS(context);
        // Both stations come back, in the order they were saved.
        assertEquals(2, loaded.size());
        chStation back = loaded.get(0);
        assertEquals(KEY, back.getAPIKEY());
        assertEquals(123L, back.getLASTUPDATE());
        assertEquals(1, back.getTEMPERATURE_UNIT());
        assertEquals(2, back.getBAROMETER_UNIT());
        assertEquals(2, back.getWINDSPEED_UNIT());
        assertEquals(1, back.getRAINFALL_UNIT());
        assertEquals(1, back.getSOLARRAD_UNIT());
        assertEquals(1, back.getDISTANCE_UNIT());
        assertEquals("Backyard", back.getname());
        assertEquals(1765980000000L, back.getdateutc());
        assertEquals(3, back.getuv());
        assertEquals("2025-12-16T09:00:00.000Z", back.getlastRain());
        assertNull(loaded.get(1).getname());
        // every other field too
        assertEquals(CH_Ambient_Weather.PRS_STATIONS_2_JSON(stations), CH_Ambient_Weather.PRS_STATIONS_2_JSON(loaded));
    }

    @Test
    public void clearPrefsForgetsStationsSettingsAndKey() throws Exception {
        // Something is stored under each kind of entry before the clear.
        TestSupport.save(TestSupport.station());
        CHUTIL.SAVE_PREFS(context, KEY);
        CH_SETTINGS settings = new CH_SETTINGS();
        settings.setAPIKEY(KEY);
        settings.setNAME("Backyard");
        CHUTIL.CH_SAVE_PREFS(context, settings);
        assertEquals(KEY, CHUTIL.LOAD_PREFS(context));
        assertEquals("Backyard", CHUTIL.CH_LOAD_PREFS(context).getNAME());

        CHUTIL.CH_CLEAR_PREFS(context);

        // After the clear, the loaders fall back to their defaults: an empty list and null
        // strings.
        assertTrue(CHUTIL.CH_LOAD_STATIONS(context).isEmpty());
        assertNull(CHUTIL.LOAD_PREFS(context));
        assertNull(CHUTIL.CH_LOAD_PREFS(context).getAPIKEY());
        assertNull(CHUTIL.CH_LOAD_PREFS(context).getNAME());
    }
}
