/*
 * Holds one weather station's settings and latest readings as a plain mutable bean with getters
 * and setters. NewAppWidget has CH_Ambient_Weather.PRS_RESPONSE_2_STATION parse a response into
 * it. It then reads the name, location, temperatures, TEMPERATURE_UNIT and LASTUPDATE, and hands
 * the object to CHUTIL for saving. zeroIt clears the readings, MAC, ERROR and LASTUPDATE, but
 * keeps the key, the unit and theme settings, and the name and location fields. readable writes
 * every field to the debug log, masking the key.
 */
package com.lormevio.awwidget;

import android.util.Log;

/**
 * No constructor is declared, so a new instance has null strings, zero numbers and
 * TEMPERATURE_UNIT 0. NewAppWidget uses such a blank instance when no station is saved.
 */
public class chStation {

    // settings
    private String  APIKEY;
    private String MAC;
    private int THEME;
    /**
     * 0, the default, makes updateAppWidget_01 show °F; any other value makes it show °C.
     */
    private int TEMPERATURE_UNIT=0;
    /**
     * Plain int codes; their setters take any value without a range check.
     */
    private int BAROMETER_UNIT;
    private int WINDSPEED_UNIT;
    private int RAINFALL_UNIT;
    private int SOLARRAD_UNIT;
    private int DISTANCE_UNIT;
    /**
     * Null on a fresh instance; zeroIt sets it to an empty string, not null.
     */
    private String ERROR;

    /**
     * Epoch time in milliseconds. onUpdate subtracts it from System.currentTimeMillis() to decide
     * whether to fetch, and the widget formats it as a clock time. A value of 0, the default and
     * what zeroIt sets, makes the station look stale on the next update.
     */
    long LASTUPDATE;

    public long getLASTUPDATE() {
        return LASTUPDATE;
    }
    public void setLASTUPDATE(long v) {
        this.LASTUPDATE=v;
    }

    public String getERROR() {
        return ERROR;
    }
    public void setERROR(String v) {
        this.ERROR=v;
    }

    public int getTEMPERATURE_UNIT() {
        return TEMPERATURE_UNIT;
    }
    public void setTEMPERATURE_UNIT(int v) {
        this.TEMPERATURE_UNIT=v;
    }
    public int getBAROMETER_UNIT() {
        return BAROMETER_UNIT;
    }
    public void setBAROMETER_UNIT(int v) {
        this.BAROMETER_UNIT=v;
    }
    public int getWINDSPEED_UNIT() {
        return WINDSPEED_UNIT;
    }
    public void setWINDSPEED_UNIT(int v) {
        this.WINDSPEED_UNIT=v;
    }
    public int getRAINFALL_UNIT() {
        return RAINFALL_UNIT;
    }
    public void setRAINFALL_UNIT(int v) {
        this.RAINFALL_UNIT=v;
    }
    public int getSOLARRAD_UNIT() {
        return SOLARRAD_UNIT;
    }
    public void setSOLARRAD_UNIT(int v) {
        this.SOLARRAD_UNIT=v;
    }

    public int getDISTANCE_UNIT() {
        return DISTANCE_UNIT;
    }
    public void setDISTANCE_UNIT(int v) {
        this.DISTANCE_UNIT=v;
    }

    /**
     * Separate from LASTUPDATE; NewAppWidget's staleness check reads only LASTUPDATE.
     */
    long dateutc;
    public long getdateutc() {
        return dateutc;
    }
    public void setdateutc(long v) {
        this.dateutc=v;
    }

    // chiave per lo stato del tema
    public int gettheme() {
        return THEME;
    }
    public void settheme(int v) {
        this.THEME=v;
    }

    /**
     * Returned as stored. NewAppWidget appends it directly to the request query, and readable
     * never prints it.
     */
    public String getAPIKEY() {
        return APIKEY;
    }
    public void setAPIKEY(String apikey) {
        this.APIKEY=apikey;
    }

    public String getMAC() {
        return MAC;
    }
    public void setMAC(String v) {
        this.MAC=v;
    }

