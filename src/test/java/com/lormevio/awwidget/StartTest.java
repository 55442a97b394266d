/*
 * Starts the app the way a launcher does and checks the first start with nothing stored, where a
 * welcome dialog's OK opens Addstat with an empty station list.
 */
package com.lormevio.awwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as a launcher does: the activity that the manifest's launcher intent names. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartWelcomesAndOkOpensAddstatWithAnEmptyList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The activity comes from the package's launcher intent, so the test follows the manifest
        // rather than a class named here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        welcome.findViewById(R.id.bu_OK).performClick();
        assertFalse(welcome.isShowing());

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Addstat.class.getName(), next.getComponent().getClassName());
        // The list passed on is the JSON of no stations.
        assertEquals("[]", next.getStringExtra("STATIONS"));
    }
}
