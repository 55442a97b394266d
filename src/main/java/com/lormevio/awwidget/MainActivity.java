/*
 * Shows the first saved weather station: its name card, a mock of the home-screen widget, a text
 * block of readings in units picked with radio buttons, and a QR code of its APIKEY. onCreate
 * loads the station list and binds views. onResume, through _START, either shows the station or,
 * when the list is empty, a welcome dialog that opens Addstat. Unit choices change the station
 * object in place and redraw the readings at once, but reach storage only when onPause saves the
 * list. onPause, after saving, and _START both broadcast an update to every placed NewAppWidget.
 */
package com.lormevio.awwidget;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    /**
     * Index that DELETE_STATION removes from _STATIONS. Nothing in this class assigns it, so it
     * stays 0, the slot of the station on display.
     */
    int _POSITION;

    TextView te_extrea;

    boolean store = false;
    View view_STATION;
    View ll_nosta;

    TextView appwidget_text_00;
    TextView appwidget_text_01;
    TextView appwidget_text_02;
    TextView appwidget_text_03;

	TextView tv_location;
	TextView tv_name;
    TextView tv_MAC, te_APIKEY;
    TextView tv_totalrainin, tv_totalrainin_desc;

    private chStation _CHS;
    /**
     * _STATION is the station on display. _START takes it as entry 0 of _STATIONS, and the radio
     * handlers edit it in place.
     */
    chStation _STATION, CHS;
    CH_SETTINGS _CH_SETTINGS;
    /**
     * Every saved station, loaded in onCreate. Only the first is shown, and onPause writes the
     * whole list back.
     */
    private ArrayList<chStation> _STATIONS;
    RadioGroup radioTemperature, radioBarometer, radioWind, radioRainfall, radioSolarRad, radioDistance;

    /**
     * Hands the QR bitmap from PrepareData's background thread to its UI-thread callback.
     */
    Bitmap bmp;
    ImageView img_result_qr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Loads the list before the views are bound. The station itself is not drawn until
        // onResume.
        _INIT_ONCREATE( getIntent() );
        _INIT_UI();
        _INIT_UI_BUTTONS();
    }

    @Override
	public void onResume(){
        super.onResume();

        // _START runs on every resume, not only the first, so the screen and widgets are redrawn
        // each time the activity comes back to the front.
        _START();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("MainActivity", "onPause()");

        // With no station there is nothing to write back, and _STATION may still be null, so
        // saving and the widget broadcast are skipped.
        if (_STATIONS.size()==0)
            return;

        // Puts the displayed station back in slot 0 so the unit codes changed by
        // onRadioButtonClicked are what gets saved.
        _STATIONS.set(0, _STATION);

        // Save data
        CHUTIL.CH_SAVE_STATIONS(this, _STATIONS);

        UPDATE_WIDGET();
    }

    private void _INIT_ONCREATE(Intent in) {
        // Runs in onCreate so the list exists before onResume's _START and onPause read its size.
        _STATIONS = CHUTIL.CH_LOAD_STATIONS(MainActivity.this);

    }
    private void _INIT_UI() {
        view_STATION = findViewById(R.id.view_STATION);

        appwidget_text_00 = findViewById(R.id.appwidget_text_00);
        appwidget_text_01 = findViewById(R.id.appwidget_text_01);
        appwidget_text_02 = findViewById(R.id.appwidget_text_02);
        appwidget_text_03 = findViewById(R.id.appwidget_text_03);

	    tv_location = findViewById(R.id.tv_location);
        tv_name = findViewById(R.id.tv_name);

        tv_MAC = findViewById(R.id.tv_MAC);
        te_APIKEY = findViewById(R.id.te_APIKEY);
        te_extrea = findViewById(R.id.te_extrea);
        img_result_qr = findViewById(R.id.img_result_qr);

        radioTemperature = findViewById(R.id.radioTemperature);
        radioBarometer = findViewById(R.id.radioBarometer);
        radioWind = findViewById(R.id.radioWind);
        radioRainfall = findViewById(R.id.radioRainfall);
        radioSolarRad = findViewById(R.id.radioSolarRad);
        radioDistance = findViewById(R.id.radioDistance);

    }
    private void _INIT_UI_BUTTONS() {

	    ImageView ivAbout = findViewById(R.id.ivAbout);
	    ivAbout.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
			    LAUNCH_About();
		    }
	    });

        Button bu_share = findViewById(R.id.bu_share);
        bu_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LAUNCH_Share_Station();
            }
        });

        Button bu_delete = findViewById(R.id.bu_delete);
        bu_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LAUNCH_DIA_DEL_STATION();
            }
        });
    }

    /**
     * Runs on every resume and after a delete, so coming back from About or the share chooser, or
     * removing a station, redraws from entry 0 of _STATIONS.
     */
    private void _START() {
        if (_STATIONS.size() == 0) {
            Log.d("HELLO WORLD", "No stations");
            _DIALOG_HELLOWORLD();
            // onPause saves and broadcasts nothing without a station, so the widgets are told here.
            UPDATE_WIDGET();
        } else {
            // Only entry 0 is ever displayed; later entries are loaded and saved but not shown.
            _STATION = _STATIONS.get(0);
            _UI_STATIONINFO();

            UPDATE_WIDGET();
        }
    }
    private void _DIALOG_HELLOWORLD() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so Back cannot close it. OK is the only way out, and it leads to
        // Addstat.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.helloworld_dia_welcome);

        Button bu_OK = dialog.findViewById(R.id.bu_OK);
        bu_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                LAUNCH_ADDAPIKEY();
            }
        });

        // Hides the station panel, since there is no station to fill it.
        view_STATION.setVisibility(View.GONE);

        dialog.show();
    }
    private void _UI_STATIONINFO() {

        // Sets the radio groups to the station's stored unit codes, then draws every text panel
        // and starts the QR task.
        UPDATE_RADIO();

        UPDATE_INTERFACE(); // call also UPDATE_EXTRAS();
    }

    private void UPDATE_WIDGET() {
	    // Sends an explicit ACTION_APPWIDGET_UPDATE broadcast to NewAppWidget, the same action the
	    // system uses for its own widget updates, so the provider redraws without waiting. With no
	    // widget placed, the id array is empty.
	    Intent intent = new Intent(MainActivity.this, NewAppWidget.class);
	    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	    // Pass the ids of all widget instances so each one refreshes

	    int[] ids = AppWidgetManager.getInstance(getApplication())
			    .getAppWidgetIds(new ComponentName(getApplication(), NewAppWidget.class));
	    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
	    sendBroadcast(intent);
    }

    private void UPDATE_RADIO() {
        // Each unit code maps to one radio id. A code outside the listed values checks nothing and
        // leaves that group as it was.
        if (_STATION.getTEMPERATURE_UNIT()==0)
            radioTemperature.check(R.id.radio_F);
        if (_STATION.getTEMPERATURE_UNIT()==1)
            radioTemperature.check(R.id.radio_C);

        if (_STATION.getBAROMETER_UNIT()==0)
            radioBarometer.check(R.id.inHg);
        if (_STATION.getBAROMETER_UNIT()==1)
            radioBarometer.check(R.id.mmHg);
        if (_STATION.getBAROMETER_UNIT()==2)
            radioBarometer.check(R.id.hPa);

        if (_STATION.getWINDSPEED_UNIT()==0)
            radioWind.check(R.id.radio_mph);
        if (_STATION.getWINDSPEED_UNIT()==1)
            radioWind.check(R.id.radio_kmhr);
        if (_STATION.getWINDSPEED_UNIT()==2)
            radioWind.check(R.id.radio_msec);

        if (_STATION.getRAINFALL_UNIT()==0)
            radioRainfall.check(R.id.inhr);
        if (_STATION.getRAINFALL_UNIT()==1)
            radioRainfall.check(R.id.mmhr);

        if (_STATION.getSOLARRAD_UNIT()==0)
            radioSolarRad.check(R.id.Wm2);
        if (_STATION.getSOLARRAD_UNIT()==1)
            radioSolarRad.check(R.id.lux);

        if (_STATION.getDISTANCE_UNIT()==0)
            radioDistance.check(R.id.imperial);
        if (_STATION.getDISTANCE_UNIT()==1)
            radioDistance.check(R.id.metric);
    }

    private void UPDATE_INTERFACE() {

        UPDATE_FAKEWIDGET();
        UPDATE_EXTRAS();

        UPDATE_NAMECARD();

        // Builds the QR bitmap on a background thread through PrepareData, so the 512 × 512 pixel
        // loop does not block the UI thread.
        new PrepareData().execute();

    }

	private void UPDATE_FAKEWIDGET() {

		String _name = String.format(Locale.US, "%s", _STATION.getname());
		appwidget_text_00.setText(_name); // BACKGROUND TEXT

		// 12-hour clock with an AM/PM marker; for example, 14:05 shows as 02:05 PM.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa", Locale.US);

		// SimpleDateFormat takes the long as epoch milliseconds, shown in
		// the device's default time zone rather than the station's.
		String _loc = " " + _STATION.getcoords_loca() + "  |  " + simpleDateFormat.format(_STATION.getLASTUPDATE());

		// LAST UPDATE
		appwidget_text_03.setText(_loc);
    }

	private void UPDATE_NAMECARD() {
		// Copies the name, location, MAC and APIKEY into the name card as stored, with no unit
		// conversion.
		String te = _STATION.getname();
		tv_name.setText(te);

		te = _STATION.getcoords_loca();
		tv_location.setText(te);

		te = _STATION.getMAC();
		tv_MAC.setText(te);

		te = _STATION.getAPIKEY();
		te_APIKEY.setText("APIKEY:\n" + te);
	}


    /**
     * Rebuilds the whole readings text from stored values taken as °F, inHg, mph, W/m², feet and
     * inches, converted by the current unit codes. It also sets the mock widget's two
     * temperatures, so a radio change refreshes those too.
     */
    private void UPDATE_EXTRAS() {
        String EXTRAS = "";

        // 24-hour format, used both for the last update and for the station's own timestamp.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss yyyy/MM/dd", Locale.US);

        // TIME ZONE
        EXTRAS += "Time Zone:          " + _STATION.gettz();

        EXTRAS += "\nLAST UPDATE:        " + simpleDateFormat.format(_STATION.getLASTUPDATE());

        EXTRAS += "\nStation time:       " + simpleDateFormat.format(_STATION.getdateutc());

        double _T = 0;
        double _TIN = 0;

        // Code 0 shows °F unconverted, and code 1 converts both readings through CHUTIL.F2C. Any
        // other code adds no temperature line and leaves text_01 and text_02 unchanged.
        if (_STATION.getTEMPERATURE_UNIT()==0) {
            _T = _STATION.gettempf();
            EXTRAS += String.format(Locale.US, "\nTemperature:        %.2f °F", _T);

            appwidget_text_01.setText(String.format(Locale.US, "%.2f °F", _T));

            _TIN = _STATION.gettempinf();
            // WH
            appwidget_text_02.setText(String.format(Locale.US, "%.2f °F", _TIN));
        }
        if (_STATION.getTEMPERATURE_UNIT()==1) {
            _T = CHUTIL.F2C(_STATION.gettempf());
            EXTRAS += String.format(Locale.US, "\nTemperature:        %.2f °C", _T);

            // EXT
            appwidget_text_01.setText(String.format(Locale.US, "%.2f °C", _T));

            // CONVERTING TO DESIRED UNIT
            _TIN = CHUTIL.F2C(_STATION.gettempinf());

            // WH
            appwidget_text_02.setText(String.format(Locale.US, "%.2f °C", _TIN));
        }


        double baromrelin;

        baromrelin = _STATION.getbaromrelin();

        // As with every quantity here, a unit code matching no branch just leaves the line out.
        if (_STATION.getBAROMETER_UNIT()==0)
            EXTRAS += String.format(Locale.US, "\nPressure:           %.2f inHG", baromrelin);
        if (_STATION.getBAROMETER_UNIT()==1) {
            // For example, 29.92 inHg × 25.4 = 759.97 mmHg.
            baromrelin = baromrelin * 25.4;

            EXTRAS += String.format(Locale.US, "\nPressure:           %.2f mmHG", baromrelin);
        }
        if (_STATION.getBAROMETER_UNIT()==2) {
            // Divides by 0.02953 inHg per hPa: 29.92 / 0.02953 ≈ 1013.21 hPa.
            baromrelin = baromrelin / 0.02953;

            EXTRAS += String.format(Locale.US, "\nPressure:           %.2f hPA", baromrelin);
        }


        double _mgust = _STATION.getmaxdailygust();

        if (_STATION.getWINDSPEED_UNIT()==0)
            EXTRAS += String.format(Locale.US, "\nToday's Wind peak:  %.2f MPH", _mgust);
        if (_STATION.getWINDSPEED_UNIT()==1) {
            // For example, 10 mph × 1.61 = 16.1, printed with no decimals as 16 km/h.
            _mgust = _mgust * 1.61;

            EXTRAS += String.format(Locale.US, "\nToday's Wind peak:  %.0f km/h", _mgust);
        }
        if (_STATION.getWINDSPEED_UNIT()==2) {
            // For example, 10 mph × 0.44704 = 4.47, printed as 4 m/s.
            _mgust = _mgust * 0.44704;

            EXTRAS += String.format(Locale.US, "\nToday's Wind peak:  %.0f m/s", _mgust);
        }

        double _LIGHT = _STATION.getsolarradiation();

        if (_STATION.getSOLARRAD_UNIT()==0)
            EXTRAS += String.format(Locale.US, "\nSolar Radiation:    %.2f / 1065 W/m^2", _LIGHT);
        if (_STATION.getSOLARRAD_UNIT()==1) {
            // For example, 100 W/m² × 126.7 = 12670 lux. The 1065 and 136000 ceilings in the
            // labels are fixed text, not computed.
            _LIGHT = _LIGHT * 126.7;

            EXTRAS += String.format(Locale.US, "\nSolar Radiation:    %.0f / 136000 lux", _LIGHT);
        }

        double _ELV;

        if (_STATION.getDISTANCE_UNIT()==0) {
            _ELV = _STATION.getcoords_elevation();

            EXTRAS += String.format(Locale.US, "\nElevation:          %.2f feet", _ELV);
        }
        if (_STATION.getDISTANCE_UNIT()==1) {
            // For example, 1000 feet × 0.3048 = 304.80 m.
            _ELV = _STATION.getcoords_elevation() * 0.3048;

            EXTRAS += String.format(Locale.US, "\nElevation:          %.2f m", _ELV);
        }

        double _RM;
        double _R = _STATION.gettotalrainin();

        if (_STATION.getRAINFALL_UNIT()==0)
            EXTRAS += String.format(Locale.US, "\nTotal main_rain:         %.2f in", _R);
        if (_STATION.getRAINFALL_UNIT()==1) {
            // The conversion is left to CHUTIL.IN2MM, and the result is printed with no decimals.
            _RM = CHUTIL.IN2MM(_R);

            EXTRAS += String.format(Locale.US, "\nTotal main_rain:         %.0f mm", _RM);
        }

        int _uv = _STATION.getuv();

        // UV is an integer reading; the "/ 11" is fixed text.
        EXTRAS += String.format(Locale.US, "\nUV Index:           %d / 11", _uv);

        // SHOW ON
        te_extrea.setText(EXTRAS);
    }

    // ==============================


    private class PrepareData extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute(Void result) {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread and passes its result through bmp, which onPostExecute reads
            // back on the UI thread after this returns.
            bmp = Generate_QRCode();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            img_result_qr.setImageBitmap(bmp);
        }
    }

    // Renders the station APIKEY as a black-on-white QR code bitmap
    private Bitmap Generate_QRCode() {
        // ZXing scales the code to fill the requested size, so the matrix is read over the full
        // 512 × 512 area and each pixel is set one at a time.
        final int imgsize = 512;

        QRCodeWriter writer = new QRCodeWriter();

        // RGB_565 has no alpha channel, which a black-and-white image does not need, and uses two
        // bytes per pixel.
        Bitmap bitmap1 = Bitmap.createBitmap(imgsize, imgsize, Bitmap.Config.RGB_565);

        try {
            BitMatrix bitMatrix = writer.encode(_STATION.getAPIKEY(), BarcodeFormat.QR_CODE, imgsize, imgsize);

            for (int x = 0; x < imgsize; x++) {
                for (int y = 0; y < imgsize; y++) {
                    if (bitMatrix.get(x, y))
                        bitmap1.setPixel(x, y, Color.BLACK);
                    else
                        bitmap1.setPixel(x, y, Color.WHITE);
                }
            }

        } catch (WriterException err) {
            // On an encoding failure, the bitmap is returned unpainted rather than as null, so the
            // ImageView still gets a bitmap.
            err.printStackTrace();
        }

        return bitmap1;
    }

    private void DELETE_STATION() {
        // Saves the shorter list at once rather than waiting for onPause. Then _START shows the
        // next station or, if the list is now empty, the welcome dialog.
        _STATIONS.remove(_POSITION);
        CHUTIL.CH_SAVE_STATIONS(MainActivity.this, _STATIONS);

        _START();
    }

    // ========================================= LAUNCH


	private void LAUNCH_About(){
		startActivity(new Intent(MainActivity.this, About.class));
	}
	private void LAUNCH_Share_Station() {
        // The shared text puts the APIKEY first, then a fixed heading and the station name.
        String body = _STATION.getAPIKEY() + "\n\n" + "AW-DASH sharing\n" + _STATION.getname() + "'s APIKEY";

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        sendIntent.setType("text/plain");
        // A chooser with no title lets the user pick any app that accepts plain text.
        startActivity(Intent.createChooser(sendIntent, null));
    }
    private void LAUNCH_ADDAPIKEY() {


        // Opens Addstat only while at most one station is stored, passing the current list as JSON
        // under the STATIONS extra. With more stations it only logs. overridePendingTransition(0,
        // 0) turns off the opening animation.
        if (!(_STATIONS.size() > 1)) {
            Log.d("LAUNCH_ADDAPIKEY", "HO MANY: " + _STATIONS.size());

            Intent _stat = new Intent(MainActivity.this, Addstat.class);
            _stat.putExtra("STATIONS", CH_Ambient_Weather.PRS_STATIONS_2_JSON(_STATIONS));
            startActivity(_stat);
            overridePendingTransition(0, 0);

        } else
            Log.d("LAUNCH_ADDAPIKEY", "Non dovrebbe succedere mai ma chissa. Troppe " + _STATIONS.size());


    }
	private void LAUNCH_DIA_DEL_STATION() {

        final Dialog dialog = new Dialog(MainActivity.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps cannot close it, so one of the two buttons must be pressed. OK
        // deletes before dismissing; Cancel only dismisses.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.station_dia_delstation);

        Button bu_OK = dialog.findViewById(R.id.bu_OK);
        bu_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DELETE_STATION();
                dialog.dismiss();
            }
        });

		Button bu_CANCEL = dialog.findViewById(R.id.bu_CANCEL);
		bu_CANCEL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

        dialog.show();

    }

    // ========================================= LAUNCH WEB

    private void WEB_(String URL) {
        // Hands the address to whichever app handles ACTION_VIEW for it, such as a browser.
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
        startActivity(launchBrowser);
    }

    public void zigi_send(View v) {
        // Picks the address by the tapped view's id. Two come from string resources and the rest
        // are fixed; an id not listed opens nothing.
        switch (v.getId()) {
            case R.id.noad:
                WEB_(getString(R.string.AW_URL_freemium));
                break;

            case R.id.blog:
                WEB_("http://weatherdash-blog.example");
                break;

            case R.id.disc:
                WEB_("https://discord.gg/exampleinvite");
                break;

            case R.id.cash:
                WEB_(getString(R.string.AW_URL_cashapp));
                break;

            case R.id.tele:
                WEB_("https://t.me/example_channel");
                break;

            default:
                break;
        }
    }


    // ======================================
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();


        // Check which radio button was clicked
        switch(view.getId()) {
            // The cases write the same codes UPDATE_RADIO reads back. The checked test ignores a
            // tap that leaves a button unchecked. Changes live only in _STATION until onPause
            // saves them.
            case R.id.radio_F:
                if (checked)
                    _STATION.setTEMPERATURE_UNIT(0);
                break;
            case R.id.radio_C:
                if (checked)
                    _STATION.setTEMPERATURE_UNIT(1);
                break;

            // =======================
            case R.id.inHg:
                if (checked)
                    _STATION.setBAROMETER_UNIT(0);
                break;
            case R.id.mmHg:
                if (checked)
                    _STATION.setBAROMETER_UNIT(1);
                break;

            case R.id.hPa:
                if (checked)
                    _STATION.setBAROMETER_UNIT(2);
                break;

            // =======================
            case R.id.radio_mph:
                if (checked)
                    _STATION.setWINDSPEED_UNIT(0);
                break;
            case R.id.radio_kmhr:
                if (checked)
                    _STATION.setWINDSPEED_UNIT(1);
                break;
            case R.id.radio_msec:
                if (checked)
                    _STATION.setWINDSPEED_UNIT(2);
                break;

            // =======================
            case R.id.inhr:
                if (checked)
                    _STATION.setRAINFALL_UNIT(0);
                break;
            case R.id.mmhr:
                if (checked)
                    _STATION.setRAINFALL_UNIT(1);
                break;

            // =======================
            case R.id.Wm2:
                if (checked)
                    _STATION.setSOLARRAD_UNIT(0);
                break;
            case R.id.lux:
                if (checked)
                    _STATION.setSOLARRAD_UNIT(1);
                break;

            // =======================
            case R.id.imperial:
                if (checked)
                    _STATION.setDISTANCE_UNIT(0);
                break;
            case R.id.metric:
                if (checked)
                    _STATION.setDISTANCE_UNIT(1);
                break;
        }

        // Only the readings text and the mock widget temperatures are redrawn; the name card and
        // QR code do not depend on units.
        UPDATE_EXTRAS();
    }
}
