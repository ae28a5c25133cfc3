// Stand-in for the analytics SDK's tracker: it opens and closes a session and records the page
// views and custom variables it gets while one is open. They are logged; nothing is sent.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";
	private static GoogleAnalyticsTracker self;

	private String accountId;
	private final List<String> recorded = new ArrayList<String>();

	public static GoogleAnalyticsTracker getInstance() {
		if (self == null)
			self = new GoogleAnalyticsTracker();
		return self;
	}

	/**
	 * dispatchPeriod is ignored; the SDK sends stored hits on that period.
	 */
	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		this.accountId = accountId;
		recorded.clear();
		Log.i(TAG, "session started for " + accountId);
	}

	public void trackPageView(String page) {
		record("page view " + page);
	}

	public void setCustomVar(int index, String name, String value, int scope) {
		record("custom var " + index + " " + name + "=" + value);
	}

	public void stopSession() {
		Log.i(TAG, "session stopped after " + recorded.size() + " records");
		accountId = null;
	}

	private void record(String entry) {
		if (accountId == null) {
			Log.w(TAG, "no session open, dropped " + entry);
			return;
		}
		recorded.add(entry);
		Log.i(TAG, entry);
	}
}
