/*
 * Wraps Android logging behind a static switch that setEnable flips.
 */
package com.midarel.beacon.kit;

import android.util.Log;

public class Logger {
	public static final String TAG = "MidarelSDK";

	private static Logger singleInstance = null;

	static public boolean DEBUG = false;
	
	/**
	 * Both methods drop messages while DEBUG is false, its default.
	 */
	public static void debug(String tag, String msg) {
		if (DEBUG)
			Log.d(tag, msg);
	}
	
	public static void error(String tag, String msg){
		if (DEBUG)
			Log.e(tag, msg);
	}
	
	public static void setEnable(boolean isEnable){
		DEBUG = isEnable;
	}
}
