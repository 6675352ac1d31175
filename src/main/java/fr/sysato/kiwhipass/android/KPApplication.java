/*
 * A static field holds the running instance from onCreate onwards; getInstance and getContext read
 * it, and both tracking methods only write an info line to the log.
 */
package fr.sysato.kiwhipass.android;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * The application. It hands its context to the code that has none (HttpUtils) and receives the
 * analytics calls of the screens. The analytics service is not part of this project: the two
 * track calls only log what they would send.
 */
public class KPApplication extends Application {

	private static final String TAG = "KPAnalytics";

	private static KPApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static KPApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		// Only valid after onCreate has run: before that instance is null and this throws a
		// NullPointerException.
		return instance.getApplicationContext();
	}

	public void trackEvent(String category, String action, String label) {
		Log.i(TAG, "event " + category + " / " + action + " / " + label);
	}

	public void trackScreenView(String screenName) {
		Log.i(TAG, "screen " + screenName);
	}
}
