/*
 * A request named "EVENT_REQUEST" that records one event as a type string, a value string, an
 * integer SKU and a timestamp.
 */
package com.ralvimex.appstat.request;

import java.sql.Timestamp;
import java.util.Date;

public class AppStatEventRequest extends AppStatBaseRequest {
    private String type;
    private Timestamp timestamp;
    private String value;
    private int sku;

    public AppStatEventRequest(String _type, String _value, String _gameKey, int _deviceID, int _sku) {
        super("EVENT_REQUEST", _gameKey, _deviceID);
        type = _type;
        value = _value;
        // Stamps the wall-clock time, in milliseconds, at which the object is constructed;
        // setTimeStamp can replace it with any other moment.
        timestamp = new Timestamp(new Date().getTime());
        sku = _sku;
    }

    public void setTimeStamp(Timestamp time) {
        timestamp = time;
    }

    public Timestamp getTimeStamp() {
        return timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setSKU(int sku) {
        this.sku = sku;
    }

    public int getSKU() {
        return sku;
    }

}
