/*
 * Command-line entry point that builds an AppStatManager, calls GetDeviceIDFromFile and logs one
 * Tmp event.
 */
package com.ralvimex;

import com.ralvimex.appstat.manager.AppStatManager;

public class DavidRun
{
    public static void main(String args[])
    {
    	AppStatManager mgr_t = new AppStatManager(true, true);
		mgr_t.GetDeviceIDFromFile();
		
    	mgr_t.logEvent("Tmp", "Tmp");
    }
}
