/*
 * Adds a weather station by taking an API key from a scanned QR code, checking it against the
 * Ambient Weather devices endpoint, and passing the grown station list on. onCreate loads the
 * stored key, settings and station list; if the intent has extras, _INIT_BUNDLE then replaces the
 * list with the one passed in. The scan button first checks camera permission, so scanning starts
 * either at once or later from onRequestPermissionsResult. The scan result comes back through
 * onActivityResult into QUERY_STATION. A good answer fills _CHS, and ACTIVITY_SUCCESS adds it to
 * the list, sends the list as JSON to Addstat_Success and finishes; the keyboard button instead
 * sends the current list to Addstat_Nocam.
 */
package com.lormevio.awwidget;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

public class Addstat extends AppCompatActivity
         {
    String _APIKEY;

    TextView te_APIKEY;
    /**
     * ACTIVITY_SUCCESS appends to and serializes this list; it is loaded from storage first and
     * replaced by the intent's copy when extras exist.
     */
    ArrayList <chStation> _STATIONS;
    CH_SETTINGS _CH_SETTINGS ;
    /**
     * The station being built, created empty in _INIT_STATUS on each onCreate and filled by the
     * response parser.
     */
    chStation _CHS;

    TextView tv_STATION;
    Button bu_qrcode;

    /**
     * onRequestPermissionsResult matches this code to tell the camera request apart from any other
     * request.
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addstat);
        _APIKEY = CHUTIL.LOAD_PREFS(this);
        // These loads run before _INIT_BUNDLE, so a station list passed in the intent overrides
        // the stored one.
        _CH_SETTINGS = CHUTIL.CH_LOAD_PREFS(this);
        _STATIONS = CHUTIL.CH_LOAD_STATIONS(this);
        _INIT_UI();
        _INIT_UI_BUTTONS();
        _INIT_STATUS();
        _INIT_BUNDLE();
    }

    private void _INIT_UI(){
        te_APIKEY = findViewById( R.id.te_APIKEY);
        bu_qrcode = findViewById(R.id.bu_qrcode);
    }

    private void _INIT_STATUS(){
        _CHS = new chStation();
    }

    private void _INIT_UI_BUTTONS(){
        findViewById( R.id.imbBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById( R.id.bu_GO).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WEB_QRCODE();
            }
        });

        findViewById( R.id.bu_keyboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ACTIVITY_ADDAPIKEY_NoCamera();
            }
        });

        bu_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _QRCODE();
            }
        });
    }

    private void _INIT_BUNDLE(){
        // Passing data from Intent
        Bundle extras =getIntent().getExtras();
        if (extras != null) {
            // Reads the list under the same STATIONS key that this file's own launchers use when
            // they forward it as JSON.
            String STRING_STATIONS = (String) extras.get("STATIONS");
            _STATIONS = CH_Ambient_Weather.PRS_JSON_2_STATIONS(STRING_STATIONS);
            Log.d("RETREIEVE BUNDLE", "HOWMANY STATION AND POISTION:  " + _STATIONS.size() + " ");
        }
        else {
            Log.d("RETREIEVE BUNDLE", "SOMETHING WRONG: ");
        }
    }

    public void RESET_APP(){
        CHUTIL.CH_CLEAR_PREFS(this);
    }

             /**
              * When permission is missing this only requests it and returns, and the scan starts
              * later from onRequestPermissionsResult if the user grants it.
              */
             private void _QRCODE() {
                 if (ContextCompat.checkSelfPermission( this,
                         Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                     ActivityCompat.requestPermissions( this,
                             new String[]{ Manifest.permission.CAMERA },
                             MY_PERMISSIONS_REQUEST_CAMERA);
                 }
                 else {
                     _QRCODE_SCAN();
                 }
             }

             @Override
             public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                 super.onRequestPermissionsResult(requestCode, permissions, grantResults);

                 // Only the camera code is handled here, and other request codes fall through with
                 // nothing done.
                 switch (requestCode) {
                     case MY_PERMISSIONS_REQUEST_CAMERA:
                         // If request is cancelled, the result arrays are empty.
                         if (grantResults.length > 0
                                 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                             _QRCODE_SCAN();
                         }
                         else{
                             Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                             Log.d("QRCODE", "RIFIUTATO");
                             bu_qrcode.setText("SCAN THE QRCODE");
                             bu_qrcode.setBackgroundResource(R.drawable.rounded_shape);
                         }
                 }
             }

             /**
              * Turns the button green with an opening message, which onActivityResult always
              * reverts. The scanner is limited to QR formats, uses camera 0, locks orientation,
              * and sends its result back through onActivityResult.
              */
             private void _QRCODE_SCAN(){
                 // OK CAMERA PERMISSION MADE IT THEN SUCCESS
                 bu_qrcode.setText("OPENING THE CAM");
                 bu_qrcode.setBackgroundResource(R.drawable.rounded_shape_green);

                 Log.d("QRCODE", "OK PERMISSION");
                 final IntentIntegrator integrator = new IntentIntegrator(this);
                 integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                 integrator.setPrompt("Scan Ambient Weather.net API KEY code");
                 integrator.setCameraId(0);
                 integrator.setOrientationLocked(true);
                 integrator.initiateScan();
             }

         @Override
         protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
             Log.d("QRCODE", "Is This ever get called?");
             // The button is reset before parsing, so it goes back to its default look whatever
             // the result was, including results from unrelated requests.
             bu_qrcode.setText("SCAN THE QRCODE");
             bu_qrcode.setBackgroundResource(R.drawable.rounded_shape);

             // parseActivityResult returns null for request codes the scanner did not start, and
             // those go on to the superclass.
             IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
             if (result != null) {
                 // Null contents means the user left the scanner without reading a code.
                 if (result.getContents() == null) {
                     Log.d("QRCODE", "CANCELLED");
                     Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
                 } else {
                     Log.d("QRCODE", "result.getContents() received");
                     QUERY_STATION(result.getContents());
                 }
             } else {
                 Log.d("QRCODE", "Nulla");
                 super.onActivityResult(requestCode, resultCode, data);
             }
         }




    /**
     * A new Volley queue is created on every call and stopped when it answers. The key is
     * URL-encoded so characters such as '&' or '+' in the scanned text cannot break the query
     * string. Volley delivers both callbacks on the main thread, so they may update views.
     */
    private void QUERY_STATION(String APIKEY){
        Log.d("pl", "ok");
        RequestQueue queue = Volley.newRequestQueue(this);
        String URL = "https://api.ambientweather.net/v1/devices?applicationKey=YOUR_AMBIENT_WEATHER_APPLICATION_KEY&apiKey=" + Uri.encode(APIKEY);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        RESPONSE_OK(APIKEY, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                QUERY_KO(error);
            }
        });
        queue.add(stringRequest);
    }

    /**
     * The parser fills _CHS in place. The temperature unit, key and timestamp are set after
     * parsing, so they replace anything the parser wrote to those fields before the station is
     * added and handed on.
     */
    private void RESPONSE_OK(String APIKEY, String response){
        CH_Ambient_Weather.PRS_RESPONSE_2_STATION (_CHS , response);
        _CHS.setTEMPERATURE_UNIT( 0);
        _CHS.setAPIKEY(APIKEY);
        _CHS.setLASTUPDATE(System.currentTimeMillis());
        te_APIKEY.setTextColor(Color.GREEN);
        Log.d("Addstat_Nocam", "APIKEY set");
        ACTIVITY_SUCCESS();
    }

    /**
     * The user sees only the not-found dialog, and the error's details go to the log alone.
     */
    private void QUERY_KO(VolleyError error){

        DIALOG_NOTFOUND();


        Log.d("Addstat", "QUERY_KO: " + error.toString());
    }

    private void DIALOG_NOTFOUND(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE);
        // Because the dialog cannot be cancelled, back presses and taps outside it do nothing, and
        // only the OK button closes it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.addstat_dia_notfound);

        final Button wbu_OK = dialog.findViewById( R.id.bu_OK);
        wbu_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Unlike RESPONSE_OK, this sets the key and timestamp before parsing and keeps the parser's
     * return value as _CHS before taking the same success path.
     */
    private void PROCESS_ANSW(String APIKEY, String response){
           _CHS.setAPIKEY(APIKEY);
        _CHS.setLASTUPDATE(System.currentTimeMillis());
        _CHS = CH_Ambient_Weather.PRS_RESPONSE_2_STATION (_CHS , response);
        ACTIVITY_SUCCESS();
        Log.d("PROCESS_ANSW MSTAS", "_CHS: " + _CHS.getname());
    }


    /**
     * Sets the key both before and after parsing, so the accepted key survives whatever the parser
     * writes. It then copies key, MAC, name and location into the settings and saves them. The log
     * lines after finish() still run, because finish only schedules the activity's end.
     */
    private void PROCESS_ANSWER(String APIKEY, String response){
        _CHS.setAPIKEY(APIKEY);
        _CHS = CH_Ambient_Weather.PRS_RESPONSE_2_STATION (_CHS , response);
        _CHS.setAPIKEY(APIKEY);
        _CH_SETTINGS.setAPIKEY(_CHS.getAPIKEY());
        _CH_SETTINGS.setMAC(_CHS.getMAC());
        _CH_SETTINGS.setNAME(_CHS.getname());
        _CH_SETTINGS.setLOCATION(_CHS.getinfoloca());
        CHUTIL.CH_SAVE_PREFS(this, _CH_SETTINGS);


        Log.d("PROCESS_ANSWER ADDSCAN", "_CH_SETTINGS: " + _CH_SETTINGS.getNAME());

        Toast.makeText(this, "FOUND: " + _CH_SETTINGS.getNAME(), Toast.LENGTH_LONG).show();

        finish();

        Log.d("ADDPIKEY RETURN", "_CHS: " + _CHS.getname());
        Log.d("ADDPIKEY", "WDF:  _CH_SETTINGS NAME: " + _CH_SETTINGS.getNAME());
        Log.d("ADDPIKEY", "WDF:  _CH_SETTINGS LOCATION: " + _CH_SETTINGS.getLOCATION());
        Log.d("ADDPIKEY", "WDF:  _CH_SETTINGS MAC: " + _CH_SETTINGS.getMAC());

    }

    /* QRCODE */

    private void WEB_QRCODE(){
    // Opens the page named by a string resource in whatever app handles its URI.
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( getString( R.string.AWDASH_qrcodeURL))));
    }

    /**
     * This screen is not finished, so pressing back on the keyboard screen returns here.
     */
    private void ACTIVITY_ADDAPIKEY_NoCamera(){
        Intent i= new Intent(this, Addstat_Nocam.class);
        // passing the JSON to get the current stations
        String JSONARRAY_STATIONS = CH_Ambient_Weather.PRS_STATIONS_2_JSON(_STATIONS);
        i.putExtra("STATIONS", JSONARRAY_STATIONS);
        startActivity(i);
        overridePendingTransition(0, 0);
    }

     /**
      * finish() removes this screen, so pressing back from the success screen does not return to
      * it; overridePendingTransition(0, 0) turns off the switch animation.
      */
     private void ACTIVITY_SUCCESS(){
         _STATIONS.add(_CHS);
         Intent i= new Intent(this, Addstat_Success.class);
         // passing the JSON to get the current stations
         String JSONARRAY_STATIONS = CH_Ambient_Weather.PRS_STATIONS_2_JSON(_STATIONS);
         i.putExtra("STATIONS", JSONARRAY_STATIONS);
         startActivity(i);
         overridePendingTransition(0, 0);
         finish();
     }

}
