/*
 * Carries one numeric device id, which reads as 0 until SetDeviceID stores a value.
 */
package com.ralvimex.appstat.response;

public class AppStatDeviceInfoResponse extends AppStatBaseResponse {
    private int deviceID;

    public int GetDeviceID() {
        return deviceID;
    }

    public void SetDeviceID(int _deviceID) {
        this.deviceID = _deviceID;
    }
}
