/*
 * Handles incoming Umeng push intents by running the base handling, parsing the "body" extra as
 * JSON into a UMessage and reporting a click for it.
 */
package com.dallero.haitun.service;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MyService extends
		UmengBaseIntentService {
	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		try {
			String message = intent.getStringExtra("body");
			// A missing or malformed body throws here and is silently swallowed, so no click is
			// tracked.
			UMessage msg = new UMessage(new JSONObject(message));

			// 向友盟统计该消息的点击
			UTrack.getInstance(context).trackMsgClick(msg);
		} catch (Exception e) {
		}

	}

}
