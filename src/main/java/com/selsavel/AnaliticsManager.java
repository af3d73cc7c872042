/*
 * Sends Google Analytics hits through one tracker per instance, which is created lazily from the
 * app's tracker configuration on first use. Both trackEvent overloads fetch that tracker and catch
 * any exception, so an exception from analytics does not reach the caller.
 */
package com.selsavel;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnaliticsManager {

	private Tracker tracker;
	private Context mContext;

	public AnaliticsManager(Context _context) {
		mContext = _context;
	}

	/**
	 * Synchronized so that concurrent first calls build only one tracker, and later calls reuse
	 * the cached one.
	 */
	private synchronized Tracker getTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(mContext).newTracker(R.xml.global_tracker);
		}
		return tracker;
	}

	public void trackEvent(String _category, String _action, String _label) {
		try {
			Tracker tracker = getTracker();
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory(_category)
					.setAction(_action)
					.setLabel(_label)
					.build());
		} catch (Exception e) {
		}

	}

	public void trackEvent(String _screenName) {
		try {
			Tracker tracker = getTracker();
			tracker.setScreenName(_screenName);
			tracker.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
			
		}
		
	}
}
