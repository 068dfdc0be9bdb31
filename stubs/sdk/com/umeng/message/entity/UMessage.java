// Stand-in for the Umeng push message: the message's JSON and its id.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
	public final String msg_id;
	private final JSONObject raw;

	public UMessage(JSONObject json) {
		raw = json;
		msg_id = json.optString("msg_id");
	}

	public JSONObject getRaw() {
		return raw;
	}
}
