/*
 * Lets a signed-in user choose a withdrawal method and enter an account number and, unless it is
 * already known, the holder's name, then saves them with a SetAccount request. The available
 * methods come from a GetAccount reply cached in the static banktype, which is fetched on a
 * background thread when absent. Tapping the method field turns that reply into the mode array for
 * a picker dialog. Submitting runs SetAccount on a worker thread, which stores the parsed reply in
 * map1 and posts a numbered message to myhandler. Its main-thread cases show errors, open the
 * login screen, or keep the result and close the screen.
 */
package com.dallero.haitun.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallero.haitun.R;
import com.dallero.haitun.fragment.FragmentGeRen;
import com.dallero.haitun.helper.HTTPClientHelper;
import com.dallero.haitun.helper.JSONHelper;
import com.dallero.haitun.helper.SharedPreferencesHelper;
import com.dallero.haitun.tools.Jiazai;
import com.dallero.haitun.tools.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityTiXian extends Activity {
	ImageView iv,iv1;
	TextView tv;
	Button queding;
	EditText huming, zhanghao;
	RelativeLayout rll;
	SharedPreferencesHelper share;
	/**
	 * Holds the result field of the last successful SetAccount reply; being static, it stays
	 * readable after this activity finishes.
	 */
	public static String result;
	Map<String, Object> map1,map;
	/**
	 * Start values; handler case 2 puts both back to these after a successful save.
	 */
	int code = -10, code1 = -11;
	/**
	 * The raw GetAccount reply, shared across instances. It is fetched only while null; an error
	 * reply is dropped once shown, so the next visit fetches it again.
	 */
	public static String banktype;
	/**
	 * Method names for the picker, filled from banktype just before message 3 is sent.
	 */
	String[] mode;
    private final String mPageName = "ActivityTiXian";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixian);
		share = new SharedPreferencesHelper(ActivityTiXian.this, 0);
		init();
	}

	public void init() {
		iv = (ImageView) findViewById(R.id.activitytixianImageView1);
		tv = (TextView) findViewById(R.id.activitytixia_TextView_fangshi);
		queding= (Button) findViewById(R.id.activitytixian_Button_queding);
		huming = (EditText) findViewById(R.id.activitytixian_EditText_huming);
		zhanghao = (EditText) findViewById(R.id.activitytixian_EditText_zhanghao);
		rll = (RelativeLayout) findViewById(R.id.activity_tixian_rll);
		rll.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Tapping the background hides the keyboard. With no focused view, getCurrentFocus
				// returns null, the exception is swallowed and the touch is not consumed.
				boolean hidden = false;
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					try {
						hidden = imm.hideSoftInputFromWindow(ActivityTiXian.this.getCurrentFocus().getWindowToken(),
								0);
					} catch (Exception e) {
					}
				}
				return hidden;
			}
		});
		iv1 = (ImageView) findViewById(R.id.tixianshezhi_imageview_title);
		map = new HashMap<>();
		myOnClickListener l = new myOnClickListener();
		tv.setOnClickListener(l);
		queding.setOnClickListener(l);
		iv1.setOnClickListener(l);
		
		if (banktype == null) {
			new Thread() {
				public void run() {
					// Repeats the request with no pause until any reply arrives, so the picker
					// becomes available as soon as one call returns.
					while (true) {
						banktype = HTTPClientHelper.HttpClientHelper("GetAccount");
						if (banktype != null) {
							break;
						}
					}
				}
			}.start();
		}
		// Prefills the holder name from entry 5 of usercenter and stops it taking focus; a
		// non-empty usercenter is assumed to have at least six entries.
		if (FragmentGeRen.usercenter.size() != 0 && !FragmentGeRen.usercenter.get(5).equals("")) {
			huming.setText(FragmentGeRen.usercenter.get(5));
			huming.setFocusable(false);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result with request code 1 and result code 1 carries a chosen method in the mode
		// extra.
		if (requestCode == 1 && resultCode == 1) {

			tv.setText(data.getStringExtra("mode"));
		}
	}

	class myOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.activitytixia_TextView_fangshi:// 支付方式的监听，点击弹出选择对话框
				// banktype stays null while the background fetch is still retrying.
				if (banktype == null) {
					ToastUtil.showToast(getApplicationContext(), "网络有点慢，请稍等片刻！");
				} else {
					map = JSONHelper.jsonStringToMap(banktype, new String[] { "code", "errmsg" }, null);
					code = Integer.parseInt(map.get("code").toString());
					if (code == 0) {
						// On code 0, the dictvalue of each entry under results becomes one picker
						// item; for example, three entries give a three-item dialog. The message
						// goes from the main thread to its own handler, so the dialog opens on the
						// next loop pass.
						List<Map<String, Object>> list = JSONHelper.jsonStringToList(banktype,
								new String[] { "dictvalue" }, "results");
						mode = new String[list.size()];
						for (int i = 0; i < list.size(); i++) {
							mode[i] = list.get(i).get("dictvalue").toString();
						}
						Message message1 = new Message();
						message1.what = 3;
						myhandler.sendMessage(message1);
					}else {
						Message message1 = new Message();
						message1.what = 1;
						myhandler.sendMessage(message1);
					}
				}
				break;

			case R.id.activitytixian_Button_queding:
				// Handler cases 2, 4, 5 and 6 close this loading dialog.
				Jiazai.jiazai(ActivityTiXian.this);
				// The inputs are read here on the main thread and captured as finals for the
				// worker.
				final String collecttype = tv.getText().toString();
				final String truename = huming.getText().toString();
				final String banknumber = zhanghao.getText().toString();
				// With no uid no request is sent, so the loading dialog must be closed here.
				if (FragmentGeRen.uid==null) {
					Jiazai.jiazaiclose();
					ToastUtil.showToast(getApplicationContext(), "您还没有登录！！！");
				}else {
					new Thread(){
						public void run() {
							// This local shadows the static result field, which only handler case
							// 2 sets.
							String result = null;
							if (Activitychushiye.accesstoken!=null) {
									result = HTTPClientHelper.HttpClientHelper("SetAccount","-1", Activitychushiye.accesstoken, FragmentGeRen.uid,
											collecttype,banknumber, truename);
							}else {
									result = HTTPClientHelper.HttpClientHelper("SetAccount","-1",share.getString("accesstoken"), FragmentGeRen.uid,
											collecttype,banknumber, truename);
							}
							if (result != null) {
								map1 = JSONHelper.jsonStringToMap(result, new String[] { "code", "errmsg", "result" },
										null);
								Log.v("00000000", String.valueOf(map1));
								// A reply that does not parse to a map is treated as a lost
								// session: the token, stored preferences and login flags are
								// cleared before message 5.
								if (map1 == null) {
									Activitychushiye.accesstoken = null;
									share.clear();
									FragmentGeRen.islogin = false;
									MainActivity.state = false;
									Message message = new Message();
									message.what = 5;
									myhandler.sendMessage(message);
								} else {
									code1 = Integer.parseInt(map1.get("code").toString());
									if (code1 == 0) {
										Message message = new Message();
										message.what = 2;
										myhandler.sendMessage(message);
									} else {
										Message message1 = new Message();
										message1.what = 4;
										myhandler.sendMessage(message1);
									}
								}
							} else {
								Message message = new Message();
								message.what = 6;
								myhandler.sendMessage(message);
							}
							
						};
					}.start();
					
				}
				break;
			case R.id.tixianshezhi_imageview_title:
				finish();
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Created on the main thread. Cases: 1 is a GetAccount error, 2 is saved, 3 shows the picker,
	 * 4 is a SetAccount error, 5 sends the user to login, 6 is no SetAccount reply.
	 */
	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ToastUtil.showToast(getApplicationContext(), map.get("errmsg").toString());
				banktype = null;
				break;
			case 2:
				// map1 was written by the worker thread before it posted this message.
				result = map1.get("result").toString();
				code = -10;
				code1 = -11;
				Jiazai.jiazaiclose();
				finish();
				break;
			case 3: {
				// Picking an item writes it into the method field and closes the dialog.
				AlertDialog dialog = new AlertDialog.Builder(ActivityTiXian.this).setTitle("选择支付方式")
						.setIcon(R.drawable.jiantou).setItems(mode, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								tv.setText(mode[which]);
								dialog.cancel();
							}
						}).create();
				dialog.show();
				break;
			}
			case 4:
				Jiazai.jiazaiclose();
				Toast.makeText(ActivityTiXian.this, map1.get("errmsg").toString(), Toast.LENGTH_LONG).show();
				break;
			// The worker has already cleared the token, so the user must log in again and this
			// screen closes.
			case 5:
				Jiazai.jiazaiclose();
				Toast.makeText(ActivityTiXian.this, "检测您的账号已在其他地方登录，为了您的账号安全，请重新登录！", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(ActivityTiXian.this, ActivityDengLu.class);
				startActivity(intent);
				finish();
				break;
			case 6:
				Jiazai.jiazaiclose();
				ToastUtil.showToast(getApplicationContext(), "网络异常，请检查网络是否连接！");
				break;
			default:
				break;
			}
		}
	};

}