    // valori nested delle credenziali AW
    int winddir;
    public int getwinddir() {
        return winddir;
    }
    public void setwinddir(int v) {
        this.winddir=v;
    }
    /**
     * The wind fields are package-private, so classes in this package can also reach them without
     * the accessors.
     */
    double windspeedmph;
    public double getwindspeedmph() {
        return windspeedmph;
    }
    public void setwindspeedmph(double v) {
        this.windspeedmph=v;
    }
    double windgustmph;
    public double getwindgustmph() {
        return windgustmph;
    }
    public void setwindgustmph(double v) {
        this.windgustmph=v;
    }
    double maxdailygust;
    public double getmaxdailygust() {
        return maxdailygust;
    }
    public void setmaxdailygust(double d) {
        this.maxdailygust = d;
    }
    /**
     * NewAppWidget treats this as Fahrenheit: it prints it with °F or passes it to CHUTIL.F2C.
     */
    private double tempf;
    public double gettempf() {
        return this.tempf;
    }
    public void settempf(double d) {
        this.tempf = d;
    }
    private int humidity;
    public int gethumidity() {
        return this.humidity;
    }
    public void sethumidity(int x) {
        this.humidity = x;
    }
    /**
     * All six rain values are reset to 0 by zeroIt.
     */
    private double hourlyrainin;
    public double gethourlyrainin() {
        return this.hourlyrainin;
    }
    public void sethourlyrainin(double d) {
        this.hourlyrainin = d;
    }
    private double dailyrainin;
    public double getdailyrainin() {
        return this.dailyrainin;
    }
    public void setdailyrainin(double d) {
        this.dailyrainin = d;
    }
    private double weeklyrainin;
    public double getweeklyrainin() {
        return this.weeklyrainin;
    }
    public void setweeklyrainin(double d) {
        this.weeklyrainin = d;
    }
    private double monthlyrainin;
    public double getmonthlyrainin() {
        return this.monthlyrainin;
    }
    public void setmonthlyrainin(double d) {
        this.monthlyrainin = d;
    }
    private double yearlyrainin;
    public double getyearlyrainin() {
        return this.yearlyrainin;
    }
    public void setyearlyrainin(double d) {
        this.yearlyrainin = d;
    }
    private double totalrainin;
    public double gettotalrainin() {
        return this.totalrainin;
    }
    public void settotalrainin(double d) {
        this.totalrainin = d;
    }

    /**
     * Shown as the second temperature, with the same °F or converted °C handling as tempf.
     */
    private double tempinf;
    public double gettempinf() {
        return this.tempinf;
    }
    public void settempinf(double d) {
        this.tempinf = d;
    }
    private int humidityin;
    public int gethumidityin() {
        return this.humidityin;
    }
    public void sethumidityin(int x) {
        this.humidityin = x;
    }
    private double baromrelin;
    public double getbaromrelin() {
        return this.baromrelin;
    }
    public void setbaromrelin(double d) {
        this.baromrelin = d;
    }
    private int uv;
    public int getuv() {
        return this.uv;
    }
    public void setuv(int x) {
        this.uv = x;
    }
    private double solarradiation;
    public double getsolarradiation() {
        return this.solarradiation;
    }
    public void setsolarradiation(double d) {
        this.solarradiation = d;
    }

    private double feelsLike;
    public double getfeelsLike() {
        return this.feelsLike;
    }
    public void setfeelsLike(double d) {
        this.feelsLike = d;
    }
    private double dewPoint;
    public double getdewPoint() {
        return this.dewPoint;
    }
    public void setdewPoint(double d) {
        this.dewPoint = d;
    }
    private double feelsLikein;
    public double getfeelsLikein() {
        return this.feelsLikein;
    }
    public void setfeelsLikein(double d) {
        this.feelsLikein = d;
    }
    private double dewPointin;
    public double getdewPointin() {
        return this.dewPointin;
    }
    public void setdewPointin(double d) {
        this.dewPointin = d;
    }
    /**
     * Null on a fresh instance; zeroIt, like for tz and date, sets it to an empty string.
     */
    private String lastRain;
    public String getlastRain() {
        return this.lastRain;
    }
    public void setlastRain(String s) {
        this.lastRain = s;
    }

    private String tz;
    public String gettz() {
        return this.tz;
    }
    public void settz(String s) {
        this.tz = s;
    }
    private String date;
    public String getdate() {
        return this.date;
    }
    public void setdate(String s) {
        this.date = s;
    }

    /**
     * Neither zeroIt nor readable touches this field, so it keeps its value across a reset.
     */
    private double ch_feelsLike_indoor;
    public double getch_feelsLike_indoor() {
        return this.ch_feelsLike_indoor;
    }
    public void setch_feelsLike_indoor(double d) {
        this.ch_feelsLike_indoor = d;
    }

    private String info_loca;
    public String getinfoloca() {
        return this.info_loca;
    }
    public void setinfoloca(String s) {
        this.info_loca = s;
    }
    private String info_name;
    /**
     * Shown as the widget header. On a fresh instance it is null, and both concatenation and
     * String.format print a null as the text "null".
     */
    public String getname() { return this.info_name; }
    public void setname(String s) {
        this.info_name = s;
    }

    /**
     * Shown after the name by QUERY_START and QUERY_OK, and at the start of the status line by
     * updateAppWidget_01.
     */
    private String coords_loca;
    public String getcoords_loca() {
        return this.coords_loca;
    }
    public void setcoords_loca(String s) {
        this.coords_loca = s;
    }
    private String coords_address;
    public String getcoords_address() {
        return this.coords_address;
    }
    public void setcoords_address(String s) {
        this.coords_address = s;
    }
    /**
     * Logged by readable but not reset by zeroIt, as with the other coords and info fields.
     */
    private double coords_elevation;
    public double getcoords_elevation() {
        return this.coords_elevation;
    }
    public void setcoords_elevation(double d) {
        this.coords_elevation = d;
    }

