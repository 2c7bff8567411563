// Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent).
// Records nothing and returns at once.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onEvent(String event) {
	}

	public static void logEvent(String event) {
	}

	public static void logEvent(String event, boolean timed) {
	}

	public static void endTimedEvent(String event) {
	}
}
