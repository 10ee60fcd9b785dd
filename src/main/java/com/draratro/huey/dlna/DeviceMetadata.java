package com.draratro.huey.dlna;

/**
 * Description of one discovered device as the native engine fills it in
 * (DlnaJni.dlnaGetDeviceMetadata). The fields are the device-list columns of UpnpServiceCp; any of
 * them is null when the device description does not give it.
 */
public class DeviceMetadata {
    public String location;
    public String host;
    public String macAddress;
    public String deviceType;
    public String serviceType;
    public String friendlyName;
    public String presentationUrl;
    public String manufacturer;
    public String manufacturerUrl;
    public String modelDescription;
    public String modelName;
    public String modelNumber;
    public String modelUrl;
    public String serialNumber;
    public String udn;
    public String upc;
    public String xDlnaDoc;
    public String xDlnaCap;
    public String iconList;

    public DeviceMetadata() {
    }
}
