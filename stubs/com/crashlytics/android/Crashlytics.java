/*
 * Stand-in for the Crashlytics crash-report service, which is not rebuilt here: only the members
 * that CrashlyticsHelper calls. Each reports what it was given through android.util.Log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

	public static final String TAG = "Crashlytics";

	public static Crashlytics getInstance() {
		return new Crashlytics();
	}

	/** A test crash: throws on the calling thread. */
	public void crash() {
		throw new RuntimeException("This is a crash");
	}

	public static void log(String msg) {
		Log.i(TAG, "log " + msg);
	}

	public static void logException(Throwable throwable) {
		Log.w(TAG, "logException", throwable);
	}

	public static void setBool(String key, boolean value) {
		Log.i(TAG, "setBool " + key + "=" + value);
	}

	public static void setDouble(String key, double value) {
		Log.i(TAG, "setDouble " + key + "=" + value);
	}

	public static void setFloat(String key, float value) {
		Log.i(TAG, "setFloat " + key + "=" + value);
	}

	public static void setInt(String key, int value) {
		Log.i(TAG, "setInt " + key + "=" + value);
	}
}
