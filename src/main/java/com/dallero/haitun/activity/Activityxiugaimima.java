/*
 * Lets a signed-in user change the password. The confirm button checks the two new-password fields
 * on the UI thread. A background thread then sends an UpdatePassword request and turns the reply
 * into a message code for myHandler, which shows a toast and may close the screen or open the
 * login screen. The errmsg field carries the server's text from the worker thread to the handler.
 * onResume and onPause report the page to the analytics agent under a fixed page name.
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

import com.dallero.haitun.R;
import com.dallero.haitun.fragment.FragmentGeRen;
import com.dallero.haitun.helper.HTTPClientHelper;
import com.dallero.haitun.helper.JSONHelper;
import com.dallero.haitun.helper.SharedPreferencesHelper;
import com.dallero.haitun.tools.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

//修改密码
public class Activityxiugaimima extends Activity{
	//定义界面控件
	EditText old,password,repassword;
	Button queding;
	ImageView fanhui;
	SharedPreferencesHelper share;
	String errmsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiugaimima);	
		share=new SharedPreferencesHelper(this, 0);
		init();
	}
	
	
	private void init() {
	    old=(EditText) findViewById(R.id.activity_xiugaimima_EditText_yuanmima);
		//新密码
		password=(EditText) findViewById(R.id.activity_xiugaimima_EditText_xinmima);
		//再次输入为密码
		repassword=(EditText) findViewById(R.id.activity_xiugaimima_EditText_zaicishurumima);
		//确定按钮
		queding=(Button) findViewById(R.id.activity_xiugaimima_Button_queding);
		queding.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Empty fields are checked in order, new password first and then the repeat, so at
				// most one toast appears per click.
				if("".equals(password.getText().toString())){
					//如果密码未输入
					ToastUtil.showToast(getApplicationContext(), "请输入密码");
					
				}else if("".equals(repassword.getText().toString())){
					//如果另外一次密码未输入
					ToastUtil.showToast(getApplicationContext(), "请再次输入密码");
					
				}else{
					// Exact string comparison, so "abc" and "abc " count as different and no
					// request is sent.
					if(!password.getText().toString().equals(repassword.getText().toString())){
						//如果两次输入不正确
						ToastUtil.showToast(getApplicationContext(), "两次输入的密码不一致");						
					}else{
						// The network call runs off the UI thread, and its results reach the UI
						// only through myHandler messages.
						new Thread(){
							public void run() {
								String jiexi;	
								// Uses the token held in memory by Activitychushiye first, and
								// falls back to the one saved in shared preferences.
								if(Activitychushiye.accesstoken!=null){
								  jiexi=HTTPClientHelper.HttpClientHelper("UpdatePassword", "-1",
											Activitychushiye.accesstoken,FragmentGeRen.uid,old.getText().toString(), password.getText().toString(), repassword.getText().toString());									
								}else{
									  jiexi=HTTPClientHelper.HttpClientHelper("UpdatePassword", "-1",
												share.getString("accesstoken"),FragmentGeRen.uid,old.getText().toString(), password.getText().toString(), repassword.getText().toString());
								
								}
								// A null reply counts as a network failure (code 3).
								if(jiexi==null){
									//网络异常
									Message msg=new Message();
									msg.what=3;
									myHandler.sendMessage(msg);
								}else{
									//网络有返回
									
									//解析返回数据
									Map<String, Object> map= JSONHelper.jsonStringToMap(jiexi, new String[]{"code","errmsg"}, null);
									
									// A reply that can't be parsed into the code/errmsg map counts
									// as an expired session. The in-memory token, saved
									// preferences and login flags are reset before code 4 sends
									// the user to log in.
									if(map==null){
										//登录失效
										Activitychushiye.accesstoken=null;
										share.clear();
										FragmentGeRen.islogin=false;
										MainActivity.state=false;
										Message msg=new Message();
										msg.what=4;
										myHandler.sendMessage(msg);	
									}else{
								
									int code=Integer.parseInt(map.get("code").toString());
									// Stored in the field before the message is sent, so handler
									// case 1 can show it. Code 0 means success and any other value
									// means failure.
									errmsg=map.get("errmsg").toString();
									
									//判断错误编码
									if(code==0){
										//成功
										Message msg=new Message();
										msg.what=2;
										myHandler.sendMessage(msg);	
									}else{
										//失败
										Message msg=new Message();
										msg.what=1;
										myHandler.sendMessage(msg);	
									}
								 }
								}
							};
						}.start();
					}
				}
			}
		});
		//返回按钮
		fanhui=(ImageView) findViewById(R.id.activity_xiugaimima_fanhui);
		fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}
	
	//定义handler
		Handler myHandler=new Handler(){
			// Runs on the main thread. 1 shows the server's errmsg, 2 confirms and closes, 3
			// reports a network error, and 4 reports a login elsewhere and opens ActivityDengLu
			// before closing.
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					ToastUtil.showToast(getApplicationContext(), errmsg);
					break;
				case 2:
					ToastUtil.showToast(getApplicationContext(), "修改成功！");
					finish();
					break;
				case 3:
					ToastUtil.showToast(getApplicationContext(), "网络异常，请检查是否开启网络！");
					break;
				case 4:
					ToastUtil.showToast(getApplicationContext(), "检测您的账号已在其他地方登录，为了您的账号安全，请重新登录！");
					//跳转到登陆界面
					Intent intent=new Intent(Activityxiugaimima.this,ActivityDengLu.class);
					startActivity(intent);
					finish();
					break;
				default:
					break;
				}
			};
		};
		
		
		// 页面名称
		private final String mPageName = "Activityxiugaimima";

		@Override
		protected void onResume() {
			super.onResume();
			// Page start here is paired with the page end in onPause, under the same mPageName.
			MobclickAgent.onPageStart(mPageName);
			MobclickAgent.onResume(this);
		}

		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd(mPageName);
			MobclickAgent.onPause(this);
		}
}
