package com.lormevio.awwidget;

/**
 * The key, MAC, name and location of the station last added, kept by CHUTIL.CH_SAVE_PREFS.
 */
public class CH_SETTINGS {

    private String APIKEY;
    private String MAC;
    private String NAME;
    private String LOCATION;

    public String getAPIKEY() {
        return APIKEY;
    }
    public void setAPIKEY(String v) {
        this.APIKEY=v;
    }

    public String getMAC() {
        return MAC;
    }
    public void setMAC(String v) {
        this.MAC=v;
    }

    public String getNAME() {
        return NAME;
    }
    public void setNAME(String v) {
        this.NAME=v;
    }

    public String getLOCATION() {
        return LOCATION;
    }
    public void setLOCATION(String v) {
        this.LOCATION=v;
    }
}
