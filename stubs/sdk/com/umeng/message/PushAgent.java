// Stand-in for the Umeng push SDK (an outside push service): it keeps whether push is enabled.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent instance;
	private boolean enabled;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void onAppStart() {
	}

	public void setMessageChannel(String channel) {

	}

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
