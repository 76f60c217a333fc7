/*
 * Names five response kinds as strings and defines two integer result codes, 0 for success and 1
 * for a general error; all are static, so they are read without an instance.
 */
package com.ralvimex.appstat.response;

public class ResponseType {

    public static String TAKELOG_APP_STAT_DEVICE_INFO_RESPONSE = "DEVICE_INFO_RESPONSE";
    public static String TAKELOG_APP_STAT_EVENT_RESPONSE = "EVENT_RESPONSE";
    public static String GAMEPROMO_APP_STAT_GAME_SPLASH_RESPONSE = "GAME_SPLASH_RESPONSE";
    public static String GAMEPROMO_APP_STAT_PROMO_MSG_RESPONSE = "PROMOTION_MSG_RESPONSE";
    public static String GAMEPROMO_APP_STAT_IN_APP_ADV_SPLASH_RESPONSE = "IN_APP_ADV_SPLASH_RESPONSE";

    public static int RESPONSE_SUCCESS = 0;
    public static int GENERAL_ERROR_RESPONSE = 1;
}