    private double lat;
    private double lon;
    private double elevation;
    private String namaddress;

    // azzera i valori misurati della stazione
    public void zeroIt(){
        // Strings become empty rather than null. A LASTUPDATE of 0 makes the next onUpdate fetch.
        // APIKEY, the unit and theme settings, and the name and location fields keep their values.
        this.LASTUPDATE = 0;
        this.ERROR = "";
        this.MAC = "";
        this.dateutc = 0;
        this.winddir = 0;
        this.windspeedmph = 0;
        this.windgustmph = 0;
        this.maxdailygust = 0;
        this.tempf = 0;
        this.hourlyrainin = 0;
        this.dailyrainin = 0;
        this.weeklyrainin = 0;
        this.monthlyrainin = 0;
        this.yearlyrainin = 0;
        this.totalrainin = 0;
        this.baromrelin = 0;
        // baromabsin is declared below this method, which Java allows for fields used inside a
        // method body.
        this.baromabsin = 0;
        this.humidity = 0;
        this.tempinf = 0;
        this.humidityin = 0;
        this.uv = 0;
        this.solarradiation = 0;
        this.feelsLike = 0;
        this.dewPoint = 0;
        this.feelsLikein = 0;
        this.dewPointin = 0;
        this.lastRain = "";
        this.tz = "";
        this.date = "";
    }
    private double baromabsin;

    /**
     * Writes one Log.d line per field: the first under the tag "READABLE STATION", the rest under
     * "-".
     */
    public void readable(){
        // Any non-null key, even an empty one, prints as asterisks, and an unset key prints as
        // null, so the key itself never reaches the log.
        Log.d("READABLE STATION", "APIKEY      " + (this.APIKEY != null ? "****" : null) );
        Log.d("-", "ERROR:            " + this.ERROR );
        Log.d("-", "THEME:            " + this.THEME );
        Log.d("-", "TEMPERATURE_UNIT: " + this.TEMPERATURE_UNIT );
        Log.d("-", "BAROMETER_UNIT:   " + this.BAROMETER_UNIT );
        Log.d("-", "WINDSPEED_UNIT:   " + this.WINDSPEED_UNIT );
        Log.d("-", "RAINFALL_UNIT:    " + this.RAINFALL_UNIT );
        Log.d("-", "SOLARRAD_UNIT:    " + this.SOLARRAD_UNIT );
        Log.d("-", "DISTANCE_UNIT:    " + this.DISTANCE_UNIT );
        Log.d("-", "MAC:              " + this.MAC );
        Log.d("-", "lastupdate:       " + this.LASTUPDATE );
        // chiave piana credenziali AW
        Log.d("-", "dateutc:          " + this.dateutc );
        Log.d("-", "winddir:          " + this.winddir );
        Log.d("-", "windspeedmph:     " + this.windspeedmph );
        Log.d("-", "windgustmph:      " + this.windgustmph );
        Log.d("-", "maxdailygust:     " + this.maxdailygust );
        Log.d("-", "tempf:            " + this.tempf );
        Log.d("-", "hourlyrainin:     " + this.hourlyrainin );
        Log.d("-", "dailyrainin:      " + this.dailyrainin );
        Log.d("-", "weeklyrainin:     " + this.weeklyrainin );
        Log.d("-", "monthlyrainin:    " + this.monthlyrainin );
        Log.d("-", "yearlyrainin:     " + this.yearlyrainin );
        Log.d("-", "totalrainin:      " + this.totalrainin );
        Log.d("-", "humidity:         " + this.humidity );
        Log.d("-", "tempinf:          " + this.tempinf );
        Log.d("-", "humidityin:       " + this.humidityin );
        Log.d("-", "uv:                " + this.uv );
        Log.d("-", "solarradiation:    " + this.solarradiation );
        Log.d("-", "feelsLike:         " + this.feelsLike );
        Log.d("-", "dewPoint:          " + this.dewPoint );
        Log.d("-", "feelsLikein:       " + this.feelsLikein );
        Log.d("-", "dewPointin:        " + this.dewPointin );
        Log.d("-", "lastRain:          " + this.lastRain );
        Log.d("-", "tz:                " + this.tz );
        Log.d("-", "date:              " + this.date );
        Log.d("-", "info_loca:         " + this.info_loca );
        Log.d("-", "info_name:         " + this.info_name );
        Log.d("-", "coords_coords:     INCOMPLETE");
        Log.d("-", "coords_address:    " + this.coords_address );
        Log.d("-", "coords_loca:       " + this.coords_loca );
        Log.d("-", "coords_elevation:  " + this.coords_elevation );
        Log.d("-", "coords_get:        INCOMPLETE" );
    }




}
