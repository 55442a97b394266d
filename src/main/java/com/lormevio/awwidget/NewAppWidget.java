/*
 * Drives a home-screen widget that shows one saved weather station. On each update broadcast,
 * onUpdate loads the stored stations through CHUTIL and takes the first. If its last update is
 * recent, it redraws every widget from the saved values. Otherwise it fetches the station's device
 * data with Volley and then returns. On success, CH_Ambient_Weather parses the response into the
 * same chStation, updateAppWidget_01 draws it on every widget, and CHUTIL saves it back as the
 * only station passed. The refresh button on each widget sends the update broadcast again for that
 * widget's own id. QUERY_STATION and its helpers redraw a single widget in place, showing
 * placeholders, then either readings or an error text.
 */
package com.lormevio.awwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

// Implementation of App Widget functionality.
public class NewAppWidget extends AppWidgetProvider {

    /**
     * Intervals in milliseconds; both hold 0 until onUpdate assigns them at its start.
     */
    int _RATE_REFRESH;
    int _RATE_OBSOLETE;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // 300000 ms is 5 minutes and 900000 ms is 15 minutes; they are reassigned on every
        // onUpdate call instead of in field initializers.
        _RATE_REFRESH=300000;
        _RATE_OBSOLETE=900000;

        // aggiorno solo se i dati sono piu' vecchi di _RATE_REFRESH millisecondi
        long dm;
        chStation sta;
        // Only the first loaded station is used below, and size() is called directly on the
        // result, so the loader must return a list, possibly empty, never null.
        ArrayList<chStation> stats = CHUTIL.CH_LOAD_STATIONS(context);

