/*
 * Lets the user type or paste an API key, checks it against the Ambient Weather devices endpoint,
 * and on success passes the grown station list to Addstat_Success. onCreate wires the views, reads
 * the station list from the intent and creates an empty station. The OK button, the Enter key and
 * the keyboard's Done action all call SENDING. SENDING blocks repeat sends and starts
 * QUERY_STATION, whose callbacks go to RESPONSE_OK or FEEDBACK_KO. The text colour and the status
 * line show each stage, and onResume puts the prompt back.
 */
package com.lormevio.awwidget;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

public class Addstat_Nocam extends AppCompatActivity {
/**
 * The text colour shows state: black while editing, yellow while checking, green when found and
 * red on error.
 */
EditText te_APIKEY;

TextView tv_APIKEY;
/**
 * Status line that shows the prompt, the checking state, the found message or the error message.
 */
TextView tv_debu;
TextView tv_EXTRA;

Button bu_ok;

chStation _CHS;
/**
 * Set only from intent extras in _INIT_BUNDLE.
 */
ArrayList<chStation> _STATIONS;





    private void _INIT_CH(){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addstat_nocam_activity);
        _INIT_CH();
        _INIT_UI();
        _INIT_BUNDLE();
        // Runs after _INIT_BUNDLE, so every visit starts with an empty station whatever list was
        // passed in.
        _CHS = new chStation();
    }



    @Override
    protected void onResume() {

        super.onResume();
        // Each time the screen returns to the foreground, the prompt replaces any earlier found or
        // error message.
        _UI_DEFAULT();


    }
    private void _INIT_UI(){

        te_APIKEY = findViewById( R.id.te_APIKEY);
        tv_APIKEY = findViewById( R.id.tv_APIKEY);
        // Turning off horizontal scrolling with four lines lets a long key wrap so it can be seen
        // whole.
        te_APIKEY .setHorizontallyScrolling(false);
        te_APIKEY.setLines(4);
        tv_debu = findViewById(R.id.tv_debu);
        tv_EXTRA = findViewById(R.id.tv_EXTRA);
        _INIT_UI_BUTTONS();
        _INIT_UI_TEXTEDIT();
    }

    private void _INIT_UI_BUTTONS(){

        bu_ok = findViewById( R.id.bu_ok);

        bu_ok .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SENDING();
            }
        });

    }

    private void _INIT_UI_TEXTEDIT(){
        findViewById( R.id.imbBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        te_APIKEY.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the last result's colour and message, so old feedback never sits
                // beside a changed key.
                te_APIKEY.setTextColor(Color.BLACK);
                tv_debu.setText("Type or paste a valid Ambient Weather API Key");

                // Pasting a 64-character key shows "64/64". Deleting the last character skips this
                // branch, so the counter keeps showing "1/64".
                if (s.length() != 0) {
                    tv_APIKEY.setText(s.length() + "/64");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        te_APIKEY .setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key-down on "enter" sends; key-down on d-pad center is consumed
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            return true;
                        case KeyEvent.KEYCODE_ENTER:

                            SENDING();
                            Log.d("PREMUTOKEYBARD", "ENTE");
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        te_APIKEY.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Other editor actions return false and keep their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SENDING();
                    Log.d("PREMUTOKEYBARACTION", "ENTE");
                    handled = true;
                }
                return handled;
            }
        });

    }

    private void _UI_DEFAULT(){
        tv_debu.setText("Type or paste a valid Ambient Weather API Key");
    }

    private void _INIT_BUNDLE(){
        // Passing data from Intent
        Bundle extras =getIntent().getExtras();
    if (extras != null) {
        String STRING_STATIONS = (String) extras.get("STATIONS");
        _STATIONS = CH_Ambient_Weather.PRS_JSON_2_STATIONS(STRING_STATIONS);
            Log.d("RETREIEVE BUNDLE", "HOWMANY STATION AND POISTION:  " + _STATIONS.size() + " ");
        }
    else {
            Log.d("RETREIEVE BUNDLE", "SOMETHING WRONG: ");
        }
    }

    /**
     * bu_ok is disabled while a request is in flight, and Enter and Done send nothing until
     * RESPONSE_OK or FEEDBACK_KO re-enables it.
     */
    private void SENDING(){
        if (!bu_ok.isEnabled())
            return;
        hideSoftKeyboard();
        // The text is used as typed, with no trimming, so stray spaces or newlines reach the URL
        // percent-encoded.
        _CHS.setAPIKEY(te_APIKEY.getText().toString());
     bu_ok.setEnabled(false);
     te_APIKEY.setTextColor(Color.YELLOW);
     tv_debu.setText("CHECKING");
        Log.d("Addstat_Nocam", "SENDING " );
        QUERY_STATION(_CHS.getAPIKEY());
    }

    private void QUERY_STATION(String APIKEY){
        Log.d("Addstat_Nocam", "APIKEY set");
        RequestQueue queue = Volley.newRequestQueue(this);
        String URL = "https://api.ambientweather.net/v1/devices?applicationKey=YOUR_AMBIENT_WEATHER_APPLICATION_KEY&apiKey=" + Uri.encode(APIKEY);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Each send makes its own queue, and stopping it here ends that queue once
                        // the single request has answered.
                        queue.stop();
                        RESPONSE_OK(APIKEY, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Addstat_Nocam", "ERROR: " + error);
                queue.stop();
                FEEDBACK_KO(error);
            }
        });
        queue.add(stringRequest);
    }

    /**
     * The typed key reaches preferences only after the server answers. The value saved is APIKEY,
     * the key the server accepted, even if the field was edited during the request.
     */
    private void RESPONSE_OK(String APIKEY, String response){
        // The first parse fills _CHS in place; the later one runs after the key and timestamp are
        // set, and its return value becomes the _CHS that ACTIVITY_SUCCESS appends.
        CH_Ambient_Weather.PRS_RESPONSE_2_STATION (_CHS , response);
        _CHS.setTEMPERATURE_UNIT( 0);
        _CHS.readable();
        // Re-enabling here lets SENDING work again, matching the failure path.
        bu_ok.setEnabled(true);
        te_APIKEY.setTextColor(Color.GREEN);
        tv_debu.setText("STATION FOUND");


        Log.d("Addstat_Nocam", "OK" + response);
        CHUTIL.SAVE_PREFS(this,  APIKEY);
        _CHS.setAPIKEY(APIKEY);
        _CHS.setLASTUPDATE(System.currentTimeMillis());
        _CHS = CH_Ambient_Weather.PRS_RESPONSE_2_STATION (_CHS , response);
        Log.d("Addstat_Nocam", "APIKEY set");
        _CHS.readable();
             ACTIVITY_SUCCESS();
            }

    private void FEEDBACK_KO(VolleyError error){
        // The button is re-enabled first, so the user can correct the key and send again.
        bu_ok.setEnabled(true);
        te_APIKEY.setTextColor(Color.RED);
        String message = null;
        // Branches are tested in order and the first match wins; Volley's NoConnectionError
        // extends NetworkError, so it gets the first branch's message.
        if (error instanceof NetworkError) {
            message = "Cannot connect to Internet...\nPlease check your connection!";
        } else if (error instanceof ServerError) {
            message = "The server could not be found.\nPlease try again after some time!!";
        } else if (error instanceof AuthFailureError) {
            message = "AUTHENTICATION FAILURE...\nPlease check the API-KEY";
        } else if (error instanceof ParseError) {
            message = "Parsing error! \nPlease try again after some time!!";
        } else if (error instanceof NoConnectionError) {
            message = "Cannot connect to Internet...\nPlease check your connection!";
        } else if (error instanceof TimeoutError) {
            message = "Connection TimeOut!\nPlease check your internet connection.";
        }
        tv_debu.setText("ERROR: " + message);
        Log.d("Addstat_Nocam", "INCORRECT" + message);

    }

    private void hideSoftKeyboard() {
        // With no focused view there is no window token, so the soft keyboard is not hidden.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

/**
 * Adds the station, saves the whole list, then builds fresh settings from the station and saves
 * them, so both stores describe the same station.
 */
private void SAVE_STATIONS(){
    Log.d("ADD_NOCAMERA GO SAVE", "SADD "+ _STATIONS.size() + " STATIONS"    );
    _STATIONS.add(_CHS);
    CHUTIL.CH_SAVE_STATIONS(this, _STATIONS);

    CH_SETTINGS _CH_SETTINGS = new CH_SETTINGS();
    _CH_SETTINGS.setAPIKEY(_CHS.getAPIKEY());
    _CH_SETTINGS.setMAC(_CHS.getMAC());
    _CH_SETTINGS.setNAME(_CHS.getname());
    _CH_SETTINGS.setLOCATION(_CHS.getcoords_loca());
    CHUTIL.CH_SAVE_PREFS(this, _CH_SETTINGS);

}

    /**
     * finish() takes this screen off the stack, so pressing back from the success screen skips it;
     * overridePendingTransition(0, 0) turns off the animation.
     */
    private void ACTIVITY_SUCCESS(){
        _STATIONS.add(_CHS);
        Intent i= new Intent(this, Addstat_Success.class);
        String JSONARRAY_STATIONS = CH_Ambient_Weather.PRS_STATIONS_2_JSON(_STATIONS);
        i.putExtra("STATIONS", JSONARRAY_STATIONS);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }
}
