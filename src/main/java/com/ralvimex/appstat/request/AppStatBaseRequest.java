/*
 * Holds the fields every statistics request shares: a request name, game key, app version, unique
 * device string and numeric device id. The constructor sets all five, with the app version fixed
 * at "1.0.1" and the unique string taken from SecureUtil, and each setter can later replace one.
 */
package com.ralvimex.appstat.request;

import com.ralvimex.SecureUtil;

public abstract class AppStatBaseRequest {
    private String requestName;

    private String gameKey, appVersion, udID;
    /**
     * The -1 start value never survives, since the only constructor assigns deviceID.
     */
    private int deviceID = -1;

    public AppStatBaseRequest(String strRequest, String key, int deviceID) {
        requestName = strRequest;
        gameKey = key;
        this.deviceID = deviceID;
        this.appVersion = "1.0.1";
        this.udID = SecureUtil.GetAndroidUniqueID();
    }

    public void setGameKey(String key) {
        gameKey = key;
    }

    public String getGameKey() {
        return gameKey;
    }

    public void setUDID(String id) {
        udID = id;
    }

    public String getUDID() {
        return udID;
    }

    public void setDeviceID(int id) {
        deviceID = id;
    }

    public int getDeviceID() {
        return deviceID;
    }

    public void setAppVersion(String version) {
        appVersion = version;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setRequestName(String _requestName) {
        requestName = _requestName;
    }

    public String getRequestName() {
        return requestName;
    }


}
