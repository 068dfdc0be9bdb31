/*
 * Drives a password reset in two server round trips, each on its own worker thread. The first asks
 * for a verification code for the typed mobile number. The second sends the number, the code and
 * both password fields. Each worker parses the JSON reply into a field map and posts a message to
 * myhandler, which reads that map on the main thread: what = 1 is a code reply, 2 a reset reply, 3
 * no usable reply. messageState becomes 1 only when a code reply carries code 0, and the confirm
 * button refuses to act until then, while TimeCount locks the code button for 60 seconds after
 * each request.
 */
package com.dallero.haitun.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dallero.haitun.R;
import com.dallero.haitun.helper.HTTPClientHelper;
import com.dallero.haitun.helper.JSONHelper;
import com.dallero.haitun.tools.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码界面
 */
public class ActivityGeRenWangJiMiMa extends Activity {
	/**
	 * Page name reported to the analytics agent in onResume and onPause to mark the page's start
	 * and end.
	 */
	private final String mPageName = "ActivityGeRenWangJiMiMa";

	EditText mobile, vcode, password, repassword;
	Button yanzheng, xiugai;
	ImageView fanhui;
	private TimeCount time;
	/**
	 * Parsed reset reply with keys code and errmsg; written by the reset worker thread and read by
	 * handler case 2.
	 */
	Map<String, Object> mapWangJimima = new HashMap<String, Object>();
	/**
	 * Parsed code reply with keys code and result; written by the code worker thread and read by
	 * handler case 1.
	 */
	Map<String, Object> mapCode = new HashMap<String, Object>();
	// 标记 验证状态
	private int messageState = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gerenwangjimima);

		init();
		onclick();

	}

	/**
	 * 初始化内容
	 */
	private void init() {
		mobile = (EditText) findViewById(R.id.activity_gerenwangjimima_EditText_shurushoujihao);
		vcode = (EditText) findViewById(R.id.activity_gerenwangjimima_EditText_shuruyanzhengma);
		password = (EditText) findViewById(R.id.activity_gerenwangjimima_EditText_shurumima);
		repassword = (EditText) findViewById(R.id.activity_gerenwangjimima_EditText_zaicishurumima);
		yanzheng = (Button) findViewById(R.id.activity_gerenwangjimima_Button_huoquyanzhengma);
		xiugai = (Button) findViewById(R.id.activity_gerenwangjimima_Button_queding);
		fanhui = (ImageView) findViewById(R.id.activity_wangjimima_fanhui);
		// 60000 ms in 1000 ms steps, so onTick fires about once a second.
		time = new TimeCount(60000, 1000);
	}

	// 设置监听器
	private void onclick() {
		yanzheng.setOnClickListener(new myclick());
		xiugai.setOnClickListener(new myclick());
		fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 点击监听事件
	class myclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 获取验证码
			case R.id.activity_gerenwangjimima_Button_huoquyanzhengma:
				if (mobile.getText().toString().equals("")) {
					ToastUtil.showToast(getApplicationContext(), "手机号不能为空！");
				} else {
					// The countdown starts before the request is sent, so the button is locked
					// while the reply is still pending.
					time.start();
					new Thread() {
						public void run() {
							// Blocking network call kept off the main thread; "2" is passed as the
							// last argument, where the registration page passes "1" to the same
							// call.
							String jsonString = HTTPClientHelper.HttpClientHelper(
									"GetVcode", mobile
											.getText().toString(),"2");
							if (jsonString == null) {
								Message message = new Message();
								message.what = 3;
								myhandler.sendMessage(message);
							} else {
								// This field is replaced on the worker thread before what = 1 is
								// sent. The handler reads it only after that, on the main thread.
								// A reply out of form counts as no response.
								mapCode = JSONHelper.jsonStringToMap(jsonString,
										new String[] { "code", "result" }, null);
								Message message = new Message();
								message.what = mapCode == null ? 3 : 1;
								myhandler.sendMessage(message);
							}
						};

					}.start();
				}
				break;
			// 确定按钮
			case R.id.activity_gerenwangjimima_Button_queding:
				// This check runs before the field checks, so until a code request has succeeded
				// nothing else is validated and no request is sent.
				if (messageState == 0) {
					ToastUtil.showToast(getApplicationContext(), "验证码没有获取，请获取验证码！");
					break;
				}
				if ("".equals(mobile.getText().toString())) {
					ToastUtil.showToast(getApplicationContext(), "请输入手机号");
				} else if ("".equals(vcode.getText().toString())) {
					ToastUtil.showToast(getApplicationContext(), "请输入验证码");
				} else if ("".equals(password.getText().toString())) {
					ToastUtil.showToast(getApplicationContext(), "请输入密码");
				} else if ("".equals(repassword.getText().toString())) {
					ToastUtil.showToast(getApplicationContext(), "请再次输入密码");
				} else {
					// 两次输入密码不一致
					if (!password.getText().toString()
							.equals(repassword.getText().toString())) {
						ToastUtil.showToast(getApplicationContext(), "两次输入的密码不一致");
					} else {

						new Thread() {
							public void run() {
								// Argument order is number, code, password, repeat password; the
								// EditText values are read when the worker thread runs, not when
								// the button is clicked.
								String jsonString = HTTPClientHelper.HttpClientHelper("ResetPassword", mobile.getText().toString(), vcode.getText().toString(), password.getText().toString(), repassword.getText().toString());
								if (jsonString == null) {
									Message message = new Message();

									message.what = 3;
									myhandler.sendMessage(message);
								} else {
									mapWangJimima = JSONHelper.jsonStringToMap(jsonString,new String[] { "code", "errmsg" }, null);

									Message message = new Message();
									// what = 2 tells the handler to read mapWangJimima; a null map
									// falls back to the network error toast.
									message.what = mapWangJimima == null ? 3 : 2;
									myhandler.sendMessage(message);
								}
							}
						}.start();
					}
				}
				break;

			default:
				break;
			}
		}

	}

	// 处理网络请求结果的Handler对象
	Handler myhandler = new Handler() {
		// The handler is created with the activity on the main thread, so toasts, finish() and
		// messageState changes all happen on the UI thread.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				// Server code 0 means a code was sent; any other value resets messageState, so the
				// confirm button keeps showing the no-code toast.
				int code1 = Integer
						.parseInt(mapCode.get("code").toString());
				if (code1 != 0) {
					messageState = 0;
					ToastUtil.showToast(getApplicationContext(), "获取验证失败");
				} else {
					messageState = 1;
				}
				break;
			case 2:
				int code = Integer.parseInt(mapWangJimima.get("code").toString());
				// On code 0 the page closes; otherwise the server's errmsg text is shown as it is.
				if (code == 0) {
					ToastUtil.showToast(getApplicationContext(), "找回密码成功");
					finish();
				} else {
					ToastUtil.showToast(getApplicationContext(), mapWangJimima.get("errmsg").toString());
				}
				break;

			case 3:
				ToastUtil.showToast(getApplicationContext(), "网络异常，请检查是否开启网络！");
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
			yanzheng.setText("发送验证码");
			yanzheng.setBackgroundResource(R.drawable.shapelanyuan1);
			yanzheng.setClickable(true);
		}

		public void onTick(long millisUntilFinished) {
			// 在这个时间段不能单击发送
			yanzheng.setClickable(false);
			yanzheng.setBackgroundResource(R.drawable.shapehuiyuan1);
			// Integer division drops the remainder, e.g. 45800 ms left shows 45.
			yanzheng.setText(millisUntilFinished / 1000 + "秒后重新发送");
		}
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
		// Stops the countdown so onTick and onFinish no longer touch yanzheng once the activity is
		// gone.
		time.cancel();
	}
	

}
