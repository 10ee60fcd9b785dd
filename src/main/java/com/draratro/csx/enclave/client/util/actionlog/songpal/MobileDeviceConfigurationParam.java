/*
 * Mutable holder for a mobile device's screen size, dpi, model, OS version and five radio or mode
 * flags. Each field has a getter and a plain setter. It also has a with* method that calls that
 * setter and returns the same instance, so one object can be filled in a single chained
 * expression. The Integer and String fields start as null to mean "not set". The boolean flags
 * start as false, so an unset flag reads the same as a disabled one.
 */
package com.draratro.csx.enclave.client.util.actionlog.songpal;

/**
 * Stores mobile device configuration parameters to log.
 */
public class MobileDeviceConfigurationParam {

    /** screen width */
    private Integer screenWidth = null;

    /** screen height */
    private Integer screenHeight = null;

    /** dpi */
    private Integer dpi = null;

    /** device name */
    private String deviceModel = null;

    /** os version */
    private String osVersion = null;

    /** bluetooth */
    private boolean bluetoothEnabled = false;

    /** wi-fi */
    private boolean wifiEnabled = false;

    /** gps */
    private boolean gpsEnabled = false;

    /** nfc */
    private boolean nfcEnabled = false;

    /** airplane mode */
    private boolean airplaneModeEnabled = false;

    /**
     * Returns the boxed value, which is null until a setter runs, so unboxing it straight into an
     * int throws NullPointerException.
     */
    public Integer getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(Integer screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * The parameter is named deviceName, but the value is stored in the deviceModel field and read
     * back through getDeviceModel.
     */
    public void setDeviceModel(String deviceName) {
        this.deviceModel = deviceName;
    }

    public void setBluetoothEnabled(boolean bluetoothEnabled) {
        this.bluetoothEnabled = bluetoothEnabled;
    }

    /**
     * Fluent form of setScreenWidth: it changes this object and returns it, rather than returning
     * a copy.
     */
    public MobileDeviceConfigurationParam withScreenWidth(Integer screenWidth) {
        this.setScreenWidth(screenWidth);
        return this;
    }

    /**
     * Delegates to setDeviceModel, so any rule later added to that setter also applies here.
     */
    public MobileDeviceConfigurationParam withDeviceModel(String deviceName) {
        this.setDeviceModel(deviceName);
        return this;
    }

    public MobileDeviceConfigurationParam withBluetoothEnabled(boolean bluetoothEnabled) {
        this.setBluetoothEnabled(bluetoothEnabled);
        return this;
    }

    /**
     * Like getScreenWidth, this is null until it is set.
     */
    public Integer getScreenHeight() {
        return screenHeight;
    }

    /**
     * The dpi is null until setDpi or withDpi runs.
     */
    public Integer getDpi() {
        return dpi;
    }

    public void setScreenHeight(Integer screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setWifiEnabled(boolean wifiEnabled) {
        this.wifiEnabled = wifiEnabled;
    }

    public MobileDeviceConfigurationParam withScreenHeight(Integer screenHeight) {
        this.setScreenHeight(screenHeight);
        return this;
    }

    public MobileDeviceConfigurationParam withOsVersion(String osVersion) {
        this.setOsVersion(osVersion);
        return this;
    }

    /**
     * Returns this, so a chain such as withWifiEnabled(true).withGpsEnabled(false) edits one
     * object.
     */
    public MobileDeviceConfigurationParam withWifiEnabled(boolean wifiEnabled) {
        this.setWifiEnabled(wifiEnabled);
        return this;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setDpi(Integer dpi) {
        this.dpi = dpi;
    }

    public void setGpsEnabled(boolean gpsEnabled) {
        this.gpsEnabled = gpsEnabled;
    }

    public MobileDeviceConfigurationParam withDpi(Integer dpi) {
        this.setDpi(dpi);
        return this;
    }

    public MobileDeviceConfigurationParam withGpsEnabled(boolean gpsEnabled) {
        this.setGpsEnabled(gpsEnabled);
        return this;
    }

    /**
     * Reads false both when Bluetooth was set off and when it was never set.
     */
    public boolean isBluetoothEnabled() {
        return bluetoothEnabled;
    }

    public void setNfcEnabled(boolean nfcEnabled) {
        this.nfcEnabled = nfcEnabled;
    }

    public boolean isWifiEnabled() {
        return wifiEnabled;
    }

    public MobileDeviceConfigurationParam withNfcEnabled(boolean nfcEnabled) {
        this.setNfcEnabled(nfcEnabled);
        return this;
    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public void setAirplaneModeEnabled(boolean airplaneModeEnabled) {
        this.airplaneModeEnabled = airplaneModeEnabled;
    }

    public boolean isNfcEnabled() {
        return nfcEnabled;
    }

    /**
     * Last of the chainable setters; it returns the same instance like the others.
     */
    public MobileDeviceConfigurationParam withAirplaneModeEnabled(boolean airplaneModeEnabled) {
        this.setAirplaneModeEnabled(airplaneModeEnabled);
        return this;
    }

    public boolean isAirplaneModeEnabled() {
        return airplaneModeEnabled;
    }

}
