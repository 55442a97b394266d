/*
 * Checks MainActivity, and the screens it opens, when one station is already stored. It covers the
 * widget preview and extras text, unit choices and how they are kept, sharing the key, deleting
 * the station, the About page with its links, the back buttons and the reset. Every test starts
 * from the station saved in saveStation, so expected texts such as Backyard, 50.00 °F or 239.00
 * feet are that station's values. Started Intents are read from Robolectric's shadows and compared
 * rather than followed; only About is built from its Intent.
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

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity with a saved station: its dashboard, units, share, delete, About and links. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Runs before each test. Robolectric resets the preferences between tests, so each test starts
     * with exactly this one station.
     */
    @Before
    public void saveStation() throws Exception {
        TestSupport.save(TestSupport.station());
    }

    private MainActivity dashboard() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The whole extras text is the failure message, so a missing line shows what was there
     * instead.
     */
    private void assertExtrasShow(MainActivity main, String... lines) {
        String extras = text(main, R.id.te_extrea);
        for (String line : lines)
            assertTrue(extras, extras.contains(line));
    }

    @Test
    public void dashboardShowsPreviewNameCardExtrasAndKeyAsQrCode() throws Exception {
        MainActivity main = dashboard();

        assertEquals("Backyard", text(main, R.id.appwidget_text_00));
        assertEquals("50.00 °F", text(main, R.id.appwidget_text_01));
        assertEquals("68.00 °F", text(main, R.id.appwidget_text_02));
        assertTrue(text(main, R.id.appwidget_text_03).startsWith(" Torino  |  "));
        assertEquals("Backyard", text(main, R.id.tv_name));
        assertEquals("Torino", text(main, R.id.tv_location));
        assertEquals("00:0E:C6:30:1A:2B", text(main, R.id.tv_MAC));
        assertEquals("APIKEY:\n" + KEY, text(main, R.id.te_APIKEY));
        assertExtrasShow(main, "Time Zone:          Europe/Rome", "Temperature:        50.00 °F",
                "Pressure:           30.00 inHG", "Today's Wind peak:  10.00 MPH",
                "Solar Radiation:    100.00 / 1065 W/m^2", "Elevation:          239.00 feet",
                "Total main_rain:         2.00 in", "UV Index:           3 / 11");

        // The key is also drawn as a QR code. Decoding the bitmap with ZXing's QRCodeReader checks
        // what it encodes, not just that an image was set.
        ImageView qr = main.findViewById(R.id.img_result_qr);
        // The image may be set after setup returns, so the test waits for it.
        waitFor(() -> qr.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // getPixels fills the ARGB pixels row by row with a stride equal to the width, which is
        // the layout RGBLuminanceSource takes.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        assertEquals(KEY, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
    }

    @Test
    public void unitsChangeTheExtrasAtOnceAndAreKeptOnReturn() {
        // The controller is kept so that this activity can later be taken through pause, stop and
        // destroy.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Makes one choice per group: Celsius, mmHg, km/h, mm, lux and metric.
        for (int id : new int[] { R.id.radio_C, R.id.mmHg, R.id.radio_kmhr, R.id.mmhr, R.id.lux, R.id.metric })
            main.findViewById(id).performClick();
        // The expected numbers follow from the saved values, as CHUTIL.F2C gives them: (50 − 32) ×
        // 5 / 9 = 10 °C and (68 − 32) × 5 / 9 = 20 °C.
        assertEquals("10.00 °C", text(main, R.id.appwidget_text_01));
        assertEquals("20.00 °C", text(main, R.id.appwidget_text_02));
        // The other conversions are: 30 inHg × 25.4 = 762 mmHg; 10 mph = 16.09 km/h, shown as 16;
        // 2 in × 25.4 = 50.8 mm, shown as 51; and 239 feet × 0.3048 = 72.85 m.
        assertExtrasShow(main, "Temperature:        10.00 °C", "Pressure:           762.00 mmHG",
                "Today's Wind peak:  16 km/h", "Total main_rain:         51 mm",
                "Solar Radiation:    12670 / 136000 lux", "Elevation:          72.85 m");
        // A second choice within a group replaces the first: 30 inHg is 1015.92 hPa, and 10 mph is
        // 4.47 m/s, shown as 4.
        main.findViewById(R.id.hPa).performClick();
        main.findViewById(R.id.radio_msec).performClick();
        assertExtrasShow(main, "Pressure:           1015.92 hPA", "Today's Wind peak:  4 m/s");

        // The first screen is closed fully, so the new one must read the choices back from storage
        // and not from an open screen.
        controller.pause().stop().destroy();
        MainActivity again = dashboard();
        // Each pair is a radio group and the button that must be checked in it. The last choice
        // made in a group is the one kept.
        int[][] checked = { { R.id.radioTemperature, R.id.radio_C }, { R.id.radioBarometer, R.id.hPa },
                { R.id.radioWind, R.id.radio_msec }, { R.id.radioRainfall, R.id.mmhr },
                { R.id.radioSolarRad, R.id.lux }, { R.id.radioDistance, R.id.metric } };
        for (int[] group : checked)
            assertEquals(group[1], ((RadioGroup) again.findViewById(group[0])).getCheckedRadioButtonId());
        assertExtrasShow(again, "10.00 °C", "1015.92 hPA", "4 m/s", "51 mm", "12670 / 136000 lux", "72.85 m");
    }

    @Test
    public void shareOffersTheKeyAndTheStationName() {
        MainActivity main = dashboard();
        main.findViewById(R.id.bu_share).performClick();
        // Share starts a chooser that wraps a plain-text send, whose text holds the key and then
        // the station's name.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(KEY + "\n\nAW-DASH sharing\nBackyard's APIKEY", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deleteCancelKeepsTheStationAndOkRemovesIt() {
        MainActivity main = dashboard();
        main.findViewById(R.id.bu_delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and leaves the station stored.
        ask.findViewById(R.id.bu_CANCEL).performClick();
        assertFalse(ask.isShowing());
        assertEquals(1, TestSupport.saved().size());

        main.findViewById(R.id.bu_delete).performClick();
        ask = ShadowDialog.getLatestDialog();
        // OK removes the only station. The welcome dialog then shows and the station view is
        // hidden.
        ask.findViewById(R.id.bu_OK).performClick();
        assertFalse(ask.isShowing());
        assertTrue(TestSupport.saved().isEmpty());
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        // Unlike the delete dialog, the welcome dialog has no cancel button.
        assertNull(welcome.findViewById(R.id.bu_CANCEL));
        assertEquals(View.GONE, main.findViewById(R.id.view_STATION).getVisibility());
    }

    /**
     * Clicks the view and checks that the next started activity is a view Intent for exactly url.
     */
    private void assertOpens(Activity activity, int id, String url) {
        activity.findViewById(id).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    @Test
    public void aboutAndTheLinksOpenTheirPages() {
        MainActivity main = dashboard();
        main.findViewById(R.id.ivAbout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(About.class.getName(), open.getComponent().getClassName());
        // About is built from the Intent that MainActivity started.
        About about = Robolectric.buildActivity(About.class, open).setup().get();

        // Targets that live in string resources are read from them, so the test keeps up when a
        // resource changes. The others are written out in full.
        String website = about.getString(R.string.AWDASH_website);
        String freemium = about.getString(R.string.AW_URL_freemium);
        String cashapp = about.getString(R.string.AW_URL_cashapp);
        assertOpens(about, R.id.bu_address, website);
        assertOpens(about, R.id.bu_privacy, about.getString(R.string.AW_URL_privacy));
        assertOpens(about, R.id.bu_freemium, freemium);
        assertOpens(about, R.id.blog, "http://blog.example");
        assertOpens(about, R.id.disc, "https://chat.example/invite");
        assertOpens(about, R.id.tele, "https://messenger.example/channel");
        assertOpens(about, R.id.cash, cashapp);
        // Two pairs of buttons share a target: cash and bmac, and freemium and noad.
        assertOpens(about, R.id.bmac, cashapp);
        assertOpens(about, R.id.noad, freemium);

        // MainActivity has its own blog, chat and channel buttons, and their targets differ from
        // About's.
        assertOpens(main, R.id.noad, freemium);
        assertOpens(main, R.id.blog, "http://weatherdash-blog.example");
        assertOpens(main, R.id.disc, "https://discord.gg/exampleinvite");
        assertOpens(main, R.id.cash, cashapp);
        assertOpens(main, R.id.tele, "https://t.me/example_channel");

        // Addstat built without extras is enough to check its bu_GO link.
        Addstat addstat = Robolectric.buildActivity(Addstat.class).setup().get();
        assertOpens(addstat, R.id.bu_GO, addstat.getString(R.string.AWDASH_qrcodeURL));
    }

    @Test
    public void backButtonsGoBack() {
        // Each screen gets an empty STATIONS list, the extra Addstat is opened with. The back
        // button only has to finish the screen.
        for (Class<? extends Activity> screen : new Class[] { About.class, Addstat.class, Addstat_Nocam.class }) {
            Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra("STATIONS", "[]")).setup().get();
            activity.findViewById(R.id.imbBack).performClick();
            assertTrue(screen.getName(), activity.isFinishing());
        }
    }

    @Test
    public void resetForgetsAllAndTheAppStartsWithTheWelcome() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        // About's bu_CH wipes everything stored, including the station saved before this test.
        about.findViewById(R.id.bu_CH).performClick();
        assertTrue(TestSupport.saved().isEmpty());

        // With nothing stored, the dashboard greets the user with the welcome dialog and hides the
        // station view, as on a first start.
        MainActivity main = dashboard();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.view_STATION).getVisibility());
    }
}
