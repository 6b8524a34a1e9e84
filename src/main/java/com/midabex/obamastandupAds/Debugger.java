/*
 * Writes messages to logcat at error level under one fixed tag, but only while DEBUG_MODE is true.
 */
package com.midabex.obamastandupAds;

import android.util.Log;

public class Debugger {
	/*** --------------------------------------------------------------------------------------------
	 * 
	 *    Debugger Class
	 *    
	 *    
	 *    Get messages in logcat with "obamastandup" tag
	 * 
	 ---------------------------------------------------------------------------------------------*/
	public static boolean DEBUG_MODE = false;
	public static final String Tag = "obamastandup";
	
	public static void log(String msg) {
		// DEBUG_MODE starts false, so calls do nothing unless something sets it.
		if (DEBUG_MODE)
			Log.e(Tag, msg);
	}

}
