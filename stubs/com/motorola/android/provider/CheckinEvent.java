/*
 * Stand-in for the phone maker's check-in provider: an event with its values, published to
 * the check-in events table through the ContentResolver.
 */
package com.motorola.android.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

public class CheckinEvent {
	public static final Uri CONTENT_URI = Uri.parse("content://android.server.checkin/events");

	private final ContentValues mValues = new ContentValues();

	public CheckinEvent(String tag, String name, String version, long time) {
		mValues.put("tag", tag);
		mValues.put("name", name);
		mValues.put("version", version);
		mValues.put("time", time);
	}

	public void setValue(String key, String value) {
		mValues.put(key, value);
	}

	public void setValue(String key, int value) {
		mValues.put(key, value);
	}

	public void publish(ContentResolver resolver) {
		resolver.insert(CONTENT_URI, mValues);
	}
}
