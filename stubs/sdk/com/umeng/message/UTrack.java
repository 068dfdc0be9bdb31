// Stand-in for the Umeng push click tracker: it records the clicks it is told of.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

public class UTrack {
	private static UTrack instance;
	private final List<UMessage> clicks = new ArrayList<UMessage>();

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null) {
			instance = new UTrack();
		}
		return instance;
	}

	public synchronized void trackMsgClick(UMessage message) {
		clicks.add(message);
	}

	public synchronized List<UMessage> getTrackedClicks() {
		return new ArrayList<UMessage>(clicks);
	}
}
