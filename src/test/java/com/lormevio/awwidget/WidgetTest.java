/*
 * Checks how NewAppWidget renders a station saved beforehand, using Robolectric's widget shadow to
 * create widgets and read the views they show. Each test saves KEY's station with a chosen age and
 * unit, then creates widgets. The stale case waits on the main looper until the fetched reading
 * shows, then checks the newly saved station. The other cases check the saved values shown at
 * once, the refresh broadcast and the settings launch.
 */
package com.lormevio.awwidget;

import static com.lormevio.awwidget.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

/** NewAppWidget placed on a home screen, with the station saved a while ago. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * createWidget(s) runs the provider's update for the new ids, and getViewFor gives each
     * widget's current view.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /** Saves KEY's station, read ageMillis ago and with an old outside temperature of 1 °F. */
    private long saveStation(long ageMillis, int temperatureUnit) throws Exception {
        chStation sta = TestSupport.station();
        // The saved 1 °F differs from the fetched reading, so a changed text proves a fetch
        // happened.
        sta.settempf(1);
        sta.setTEMPERATURE_UNIT(temperatureUnit);
        sta.setLASTUPDATE(System.currentTimeMillis() - ageMillis);
        TestSupport.save(sta);
        return sta.getLASTUPDATE();
    }

    private String shown(int widget, int id) {
        return ((TextView) widgets.getViewFor(widget).findViewById(id)).getText().toString();
    }

    @Test
    public void staleStationIsFetchedShownOnEachWidgetAndSaved() throws Exception {
        // The tests expect six minutes to count as stale and one minute as fresh.
        long old = saveStation(6 * 60 * 1000, 0);
        int[] ids = widgets.createWidgets(NewAppWidget.class, R.layout.new_app_widget, 2);

        // Waiting on one widget is enough, because the loop below then checks every id.
        waitFor(() -> "50°F".equals(shown(ids[0], R.id.appwidget_text_01)));
        for (int id : ids) {
            assertEquals("Backyard", shown(id, R.id.appwidget_text_00));
            assertEquals("50°F", shown(id, R.id.appwidget_text_01));
            assertEquals("68°F", shown(id, R.id.appwidget_text_02));
            assertTrue(shown(id, R.id.appwidget_text_03).startsWith(" Torino  |  "));
        }
        chStation saved = TestSupport.saved().get(0);
        assertEquals(50.0, saved.gettempf(), 0);
        // A later LASTUPDATE shows the fetched station replaced the saved one.
        assertTrue(saved.getLASTUPDATE() > old);
    }

    @Test
    public void freshStationShowsTheSavedValuesWithoutARequest() throws Exception {
        long saved = saveStation(60 * 1000, 1);
        int id = widgets.createWidget(NewAppWidget.class, R.layout.new_app_widget);

        assertEquals("Backyard", shown(id, R.id.appwidget_text_00));
        // Unit 1 converts Fahrenheit: (1 − 32) × 5/9 ≈ −17.2 gives "-17°C", and 68 °F gives 20 °C.
        assertEquals("-17°C", shown(id, R.id.appwidget_text_01));
        assertEquals("20°C", shown(id, R.id.appwidget_text_02));
        // LASTUPDATE is unchanged, so nothing fetched and saved a newer station.
        assertEquals(saved, TestSupport.saved().get(0).getLASTUPDATE());
    }

    @Test
    public void refreshUpdatesThatWidgetAloneAndSettingsOpensTheApp() throws Exception {
        saveStation(60 * 1000, 0);
        int[] ids = widgets.createWidgets(NewAppWidget.class, R.layout.new_app_widget, 2);
        View widget = widgets.getViewFor(ids[1]);

        widget.findViewById(R.id.im_refresh).performClick();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The refresh click's broadcast is the latest one sent.
        Intent refresh = broadcasts.get(broadcasts.size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, refresh.getAction());
        // Only the clicked widget's id is carried, so the other widget is not refreshed.
        assertArrayEquals(new int[] { ids[1] }, refresh.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));

        widget.findViewById(R.id.im_settings).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
