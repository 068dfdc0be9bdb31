/*
 * Sends the user's feedback text to the server. Tapping the confirm button starts a worker thread,
 * which posts the EditText content to the "Suggest" endpoint using the in-memory token, or the
 * stored one when that is null. The thread then reports to myhandler: 1 shows thanks and closes
 * the screen, 2 shows the server's errmsg, and 3 clears the login state and opens the login
 * screen. A null reply posts nothing, so the screen stays as it is with no message. The title
 * image closes the screen.
 */
package com.dallero.haitun.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dallero.haitun.R;
import com.dallero.haitun.fragment.FragmentGeRen;
import com.dallero.haitun.helper.HTTPClientHelper;
import com.dallero.haitun.helper.JSONHelper;
import com.dallero.haitun.helper.SharedPreferencesHelper;
import com.dallero.haitun.tools.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/*
 * 意见反馈的视图类
 * 功能：
 * 	1，提供按钮事件
 * 	2，提供服务器数据请求
 */
public class ActivityYijianfankui extends Activity {
	private EditText neirong;
	private Button queding;
	ImageView iv;
	SharedPreferencesHelper share;
	/**
	 * Written by the worker thread just before it posts code 2, and read by the handler on the UI
	 * thread.
	 */
	String errmsg;
	private final String mPageName = "ActivityYijianfankui";

	/**
	 * Runs on the UI thread. Worker threads reach the views only by posting a code here.
	 */
	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 反馈成功
			case 1:
				ToastUtil.showToast(getApplicationContext(), "反馈成功，谢谢您的宝贵意见，我们将根据您反馈的意见作出改正！");
				// Closing after success means the user cannot send the same feedback again from
				// this screen.
				ActivityYijianfankui.this.finish();
				break;
			case 2:
				Toast.makeText(ActivityYijianfankui.this, errmsg,
						Toast.LENGTH_LONG).show();
				break;
			case 3:
				ToastUtil.showToast(getApplicationContext(), "检测您的账号已在其他地方登录，为了您的账号安全，请重新登录！");
				Intent intent = new Intent(ActivityYijianfankui.this,
						ActivityDengLu.class);
				startActivity(intent);
				// Finishing removes this screen, so pressing back from the login screen does not
				// return to it after the session was cleared.
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yijianfankui);
		// share is created before the click listener is set, because the worker thread falls back
		// to the stored token.
		share = new SharedPreferencesHelper(ActivityYijianfankui.this, 0);
		init();
		// The text is sent as typed, including when it is empty. Each tap starts a new request.
		queding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				new Thread() {
					@Override
					public void run() {
						super.run();
						// Each tap's reply stays in its own thread.
						String suggest;
						if (Activitychushiye.accesstoken != null) {
							// The EditText content is read on the worker thread when the request
							// is built, not at the moment of the tap.
							suggest = HTTPClientHelper
									.HttpClientHelper("Suggest", "-1",
											Activitychushiye.accesstoken,
											FragmentGeRen.uid, neirong.getText()
													.toString());

						} else {
							suggest = HTTPClientHelper
									.HttpClientHelper("Suggest", "-1",
											share.getString("accesstoken"),
											FragmentGeRen.uid, neirong.getText()
													.toString());
						}

						if (suggest != null) {
							Map<String, Object> mapsuggest = JSONHelper
									.jsonStringToMap(suggest, new String[] {
											"code", "errmsg", "result" }, null);
							// An unparsable reply clears the token in memory and in storage, and
							// resets the login flags in the other screens, before code 3 is
							// posted.
							if (mapsuggest == null) {
								Activitychushiye.accesstoken = null;
								share.clear();
								FragmentGeRen.islogin = false;
								MainActivity.state = false;
								Message msgCD = new Message();
								msgCD.what = 3;
								myhandler.sendMessage(msgCD);
							} else {
								// For example, code "0" posts 1 and the screen closes, while "3"
								// copies errmsg and posts 2.
								int code = Integer.parseInt(mapsuggest.get(
										"code").toString());
								if (code == 0) {
									Message suggestcode = new Message();
									suggestcode.what = 1;
									myhandler.sendMessage(suggestcode);

								} else {
									errmsg = mapsuggest.get("errmsg")
											.toString();
									Message suggesterrmsg = new Message();
									suggesterrmsg.what = 2;
									myhandler.sendMessage(suggesterrmsg);
								}
							}
						}
					}
				}.start();
			}
		});
	}

	/**
	 * 统计时长+页面统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	/**
	 * 统计时长+页面统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	private void init() {
		neirong = (EditText) findViewById(R.id.activity_yijianfankui_EditText_neirong);// 反馈内容
		queding = (Button) findViewById(R.id.activity_yijianfankui_Button_queding);// 确认按钮
		iv = (ImageView) findViewById(R.id.yijianfankui_imageview_title);// 返回按钮
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
