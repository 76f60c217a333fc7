/*
 * Holds a static context so GetAndroidUniqueID can read the device's ANDROID_ID setting. Until
 * SetContext runs, it returns fixed placeholder text.
 */
package com.ralvimex;

import android.content.Context;
import android.provider.Settings;

public class SecureUtil {
	static Context context = null;

	public static void SetContext(Context aContext) {
		context = aContext;
	}

	static String strUDID = null;

	public static String GetAndroidUniqueID() {
		if (context != null)
			return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		else
			return "No Device ID";
	}
}
