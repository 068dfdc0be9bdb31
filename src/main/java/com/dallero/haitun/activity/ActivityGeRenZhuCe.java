/*
 * Registers a new account. The user first requests a verification code for a mobile number, then
 * submits the number, the code, two copies of the password, the push device token and a platform
 * tag. Worker threads make both requests and hand results to myhandler on the main thread by
 * message code: 2 for a code reply, 1 for a successful registration, 4 for a server refusal and 3
 * for no usable reply. On success the worker thread stores the returned uid and access token in
 * preferences and sets static login state on FragmentGeRen, ActivityDengLu and MainActivity before
 * the page closes. Registering needs the agreement box ticked and a code reply with code 0.
 */
package com.dallero.haitun.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallero.haitun.R;
import com.dallero.haitun.fragment.FragmentGeRen;
import com.dallero.haitun.helper.HTTPClientHelper;
import com.dallero.haitun.helper.JSONHelper;
import com.dallero.haitun.helper.SharedPreferencesHelper;
import com.dallero.haitun.tools.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 注册页面
 */
public class ActivityGeRenZhuCe extends Activity {
	private final String mPageName = "ActivityGeRenZhuCe";

	EditText username, vcode, password, repassword;
	Button zhuce, yanzhengma;
	ImageView fanhui;
	private TimeCount time;
	CheckBox checkBox;
	/**
	 * Static, so once set it stays true for the life of the process; it is set only on the worker
	 * thread after a code 0 registration.
	 */
	public static boolean zhuceState = false;
	TextView xieyi;
	/**
	 * Parsed code reply (code, errmsg, result), read by handler case 2.
	 */
	Map<String, Object> mapCode = new HashMap<String, Object>();
	/**
	 * Parsed registration reply (code, errmsg, result), used by the worker thread on success and
	 * by handler case 4 on refusal.
	 */
	Map<String, Object> mapRegist = new HashMap<String, Object>();
	// 标记 验证状态
	private int messageState = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gerenzhuce);

		init();
		// 获取DeviceToken
		if (MainActivity.device_token == null) {

		// 友盟推送
		PushAgent.getInstance(this).onAppStart();

		// The registration id is fetched only when MainActivity holds none yet; it is later sent
		// as the device token in the Register request.
		MainActivity.device_token = UmengRegistrar.getRegistrationId(this);
		}

	}

	/**
	 * 初始化内容
	 */
	public void init() {
		xieyi = (TextView) findViewById(R.id.xieyi);
		xieyi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(ActivityGeRenZhuCe.this, ActivityXieyi.class);
				ActivityGeRenZhuCe.this.startActivity(intent);
			}
		});
		username = (EditText) findViewById(R.id.activity_gerenzhuce_EditText_shurushoujihao);
		vcode = (EditText) findViewById(R.id.activity_gerenzhuce_EditText_shuruyanzhengma);
		password = (EditText) findViewById(R.id.activity_gerenzhuce_EditText_shurumima);
		repassword = (EditText) findViewById(R.id.activity_gerenzhuce_EditText_zaicishurumima);
		zhuce = (Button) findViewById(R.id.activity_gerenzhuce_Button_queding);
		yanzhengma = (Button) findViewById(R.id.activity_gerenzhuce_Button_huoquyanzhengma);
		fanhui = (ImageView) findViewById(R.id.activity_gerenzhuce_fanhui);
		checkBox = (CheckBox) findViewById(R.id.checkBox_reg);
		// The register button is enabled only while the agreement box is ticked, and its
		// background is swapped to match.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean check) {
				if (check) {
					zhuce.setEnabled(true);
					zhuce.setBackgroundResource(R.drawable.shapehongyuan);
				} else {
					zhuce.setEnabled(false);
					zhuce.setBackgroundResource(R.drawable.shapehuiyuan);
				}
			}
		});
		// It starts disabled because the listener fires only on a change, not for the box's
		// initial state.
		zhuce.setEnabled(false);
		// 注册点击事件
		zhuce.setOnClickListener(new onclick());
		// 获取验证码点击事件
		yanzhengma.setOnClickListener(new onclick());
		// 返回页面
		fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The back arrow opens the login screen and closes this page, as the hardware back
				// key does in onKeyDown.
				Intent intent = new Intent(ActivityGeRenZhuCe.this,
						ActivityDengLu.class);
				startActivity(intent);

				finish();
			}
		});

		time = new TimeCount(60000, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		time.cancel();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checks the event's own key code; the login screen is started before the default back
		// handling runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, ActivityDengLu.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 监听事件
	class onclick implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			// 点击获取验证码
			case R.id.activity_gerenzhuce_Button_huoquyanzhengma:
				if (username.getText().toString().equals("")) {
					ToastUtil.showToast(getApplicationContext(), "手机号不能为空");
				} else {
					time.start();
					// 获取验证信息
					new Thread() {
						public void run() {
							// Same GetVcode call as on the reset page, but with "1" as the last
							// argument; the reply is parsed for code, errmsg and result.
							String jsonString = HTTPClientHelper.HttpClientHelper(
									"GetVcode", username
											.getText().toString(),"1");
							if (jsonString == null) {
								Message message = new Message();
								message.what = 3;
								myhandler.sendMessage(message);
							} else {
								// Parsed on the worker thread. Handler case 2 reads it after the
								// message is sent; a reply out of form counts as no response.
								mapCode = JSONHelper.jsonStringToMap(
										jsonString,
										new String[] { "code", "errmsg",
												"result" }, null);
								Message message = new Message();
								message.what = mapCode == null ? 3 : 2;
								myhandler.sendMessage(message);
							}
						};
					}.start();
				}

				break;
			// 点击确定按钮
			case R.id.activity_gerenzhuce_Button_queding:
				if ("".equals(username.getText().toString())) {
					ToastUtil.showToast(getApplicationContext(), "请输入手机号");
				} else if ("".equals(vcode.getText().toString())) {
					ToastUtil.showToast(getApplicationContext(), "请输入验证码");
				} else if ("".equals(password.getText().toString())) {
					ToastUtil.showToast(getApplicationContext(), "请输入密码");
				} else if ("".equals(repassword.getText().toString())) {
					ToastUtil.showToast(getApplicationContext(), "请再次输入密码");
				} else if (!password.getText().toString()
						.equals(repassword.getText().toString())) {
					ToastUtil.showToast(getApplicationContext(), "两次输入的密码不一致");
				} else if (messageState == 0) {
					ToastUtil.showToast(getApplicationContext(), "验证码没有获取,请重新获取");
				} else {
					// Number and password are copied to FragmentGeRen before the request; handler
					// case 4 blanks them again if the server refuses.
					FragmentGeRen.number = username.getText().toString();
					FragmentGeRen.pwd = password.getText().toString();
					new Thread() {
						public void run() {
							// Argument order: number, code, password, repeat password, device
							// token, then the platform tag "android".
							String regist = HTTPClientHelper.HttpClientHelper(
									"Register", username
											.getText().toString(), vcode
											.getText().toString(), password
											.getText().toString(), repassword
											.getText().toString(),
									MainActivity.device_token, "android");
							if (regist == null) {
								Message message = new Message();
								message.what = 3;
								myhandler.sendMessage(message);
							} else {
								mapRegist = JSONHelper.jsonStringToMap(
										regist,
										new String[] { "code", "errmsg",
												"result" }, null);
								// A reply out of form counts as no response.
								if (mapRegist == null) {
									myhandler.sendEmptyMessage(3);
									// Ends the thread so the code parsing below never runs on a
									// null map.
									return;
								}

								// The code is read here on the worker thread because the success
								// work (preference writes, flag updates, getmsg) runs before the
								// handler is told.
								int code = Integer.parseInt(mapRegist.get(
										"code").toString());

								if (code == 0) {
									// The mode 0 preferences hold accesstoken and uid, and the
									// mode 1 instance below holds the number;
									// SharedPreferencesHelper decides what each mode selects.
									SharedPreferencesHelper helper = new SharedPreferencesHelper(
											ActivityGeRenZhuCe.this,
											0);
									// The result field is itself a JSON string, so it is parsed a
									// second time for uid and accesstoken.
									Map<String, Object> reMap = JSONHelper
											.jsonStringToMap(
													mapRegist.get("result")
															.toString(),
													new String[] { "uid",
															"accesstoken" },
													null);
									String accesstoken = reMap
											.get("accesstoken").toString();

									String uid = reMap.get("uid").toString();

									FragmentGeRen.uid = uid;

									helper.putString(
											"accesstoken",
											accesstoken);
									helper.putString("uid",
											uid);
									SharedPreferencesHelper share = new SharedPreferencesHelper(
											ActivityGeRenZhuCe.this,
											1);
									share.putString("number",
											username.getText().toString());

									// All login flags are set before what = 1 is sent, so the
									// handler's finish() runs only after they are in place.
									zhuceState = true;
									// usercenter gets a fresh list before getmsg is called with
									// this activity.
									FragmentGeRen.usercenter = new ArrayList<>();
									FragmentGeRen
											.getmsg(ActivityGeRenZhuCe.this);
									FragmentGeRen.islogin = true;
									ActivityDengLu.islogin1 = true;
									MainActivity.state = true;
									Message message = new Message();
									message.what = 1;
									myhandler.sendMessage(message);
								} else {
									Message message = new Message();
									message.what = 4;
									myhandler.sendMessage(message);
								}
							}
						}
					}.start();

					// Only this branch breaks explicitly; the others reach the end of the switch
					// anyway, since this is its last case.
					break;

				}

			}
		}
	}

	// 处理网络请求结果的Handler对象
	Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				ToastUtil.showToast(getApplicationContext(), "注册成功");
				finish();
				break;
			case 2:
				// Server code 0 sets messageState to 1; any other code resets it and shows the
				// server's errmsg.
				int code1 = Integer.parseInt(mapCode.get("code").toString());

				if (code1 != 0) {
					messageState = 0;
					ToastUtil.showToast(getApplicationContext(), mapCode
							.get("errmsg").toString());
				} else {
					messageState = 1;

				}
				break;
			case 3:
				ToastUtil.showToast(getApplicationContext(), "网络异常，请检查是否开启网络！");
				break;
			case 4:
				// Blanks the copies made before the request, so FragmentGeRen keeps no number or
				// password from a refused sign-up.
				FragmentGeRen.number = "";
				FragmentGeRen.pwd = "";
				ToastUtil.showToast(getApplicationContext(), mapRegist.get(
						"errmsg").toString());
				break;
			default:
				break;
			}
		}
	};

	// 验证码倒计时
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Runs once, after 60 seconds, restoring the label and background and making the button
		 * clickable again.
		 */
		public void onFinish() {
			// 倒计时结束后可以重发
			yanzhengma
					.setText("发送验证码");
			yanzhengma.setBackgroundResource(R.drawable.shapelanyuan1);
			yanzhengma.setClickable(true);
		}

		public void onTick(long millisUntilFinished) {
			// 在这个时间段不能单击发送
			yanzhengma.setClickable(false);
			yanzhengma.setBackgroundResource(R.drawable.shapehuiyuan1);
			// Integer division drops the remainder, e.g. 59400 ms left shows 59.
			yanzhengma.setText(millisUntilFinished / 1000 + "秒后重新发送");
		}
	}
}
