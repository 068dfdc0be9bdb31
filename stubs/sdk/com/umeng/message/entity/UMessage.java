// Stand-in for the Umeng push message: its id.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
	public final String msg_id;

	public UMessage(JSONObject json) {
		msg_id = json.optString("msg_id");
	}
}
