/*
 * Holds the mobile device configuration values as plain nullable fields, each with a setter and a
 * getter. The bounds exist only as Restriction annotations on the getters: 0 up to
 * Integer.MAX_VALUE for the screen sizes and dpi, 1 to 64 for the model, 1 to 32 for the OS
 * version, and 0 to 1 for the radio and airplane mode flags. The setters store any value without
 * checking it, so applying these bounds is left to whatever reads the annotations.
 */
package com.draratro.csx.bda.format.actionlog.songpal.content;

import com.draratro.csx.bda.format.actionlog.Restriction;

/**
 * Content information of the mobile device configuration report: screen, model, OS version, and
 * the on/off state of its radios as 1 or 0.
 */
public class SongPalMDCContentInfo {
    /**
     * Every field starts null, so a value that is never set is returned as null by its getter.
     */
    private Integer screenWidth = null;
    private Integer screenHeight = null;
    private Integer dpi = null;
    private String deviceModel = null;
    private String osVersion = null;
    private Integer bluetooth = null;
    private Integer wifi = null;
    private Integer gps = null;
    private Integer nfc = null;
    private Integer airplaneMode = null;

    public void setScreenWidth(Integer screenWidth) {
        this.screenWidth = screenWidth;
    }

    @Restriction(maxValue = Integer.MAX_VALUE, minValue = 0)
    public Integer getScreenWidth() {
        return screenWidth;
    }

    public void setScreenHeight(Integer screenHeight) {
        this.screenHeight = screenHeight;
    }

    @Restriction(maxValue = Integer.MAX_VALUE, minValue = 0)
    public Integer getScreenHeight() {
        return screenHeight;
    }

    public void setDpi(Integer dpi) {
        this.dpi = dpi;
    }

    @Restriction(maxValue = Integer.MAX_VALUE, minValue = 0)
    public Integer getDpi() {
        return dpi;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * The same minValue and maxValue attributes bound a String here. What they mean for a string
     * depends on the code that reads the annotation.
     */
    @Restriction(maxValue = 64, minValue = 1)
    public String getDeviceModel() {
        return deviceModel;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    @Restriction(maxValue = 32, minValue = 1)
    public String getOsVersion() {
        return osVersion;
    }

    public void setBluetooth(Integer bluetooth) {
        this.bluetooth = bluetooth;
    }

    /**
     * Integer rather than boolean: the flag is stored as 1 or 0, and a value such as 2 is kept as
     * it is until something reads the 0 to 1 bounds.
     */
    @Restriction(maxValue = 1, minValue = 0)
    public Integer getBluetooth() {
        return bluetooth;
    }

    public void setWifi(Integer wifi) {
        this.wifi = wifi;
    }

    @Restriction(maxValue = 1, minValue = 0)
    public Integer getWifi() {
        return wifi;
    }

    public void setGps(Integer gps) {
        this.gps = gps;
    }

    @Restriction(maxValue = 1, minValue = 0)
    public Integer getGps() {
        return gps;
    }

    public void setNfc(Integer nfc) {
        this.nfc = nfc;
    }

    @Restriction(maxValue = 1, minValue = 0)
    public Integer getNfc() {
        return nfc;
    }

    public void setAirplaneMode(Integer airplaneMode) {
        this.airplaneMode = airplaneMode;
    }

    @Restriction(maxValue = 1, minValue = 0)
    public Integer getAirplaneMode() {
        return airplaneMode;
    }
}
