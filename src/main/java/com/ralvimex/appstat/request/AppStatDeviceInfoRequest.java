/*
 * A request named "DEVICE_INFO_REQUEST" that adds the device model and the Android release and
 * incremental build strings to the base request fields.
 */
package com.ralvimex.appstat.request;

import android.os.Build;

public class AppStatDeviceInfoRequest extends AppStatBaseRequest {
    private String deviceModel;
    private String firmwareVersion, firmwareSubVersion;

    public AppStatDeviceInfoRequest(String key, int deviceID) {
        super("DEVICE_INFO_REQUEST", key, deviceID);

        // All three are read from android.os.Build once, when the object is built; afterwards they
        // change only through the setters.
        deviceModel = Build.MODEL;
        firmwareVersion = Build.VERSION.RELEASE;
        firmwareSubVersion = Build.VERSION.INCREMENTAL;
    }

    public void setFirmwareVersion(String version) {
        firmwareVersion = version;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareSubVersion(String version) {
        firmwareSubVersion = version;
    }

    public String getFirmwareSubVersion() {
        return firmwareSubVersion;
    }

    public void setDeviceModel(String model) {
        deviceModel = model;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

}
