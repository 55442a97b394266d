/*
 * Drives the add-station screens under Robolectric. Addstat leads either to Addstat_Nocam, where
 * the key is typed, or to the camera scanner, and a known key ends on Addstat_Success, whose OK
 * stores the list. Each screen after the first is built through next() from the Intent the
 * previous screen started, so the extras the app passed along are kept. Results that come later
 * are awaited with waitFor before any text is read. The expected name, elevation, temperature and
 * MAC are those of the station found for KEY.
 */
package com.lormevio.awwidget;

import static com.lormevio.awwidget.TestSupport.KEY;
import static com.lormevio.awwidget.TestSupport.text;
import static com.lormevio.awwidget.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** Adding a station by a typed or a scanned key, through the stand-in, and confirming it. */
@RunWith(RobolectricTestRunner.class)
public class AddStationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Addstat as MainActivity opens it. */
    private Addstat addstat() {
        // The empty JSON list "[]" is the STATIONS extra that MainActivity sends when nothing is
        // stored, as StartTest checks.
        Intent open = new Intent(app, Addstat.class).putExtra("STATIONS", "[]");
        return Robolectric.buildActivity(Addstat.class, open).setup().get();
    }

    /**
     * Fails unless the next activity started by from is of the expected class, then builds that
     * class from the very Intent it was started with, so its extras arrive as sent. The started
     * Intent is consumed, so a second call looks at the one after it.
     */
    private <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    /** Addstat_Nocam as Addstat's bu_keyboard opens it, with the key typed. */
    private Addstat_Nocam typed(String key) {
        Addstat addstat = addstat();
        addstat.findViewById(R.id.bu_keyboard).performClick();
        Addstat_Nocam nocam = next(addstat, Addstat_Nocam.class);
        ((EditText) nocam.findViewById(R.id.te_APIKEY)).setText(key);
        return nocam;
    }

    /**
     * The time is formatted with SimpleDateFormat in the JVM's default zone, so the expected text
     * follows the machine's zone as the screen's own text must.
     */
    private void assertSuccessShowsTheStation(Activity from) {
        Addstat_Success success = next(from, Addstat_Success.class);
        assertEquals("Backyard\nTorino", text(success, R.id.tv_StationName));
        assertEquals("Elevation: 239.00", text(success, R.id.tv_desc_01));
        assertEquals("50.0°F", text(success, R.id.tv_temp));
        assertEquals("Station time: " + new SimpleDateFormat("HH:mm:ss yyyy/MM/dd").format(1765980000000L)
                + "\nSTATION MAC: 00:0E:C6:30:1A:2B", text(success, R.id.tv_desc_02));
    }

    @Test
    public void typedKnownKeyFindsTheStation() throws Exception {
        Addstat_Nocam nocam = typed(KEY);
        nocam.findViewById(R.id.bu_ok).performClick();
        // The button is off right after the click, before any reply, while the key is being
        // checked.
        assertFalse(nocam.findViewById(R.id.bu_ok).isEnabled());
        waitFor(nocam::isFinishing);
        // The status text is final only once the screen has started finishing.
        assertEquals("STATION FOUND", text(nocam, R.id.tv_debu));
        assertSuccessShowsTheStation(nocam);
    }

    @Test
    public void enterAndDoneSendTheKeyLikeOk() throws Exception {
        Addstat_Nocam nocam = typed(KEY);
        // Enter on the key field starts the same check as bu_ok, which shows as CHECKING before
        // any reply arrives.
        nocam.findViewById(R.id.te_APIKEY).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("CHECKING", text(nocam, R.id.tv_debu));
        // The first check must end before a second Addstat and Addstat_Nocam are built for the
        // Done action.
        waitFor(nocam::isFinishing);

        Addstat_Nocam done = typed(KEY);
        ((EditText) done.findViewById(R.id.te_APIKEY)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("CHECKING", text(done, R.id.tv_debu));
        waitFor(done::isFinishing);
        assertSuccessShowsTheStation(done);
    }

    /** A second send while the first is checked would be answered too: the looper runs 2 s more. */
    @Test
    public void doneWhileCheckingAddsTheStationOnce() throws Exception {
        Addstat_Nocam nocam = typed(KEY);
        nocam.findViewById(R.id.bu_ok).performClick();
        ((EditText) nocam.findViewById(R.id.te_APIKEY)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(nocam::isFinishing);
        // Gives any second reply two seconds to arrive. The main looper is idled every 20 ms so
        // that posted callbacks run, and a second send would start a second activity here.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Exactly one activity was started, it carries a list of one station, and nothing was
        // started after it.
        Intent started = shadowOf(nocam).getNextStartedActivity();
        assertEquals(1, CH_Ambient_Weather.PRS_JSON_2_STATIONS(started.getStringExtra("STATIONS")).size());
        assertNull(shadowOf(nocam).getNextStartedActivity());
    }

    @Test
    public void unknownOrEmptyTypedKeyIsAnAuthenticationFailure() throws Exception {
        // An unknown key and an empty field must end the same way, and each pass builds its own
        // screens.
        for (String key : new String[] { "unknown", "" }) {
            Addstat_Nocam nocam = typed(key);
            nocam.findViewById(R.id.bu_ok).performClick();
            // The check is over once bu_ok is enabled again.
            waitFor(() -> nocam.findViewById(R.id.bu_ok).isEnabled());
            // The key turns red, the status names the failure, and the screen stays open for
            // another try.
            assertEquals(Color.RED, ((EditText) nocam.findViewById(R.id.te_APIKEY)).getCurrentTextColor());
            assertTrue(text(nocam, R.id.tv_debu).startsWith("ERROR: AUTHENTICATION FAILURE..."));
            assertFalse(nocam.isFinishing());
        }
    }

    /** Addstat with the camera granted and bu_qrcode pressed: the scanner is asked for. */
    private Addstat scanning() {
        // Robolectric gives each test a new application, so this grant holds only where scanning()
        // is called. Without it, bu_qrcode asks for the permission instead, as
        // refusedCameraSaysPermissionDenied shows.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Addstat addstat = addstat();
        addstat.findViewById(R.id.bu_qrcode).performClick();
        assertEquals("OPENING THE CAM", text(addstat, R.id.bu_qrcode));
        return addstat;
    }

    /** The camera is a device these machines lack: the test hands back the scanner's result. */
    private void scanned(Addstat addstat, String contents) {
        // The scanner is started for a result, and the test takes that request and answers it
        // itself.
        Intent scan = shadowOf(addstat).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // A null content means a cancelled scan, sent as RESULT_CANCELED. Any other content is
        // sent as RESULT_OK with the content under Intents.Scan.RESULT.
        shadowOf(addstat).receiveResult(scan, contents == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, contents));
        // Once the result is handled, the label goes back from OPENING THE CAM.
        assertEquals("SCAN THE QRCODE", text(addstat, R.id.bu_qrcode));
    }

    @Test
    public void scannedKnownKeyFindsTheStation() throws Exception {
        Addstat addstat = scanning();
        scanned(addstat, KEY);
        waitFor(addstat::isFinishing);
        assertSuccessShowsTheStation(addstat);
    }

    @Test
    public void cancelledScanSaysCancelled() {
        Addstat addstat = scanning();
        scanned(addstat, null);
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedUnknownKeyShowsNotFoundUntilOk() throws Exception {
        Addstat addstat = scanning();
        scanned(addstat, "unknown");
        // The not-found dialog appears only after the key has been checked, so the test waits for
        // it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog notFound = ShadowDialog.getLatestDialog();
        assertTrue(notFound.isShowing());
        notFound.findViewById(R.id.bu_OK).performClick();
        assertFalse(notFound.isShowing());
        assertFalse(addstat.isFinishing());
    }

    @Test
    public void refusedCameraSaysPermissionDenied() {
        Addstat addstat = addstat();
        addstat.findViewById(R.id.bu_qrcode).performClick();
        // Without the camera grant, the click only asks for the permission, under Addstat's
        // request code.
        assertEquals(Addstat.MY_PERMISSIONS_REQUEST_CAMERA, shadowOf(addstat).getLastRequestedPermission().requestCode);
        // The user's refusal is given by calling the callback directly.
        addstat.onRequestPermissionsResult(Addstat.MY_PERMISSIONS_REQUEST_CAMERA,
                new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertEquals("SCAN THE QRCODE", text(addstat, R.id.bu_qrcode));
    }

    /** Addstat_Success as Addstat opens it, with KEY's station added to the list. */
    private Addstat_Success success() throws Exception {
        // The list holds only the station for KEY and is passed as JSON, the way the screens pass
        // STATIONS.
        ArrayList<chStation> stations = new ArrayList<>();
        stations.add(TestSupport.station());
        Intent open = new Intent(app, Addstat_Success.class)
                .putExtra("STATIONS", CH_Ambient_Weather.PRS_STATIONS_2_JSON(stations));
        return Robolectric.buildActivity(Addstat_Success.class, open).setup().get();
    }

    @Test
    public void confirmSavesRefreshesTheWidgetsAndShowsTheStation() throws Exception {
        Addstat_Success success = success();
        success.findViewById(R.id.bu_OK).performClick();

        // OK stores the list where TestSupport.saved() reads it, asks the widgets to refresh, and
        // opens MainActivity on the new station.
        assertEquals(KEY, TestSupport.saved().get(0).getAPIKEY());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The widget update must be the last broadcast sent.
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, broadcasts.get(broadcasts.size() - 1).getAction());
        MainActivity main = next(success, MainActivity.class);
        assertEquals("Backyard", text(main, R.id.tv_name));
    }

    @Test
    public void cancelClosesAndSavesNothing() throws Exception {
        Addstat_Success success = success();
        success.findViewById(R.id.bu_cancel).performClick();
        // Cancel only closes the screen, and nothing is stored.
        assertTrue(success.isFinishing());
        assertTrue(TestSupport.saved().isEmpty());
    }
}
