/*
 * Runs a phone-and-password login screen. The confirm button checks the inputs, stores them in
 * FragmentGeRen's static fields and sends a Login request on a background thread. That thread
 * reports back to myHandler on the main thread with code 1 (server refused), 2 (success) or 3 (no
 * or unreadable reply). The handler then shows the server's error, records the session in shared
 * preferences and static flags and closes, or reports a network problem. While waiting, logining
 * is shown and llmsg hidden, and the back key and back icon undo that swap instead of leaving.
 */
package com.dallero.haitun.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallero.haitun.R;
import com.dallero.haitun.fragment.FragmentGeRen;
import com.dallero.haitun.helper.HTTPClientHelper;
import com.dallero.haitun.helper.JSONHelper;
import com.dallero.haitun.helper.SharedPreferencesHelper;
import com.dallero.haitun.tools.IsTellPhone;
import com.dallero.haitun.tools.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;
import java.util.Map;

@SuppressLint({ "ShowToast",  "HandlerLeak", "SdCardPath",
	"SimpleDateFormat" })
public class ActivityDengLu extends Activity{
	Button loginbtn;
	TextView registText;
	EditText loginphone;
	EditText loginpwd;
	TextView backpwd;
	ImageView fanhui;
	RelativeLayout logining;
	private String tel;	
	SharedPreferencesHelper share;
	// Static flag set to true on a successful login; nothing in this class sets it back to false.
	public static boolean islogin1=false;
	LinearLayout llmsg;
	private final String mPageName = "ActivityDengLu";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_denglu);
		initlogin();
		click();	
		// The field helper is created only here, after click() has wired the buttons; the worker
		// thread and the handler write the token, uid and number through it.
		share=new SharedPreferencesHelper(this, 0);
		// The push registration id is fetched only when MainActivity has none yet, because the
		// Login request sends it along.
		if(MainActivity.device_token==null){
			PushAgent mPushAgent = PushAgent.getInstance(this);
	    	mPushAgent.onAppStart();
	    	MainActivity.device_token = UmengRegistrar.getRegistrationId(this);	    
		}		
	}
	private void initlogin(){
		// A separate helper built with 1, shadowing the field, prefills the phone box with the
		// number stored by the last successful login (see case 2 of myHandler).
		SharedPreferencesHelper share=new SharedPreferencesHelper(this, 1);//登陆使用
		backpwd=(TextView) findViewById(R.id.activity_denglu_TextView_wangjimima);
		loginbtn = (Button) findViewById(R.id.activity_denglu_Button_queding);
		registText = (TextView) findViewById(R.id.activity_denglu_TextView_zhuce);		
		loginphone = (EditText) findViewById(R.id.activity_denglu_EditText_shoujihao);
		loginpwd = (EditText) findViewById(R.id.activity_denglu_EditText_mima);	
		fanhui=(ImageView) findViewById(R.id.activity_denglu_fanhui);
		logining=(RelativeLayout) findViewById(R.id.activity_denglu_RelativeLayout_logining);
		llmsg=(LinearLayout) findViewById(R.id.activity_denglu_Linearlayout_msg);
		if (share != null) {
			String loginzhanghao = share.getString("number");
			if (loginzhanghao != null) {
				loginphone.setText(loginzhanghao);
			}
		}
	}
	private void click(){
		onclick oc=new onclick();
		loginbtn.setOnClickListener(oc);
		registText.setOnClickListener(oc);
		backpwd.setOnClickListener(oc);
		fanhui.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While the waiting view is up, the back icon only swaps the views back; a running
				// request thread is not stopped.
				if(logining.getVisibility()==View.VISIBLE){
					logining.setVisibility(View.GONE);
					llmsg.setVisibility(View.VISIBLE);
				}else{
					finish();
				}
			}
		});
	}

	class onclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_denglu_TextView_zhuce:
				Intent intent12 = new Intent(ActivityDengLu.this,ActivityGeRenZhuCe.class);
				startActivity(intent12);
				finish();
				break;
			case R.id.activity_denglu_Button_queding:
				tel = loginphone.getText().toString();
				
				// Checks run in order: empty phone, phone failing IsTellPhone.isMobileNO, then
				// empty password; only when all pass is the request sent.
				if (tel.equals("")) {
					ToastUtil.showToast(getApplicationContext(), "请输入手机号");
				} else if (!TextUtils.isEmpty(tel) && !IsTellPhone.isMobileNO(tel)) {
					ToastUtil.showToast(getApplicationContext(), "手机号不正确");
				} else if ("".equals(loginpwd.getText().toString())) {
					ToastUtil.showToast(getApplicationContext(), "请输入密码");
				}else{
					// Credentials go into static fields so the worker thread and the handler can
					// read them; a refused login (case 1) clears them again.
					FragmentGeRen.number=loginphone.getText().toString();
					FragmentGeRen.pwd=loginpwd.getText().toString();
					try{
						llmsg.setVisibility(View.GONE);
						logining.setVisibility(View.VISIBLE);
						Thread thread=new Thread(){
							public void run() {																				
								// Blocking network call, which is why it runs on this thread; a
								// null reply is reported as code 3.
								String jsonString = HTTPClientHelper.HttpClientHelper("Login",FragmentGeRen.number,FragmentGeRen.pwd,MainActivity.device_token,"android");
								if(jsonString == null){
									Message msg = new Message();
									msg.what = 3;
									myHandler.sendMessage(msg);
								}else{
									// A reply that is not the expected JSON counts as no response (what 3).
									try{
										map = JSONHelper.jsonStringToMap(jsonString, new String[]{"code","errmsg","result"},null);
										// A missing or non-numeric code throws into the catch
										// below. With code 0, the result object is parsed twice:
										// once for accesstoken, which is saved at once, and once
										// for the user fields, of which only uid is used.
										int code = Integer.parseInt(map.get("code").toString());
											if(code == 0){
												Map map2 =JSONHelper.jsonStringToMap(map.get("result").toString(), new String[]{"accesstoken"},null);
												String token=map2.get("accesstoken").toString();
												share.putString("accesstoken", token);
												map1=JSONHelper.jsonStringToMap(map.get("result").toString(),
														new String[] { "uid", "username", "status", "email", "nickname", "mobile" }, null);
												FragmentGeRen.uid=map1.get("uid").toString();
												FragmentGeRen.usercenter=new ArrayList<String>();
												// getmsg runs on this worker thread before the
												// success message is posted.
												FragmentGeRen.getmsg(ActivityDengLu.this);
												Message msg = new Message();
												msg.what = 2;
												myHandler.sendMessage(msg);
											}else{
											
												Message msg = new Message();
												msg.what = 1;
												myHandler.sendMessage(msg);

											}
									}catch(Exception e){
										Message msg = new Message();
										msg.what = 3;
										myHandler.sendMessage(msg);
									}
								}
							}
						};
						thread.start();
					}catch(Exception e){
						ToastUtil.showToast(getApplicationContext(), "网络有点慢，请重新登录！");
					}					
				}
				break;
			case R.id.activity_denglu_TextView_wangjimima:
				Intent intent1 = new Intent(ActivityDengLu.this,ActivityGeRenWangJiMiMa.class);
				startActivityForResult(intent1, 1);
				break;
			}
		}
	}
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so the view changes below are made here rather than in the
			// worker.
			switch (msg.what) {
			case 1:
				FragmentGeRen.number="";
				FragmentGeRen.pwd="";
				// map was filled by the worker thread before it posted code 1, so errmsg comes
				// from that same reply.
				ToastUtil.showToast(getApplicationContext(), map.get("errmsg").toString());
				logining.setVisibility(View.GONE);
				llmsg.setVisibility(View.VISIBLE);
				break;
			case 2:
				// Success is applied only while the waiting view is still shown. If the user
				// cancelled with back, the token and uid are already saved, but the login flags
				// are not set and the page stays open.
				if(logining.getVisibility()==View.VISIBLE){					
					share.putString("uid", FragmentGeRen.uid);					
					share.putString("number", FragmentGeRen.number);					
					FragmentGeRen.islogin=true;
					ActivityDengLu.islogin1=true;
					MainActivity.state=true;
				    // The number is written to both helpers; the one built with 1 is the one
				    // initlogin reads to prefill the phone box next time.
				    SharedPreferencesHelper share=new SharedPreferencesHelper(ActivityDengLu.this, 1);
				    share.putString("number", FragmentGeRen.number);
					finish();
				}
				break;
			case 3:
				ToastUtil.showToast(getApplicationContext(), "网络异常，请检查是否开启网络！");
				logining.setVisibility(View.GONE);
				llmsg.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
    Map<String, Object> map1;
    Map<String, Object> map;
    @SuppressLint("ShowToast")
	@Override
	protected void onResume() {
    	super.onResume();
    	//友盟统计页面
    	MobclickAgent.onPageStart(mPageName); //统计页面
    	MobclickAgent.onResume(this);
	}
    protected void onPause() {    	
    	super.onPause();
    	//友盟统计页面
    	MobclickAgent.onPageEnd(mPageName);
    	MobclickAgent.onPause(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false; 
    	// Back first cancels a visible waiting view; only otherwise does it reach the default
    	// handling that closes the page.
    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
        	if(logining.getVisibility()==View.VISIBLE){
        		logining.setVisibility(View.GONE);
        		llmsg.setVisibility(View.VISIBLE);
        	}else{
        		flag = super.onKeyDown(keyCode, event);
        	}	
    	}else{
    		flag = super.onKeyDown(keyCode, event);
    	}
		return flag;
	}
}
