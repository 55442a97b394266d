package com.lormevio.awwidget;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reads the Ambient Weather /v1/devices reply into a chStation, and turns the station list into
 * JSON text and back. A station's JSON holds every chStation field that has a getter and a setter,
 * under the name that follows "get" and "set".
 */
public class CH_Ambient_Weather {

    // the lastData readings, each kept by the chStation setter of its name
    private static final String[] READINGS = { "dateutc", "date", "tz", "tempf", "tempinf",
            "humidity", "humidityin", "baromrelin", "winddir", "windspeedmph", "windgustmph",
            "maxdailygust", "hourlyrainin", "dailyrainin", "weeklyrainin", "monthlyrainin",
            "yearlyrainin", "totalrainin", "uv", "solarradiation", "feelsLike", "dewPoint",
            "feelsLikein", "dewPointin", "lastRain" };

    /**
     * The reply is a JSON array of devices and the app keeps one station, the first device. What
     * the reply lacks stays as it was; LASTUPDATE becomes the time of parsing.
     */
    public static chStation PRS_RESPONSE_2_STATION(chStation sta, String response) {
        try {
            JSONObject device = new JSONArray(response).getJSONObject(0);
            if (device.has("macAddress")) sta.setMAC(device.getString("macAddress"));

            JSONObject info = device.optJSONObject("info");
            if (info != null) {
                if (info.has("name")) sta.setname(info.getString("name"));
                if (info.has("location")) sta.setinfoloca(info.getString("location"));
                JSONObject coords = info.optJSONObject("coords");
                if (coords != null) {
                    if (coords.has("location")) sta.setcoords_loca(coords.getString("location"));
                    if (coords.has("address")) sta.setcoords_address(coords.getString("address"));
                    if (coords.has("elevation")) sta.setcoords_elevation(coords.getDouble("elevation"));
                }
            }

            JSONObject lastData = device.optJSONObject("lastData");
            if (lastData != null) {
                for (String reading : READINGS) {
                    if (lastData.has(reading)) SET(sta, reading, lastData);
                }
            }
            sta.setLASTUPDATE(System.currentTimeMillis());
        } catch (JSONException e) {
            Log.d("CH_Ambient_Weather", "BAD REPLY: " + e);
        }
        return sta;
    }

    public static String PRS_STATIONS_2_JSON(ArrayList<chStation> stations) {
        JSONArray array = new JSONArray();
        try {
            for (chStation sta : stations) {
                JSONObject json = new JSONObject();
                for (Method get : chStation.class.getMethods()) {
                    if (!get.getName().startsWith("get") || get.getParameterTypes().length != 0)
                        continue;
                    String field = get.getName().substring(3);
                    try {
                        chStation.class.getMethod("set" + field, get.getReturnType());
                    } catch (NoSuchMethodException e) {
                        continue; // getClass
                    }
                    json.put(field, get.invoke(sta));
                }
                array.put(json);
            }
        } catch (JSONException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return array.toString();
    }

    public static ArrayList<chStation> PRS_JSON_2_STATIONS(String STATIONS) {
        ArrayList<chStation> stations = new ArrayList<chStation>();
        try {
            JSONArray array = new JSONArray(STATIONS);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                chStation sta = new chStation();
                Iterator<String> fields = json.keys();
                while (fields.hasNext())
                    SET(sta, fields.next(), json);
                stations.add(sta);
            }
        } catch (JSONException e) {
            Log.d("CH_Ambient_Weather", "BAD STATIONS: " + e);
        }
        return stations;
    }

    // Hands the JSON value to sta's setter of that name, read as the setter's type.
    private static void SET(chStation sta, String field, JSONObject json) throws JSONException {
        for (Method set : chStation.class.getMethods()) {
            if (!set.getName().equals("set" + field) || set.getParameterTypes().length != 1)
                continue;
            Class<?> type = set.getParameterTypes()[0];
            Object value = type == int.class ? json.getInt(field)
                    : type == long.class ? json.getLong(field)
                    : type == double.class ? json.getDouble(field)
                    : json.getString(field);
            try {
                set.invoke(sta, value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
