/*
 * Shows the last weather station from a station list passed as a JSON string under the "STATIONS"
 * extra, and on confirmation stores that list, refreshes the home-screen widgets and opens
 * MainActivity on that station. The onCreate steps depend on their order: _INIT_CH creates the
 * date formatter, _INIT_BUNDLE decodes the list and picks the station, and only then can
 * _UPDATE_INTERFACE fill the views. Cancel just closes the screen, so nothing is saved.
 */
package com.lormevio.awwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Addstat_Success extends AppCompatActivity {


    TextView    tv_temp;
    TextView    tv_desc_01; // elevation
    TextView    tv_desc_02; // station time
    TextView    tv_StationName;

    /**
     * Starts as an empty chStation and is replaced in _INIT_BUNDLE by the last entry of _STATIONS,
     * which is the station the screen displays.
     */
    chStation _CHS;
    ArrayList<chStation> _STATIONS;

    String      Name;

    Button      bu_ok;

    SimpleDateFormat    mdformat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addstat_success);
        _INIT_CH();
        _INIT_UI();
        _INIT_BUNDLE();
        _UPDATE_INTERFACE();

    }

    private void RETRIEVE_BUNDLE() {
        Bundle b = this.getIntent().getExtras();
        if(b != null){
            Name = (String) b.get("name");
        }
    }

    private void _INIT_CH() {
        _CHS = new chStation();
        // Gives 24-hour time first, then the date with slashes, used for the station time line.
        String patternTime = "HH:mm:ss yyyy/MM/dd";
        mdformat = new SimpleDateFormat(patternTime);
    }

    private void _INIT_UI(){
        tv_StationName = findViewById(R.id.tv_StationName);
        tv_temp = findViewById(R.id.tv_temp);
        tv_desc_01 = findViewById(R.id.tv_desc_01);
        tv_desc_02 = findViewById(R.id.tv_desc_02);
        _INIT_UI_BUTTONS();
    };

    private void _INIT_UI_BUTTONS() {
        Button bOK = findViewById(R.id.bu_OK);
        bOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _OK_BUTTON();
            }
        });

        Button bCancel = findViewById(R.id.bu_cancel);
        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _CANCEL_BUTTON();
            }
        });
    }

    private void _OK_BUTTON() {
        // Saving runs before navigation, so the widget broadcast and MainActivity see the stored
        // list.
        SAVE_STATIONS(); ACTIVITY_HELLOWORLD();
    }

    private void _CANCEL_BUTTON() {
       finish();
    }

    private void _INIT_BUNDLE() {
        String STATIONS;    // all stations in one string

        Bundle b = this.getIntent().getExtras();
        if(b != null){
            STATIONS = (String) b.get("STATIONS");
            _STATIONS = CH_Ambient_Weather.PRS_JSON_2_STATIONS(STATIONS);
            // size()-1 picks the last station; with three decoded stations this is index 2.
            _CHS = _STATIONS.get(_STATIONS.size()-1);
            Log.d("RETREIEVE BUNDLE", "HOWMANY STATION AND POISTION:  " + _STATIONS.size() + " " );

        } else {
            Log.d("RETREIEVE BUNDLE", "SOMETHING WRONG: "   );
        }
        _STATIONS.set(_STATIONS.size()-1, _CHS);
    };

    private void SAVE_STATIONS() {
        CHUTIL.CH_SAVE_STATIONS(this, _STATIONS);
        UPDATE_WIDGET();
    }

    private void UPDATE_WIDGET() {
        Intent intent = new Intent(this, NewAppWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Collects the ids of every placed NewAppWidget instance so the single broadcast asks all
        // of them to refresh.
        int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), NewAppWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }

    private void _UPDATE_INTERFACE() {

        // station name + location
        String s = _CHS.getname() + "\n" + _CHS.getcoords_loca();
        tv_StationName.setText(s);

        // elevation
        double    d = _CHS.getcoords_elevation();
        // Locale.US keeps a dot as decimal separator; 123.456 becomes "Elevation: 123.46".
        s = String.format(Locale.US, "Elevation: %.2f", d );
        tv_desc_01.setText( s );

        // temp.f
        double _tf = _CHS.gettempf();
        // One decimal, so 72.46 is shown as "72.5" before the °F suffix is appended.
        s = String.format(Locale.US, "%.1f", _tf);
        tv_temp.setText(s );
        tv_temp.append(
                CHUTIL.SUPER_STRING_BIG("°F")
        );

        // station time
        s = "Station time: " + mdformat.format(_CHS.getdateutc()) + "\n";
        s += "STATION MAC: " + _CHS.getMAC();
        tv_desc_02.setText( s );
    }

    private void ACTIVITY_HELLOWORLD() {
        Intent intent = new Intent(getApplicationContext(),MainActivity.class);
        intent.putExtra("STATIONS", CH_Ambient_Weather.PRS_STATIONS_2_JSON(_STATIONS));
        // Same index as the station shown here, so MainActivity opens on it.
        intent.putExtra("POSITION", _STATIONS.size()-1);
        // If MainActivity is already in the back stack, activities above it are closed rather than
        // stacking a new copy on top of this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        };

}
