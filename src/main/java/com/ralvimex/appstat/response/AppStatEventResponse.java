/*
 * Carries one integer response code, 0 until setResponseCode is called, which equals the initial
 * RESPONSE_SUCCESS value.
 */
package com.ralvimex.appstat.response;

public class AppStatEventResponse extends AppStatBaseResponse {
    private int responseCode;

    public void setResponseCode(int _responseCode) {
        responseCode = _responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

}