        // With no saved station, nothing is requested and each widget gets the bare layout, so a
        // deleted station is no longer shown.
        if (stats.size()==0) {
            // A blank chStation only fills the parameter; updateAppWidget never reads it.
            sta = new chStation();
            for (int appWidgetId : appWidgetIds) {
                updateAppWidget(context, appWidgetManager, appWidgetId, sta);
            }
        } else {
            sta = stats.get(0);
            // Age of the saved reading. For example, with now 1,000,000 and LASTUPDATE 600,000, dm
            // is 400,000, which is greater than 300,000, so a fetch starts. A LASTUPDATE of 0
            // makes dm the whole epoch time and always forces a fetch.
            dm = System.currentTimeMillis()-sta.getLASTUPDATE();
            if (dm > _RATE_REFRESH) {
                Log.d("NewAppWidget", "UPDATES. STALE ENOUGH: "+dm + " "+System.currentTimeMillis()+" "+sta.getLASTUPDATE() );
                // The fetch is asynchronous, so onUpdate returns before any widget is redrawn. On
                // failure only a log line is written and the widgets keep what they showed.
                QUERY_STATION_01(context, appWidgetManager, appWidgetIds, sta);
            } else {
                Log.d("NewAppWidget", "NO UPDATES. TOO FRESH: "+dm );
                // dati ancora recenti: mostro le ultime condizioni salvate su tutti i widget
                for (int appWidgetId : appWidgetIds) {
                    updateAppWidget_01(context, appWidgetManager, appWidgetId, sta);
                }
            }
        }

    }

    /**
     * Pushes a fresh layout with only the refresh button wired and the texts emptied, as the
     * layout's own are, since a host may apply it to the view that it already shows.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId, chStation sta) {
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);

        // per passare l'array degli appWidgetId
        Intent intent = new Intent(context, NewAppWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // A one-element id array makes the broadcast run onUpdate for just this widget.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
        // The request code is the widget id, so each widget gets its own PendingIntent. With a
        // shared code, FLAG_UPDATE_CURRENT would overwrite the extras, and every button would
        // carry the last widget's id.
        views.setOnClickPendingIntent(R.id.im_refresh, PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        views.setTextViewText(R.id.appwidget_text_00, "");
        views.setTextViewText(R.id.appwidget_text_01, "");
        views.setTextViewText(R.id.appwidget_text_02, "");
        views.setTextViewText(R.id.appwidget_text_03, "");

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * Redraws one widget through the caller's RemoteViews. QUERY_START only fills placeholders
     * into views; nothing reaches the widget until the response or the error listener pushes
     * views.
     */
    private static void QUERY_STATION(Context context, chStation sta,
                                      RemoteViews views, int appWidgetId) {

        String APIKEY = sta.getAPIKEY();
        QUERY_START(views, sta);

        RequestQueue queue = Volley.newRequestQueue(context);
        String ENDPOINT="https://api.ambientweather.net/v1/devices?applicationKey=YOUR_APPLICATION_KEY&apiKey=";
        String URLA = ENDPOINT+APIKEY;
        // Volley delivers both callbacks on the main thread by default, so they can touch
        // RemoteViews and AppWidgetManager directly.
        StringRequest SQ = new StringRequest(Request.Method.GET, URLA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        QUERY_OK(context, APIKEY, response, views, sta, appWidgetId);
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)  {
                FEEDBACK_KO(error, context, views, appWidgetId);
            }
        });
        queue.add(SQ);


    }

    private static void QUERY_START(RemoteViews views, chStation cha){
        // The header and placeholder texts stay until QUERY_OK or FEEDBACK_KO replaces them.
        views.setTextViewText(R.id.appwidget_text_00, String.format(Locale.US,"%s, %s",cha.getname(),cha.getcoords_loca()));
        views.setTextViewText(R.id.appwidget_text_01,"--.--");
        views.setTextViewText(R.id.appwidget_text_02,"--.--");
        views.setTextViewText(R.id.appwidget_text_03,"UPDATING");
    }

    private static void QUERY_OK(Context context, String APIKEY, String response,
                                 RemoteViews views,
                                 chStation sta, int appWidgetId){
        Log.d("Addstat_Nocam", "OK"+response);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss yyyy/MM/dd",Locale.US);
        // Parsing fills sta in place, so the lines below read the fresh values from the same
        // object.
        CH_Ambient_Weather.PRS_RESPONSE_2_STATION(sta, response);
        views.setTextViewText(R.id.appwidget_text_00, sta.getname()+", "+sta.getcoords_loca());
        // Two decimals and always °F here, whereas updateAppWidget_01 rounds to whole degrees and
        // honours TEMPERATURE_UNIT. For example, 72.456 shows as 72.46 °F here and 72°F there.
        views.setTextViewText(R.id.appwidget_text_01, String.format(Locale.US,"%.2f \u00B0F", sta.gettempf()) );
        views.setTextViewText(R.id.appwidget_text_02, String.format(Locale.US,"%.2f \u00B0F", sta.gettempinf()) );
        // LASTUPDATE is a millisecond epoch long; SimpleDateFormat.format(Object) accepts a Number
        // and formats it as a date.
        views.setTextViewText(R.id.appwidget_text_03, "Last update: "+sdf.format(sta.getLASTUPDATE()));
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private static void FEEDBACK_KO(VolleyError error, Context context,
                                    RemoteViews views,
                                    int appWidgetId){
        Log.d("Addstat_Nocam","ERROR: "+error);
        // Each checked Volley error type gets a message; an error of none of these types leaves
        // errorMessage null, and that null is what gets set as the status text.
        String errorMessage = null;
        if (error instanceof NetworkError) {
            errorMessage = "Cannot connect to Internet...\nPlease check your connection!";
        } else if (error instanceof ServerError) {
            errorMessage = "The server could not be found.\nPlease try again after some time!!";
        } else if (error instanceof AuthFailureError) {
            errorMessage = "AUTHENTICATION FAILURE...\nPlease check the API-KEY";
        } else if (error instanceof ParseError) {
            errorMessage = "Parsing error! \nPlease try again after some time!!";
        } else if (error instanceof NoConnectionError) {
            errorMessage = "Cannot connect to Internet...\nPlease check your connection!";
        } else if (error instanceof TimeoutError) {
            errorMessage = "Connection TimeOut!\nPlease check your internet connection.";
        }
        Log.d("Addstat_Nocam","INCORRECT"+errorMessage);
        // Only the status line changes; the header and placeholders from QUERY_START stay on
        // screen.
        views.setTextViewText(R.id.appwidget_text_03, errorMessage);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Makes one request for all given widget ids. Success goes to QUERY_OK_01, which redraws and
     * saves; an error is only logged.
     */
    private static void QUERY_STATION_01(Context context,
                                         AppWidgetManager appWidgetManager,
                                         int[] appWidgetIds, chStation sta) {
        String APIKEY = sta.getAPIKEY();

        RequestQueue queue = Volley.newRequestQueue(context);
        String ENDPOINT="https://api.ambientweather.net/v1/devices?applicationKey=YOUR_APPLICATION_KEY&apiKey=";
        String URLA = ENDPOINT+APIKEY;
        StringRequest SQ = new StringRequest(Request.Method.GET, URLA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A new queue is built per call, and stopping it once its single request
                        // has answered ends that queue's dispatcher threads.
                        queue.stop();
                        QUERY_OK_01(context, appWidgetManager, appWidgetIds, response, sta);
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)  {
                queue.stop();
                Log.d("NewAppWidget","error "+error);
            }
        });
        queue.add(SQ);
    }

    private static void QUERY_OK_01(Context context,
                                    AppWidgetManager appWidgetManager, int[] appWidgetIds,
                                    String response, chStation sta) {
        Log.d("Addstat_Nocam", "OK"+response);
        // sta is mutated here, and the same object is then drawn on every widget and saved.
        CH_Ambient_Weather.PRS_RESPONSE_2_STATION(sta, response);

        for (int appWidgetId : appWidgetIds) {
            updateAppWidget_01(context, appWidgetManager, appWidgetId, sta);
        }
        // salvo le stazioni dopo l'aggiornamento
        ArrayList<chStation> stats = new ArrayList<chStation>();
        // Only this one station is passed to CH_SAVE_STATIONS; any other stations loaded in
        // onUpdate are not included.
        stats.add(sta);
        CHUTIL.CH_SAVE_STATIONS(context, stats);
    }

    /**
     * Builds the full widget from sta's stored fields with no network call: refresh and settings
     * buttons, the name, two temperatures, and a location-and-time line.
     */
    static void updateAppWidget_01(Context context, AppWidgetManager appWidgetManager,
                                   int appWidgetId, chStation sta) {
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);

        // per passare l'array degli appWidgetId
        Intent intent = new Intent(context, NewAppWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
        // Same per-widget request code as in updateAppWidget, so each refresh button carries its
        // own id.
        views.setOnClickPendingIntent(R.id.im_refresh, PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        // aggiungo intent per aprire l'app dall'icona impostazioni
        try {
            // apro MainActivity
            Intent intent_01 =new Intent(Intent.ACTION_MAIN);
            intent_01.addCategory(Intent.CATEGORY_LAUNCHER);
            Log.d("updateAppWidget_01", "lmeno risponde?");
            intent_01.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent_01.setComponent(new ComponentName(context.getPackageName(), MainActivity.class.getName()));
            // The launcher intent is the same for every widget, so request code 0 lets all widgets
            // share one PendingIntent.
            views.setOnClickPendingIntent(R.id.im_settings, PendingIntent.getActivity(context, 0, intent_01, 0));
            // This first push wires both buttons; the texts are set afterwards on the same views
            // and pushed again at the end, so each call updates the widget twice.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (ActivityNotFoundException e){
            Toast.makeText(context.getApplicationContext(),
                    "There was a problem loading the application: ",
                    Toast.LENGTH_SHORT).show();
        }

        // creo il timestamp
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa",Locale.US);


        views.setTextViewText(R.id.appwidget_text_00, sta.getname());
        // checking temperature
        if (sta.getTEMPERATURE_UNIT()==0) {
            // TEMPERATURE_UNIT 0 prints the stored Fahrenheit values, and any other value converts
            // them with CHUTIL.F2C. %.0f rounds half-up, so 72.5 shows as 73°F.
            views.setTextViewText(R.id.appwidget_text_01, String.format(Locale.US,"%.0f\u00B0F", sta.gettempf()) );
            views.setTextViewText(R.id.appwidget_text_02, String.format(Locale.US,"%.0f\u00B0F", sta.gettempinf()) );
        } else {
            views.setTextViewText(R.id.appwidget_text_01, String.format(Locale.US,"%.0f\u00B0C", CHUTIL.F2C(sta.gettempf())) );
            views.setTextViewText(R.id.appwidget_text_02, String.format(Locale.US,"%.0f\u00B0C", CHUTIL.F2C(sta.gettempinf())) );
        }
        // With hh:mm aa and Locale.US, a LASTUPDATE at 14:05 local time reads "02:05 PM"; no date
        // is shown.
        views.setTextViewText(R.id.appwidget_text_03, String.format(Locale.US," %s  |  %s", sta.getcoords_loca(),sdf.format(sta.getLASTUPDATE())));

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }



}
