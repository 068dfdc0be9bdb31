/*
 * Runs a cash-withdrawal screen: it shows the user's balance and payout account, limits what can
 * be typed as an amount, and sends a withdrawal request. Network calls run on plain background
 * threads, which store results in fields and post a message code to myhandler, and myhandler
 * updates the views on the main thread. Login state lives in static fields of other classes and in
 * shared preferences, and a bad server reply clears it. The account details are shown either from
 * ActivityTiXian.result when the fragment resumes, or from a fresh account query made when the
 * user is logged in.
 */
package com.dallero.haitun.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallero.haitun.R;
import com.dallero.haitun.activity.ActivityDengLu;
import com.dallero.haitun.activity.ActivityTiXian;
import com.dallero.haitun.activity.Activitychushiye;
import com.dallero.haitun.activity.MainActivity;
import com.dallero.haitun.helper.HTTPClientHelper;
import com.dallero.haitun.helper.JSONHelper;
import com.dallero.haitun.helper.SharedPreferencesHelper;
import com.dallero.haitun.tools.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

@SuppressLint("HandlerLeak")
@SuppressWarnings({"deprecation","null"})
public class FragmentTiXian extends Fragment {

	SharedPreferencesHelper share;
	View v;
	TextView yinhang;
	TextView yonghuming;
	TextView tixianzhanghao;
	Button queding;
	Button tixian;
	TextView money;
	// Written by the withdrawal thread with the parsed reply (code, errmsg, result), and read
	// later by myhandler in cases 1 and 4, so the thread must assign it before it posts the
	// message.
	Map<String, Object> map;
	String banktype;
	// Filled by the account-query thread in the fixed order usermoney, truename, collecttype,
	// banknumber. Case 2 of myhandler reads it back by index 0 to 3, so that order must not
	// change.
	ArrayList<String> TiXianNeiRong;
	EditText Etmoney;
	RelativeLayout rll;
	InputMethodManager imm;

	// Page name passed to the analytics start and end calls in onResume and onPause.
	private final String mPageName = "FragmentTiXian";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.fragment_tixian, container, false);		
	
		yinhang=(TextView) v.findViewById(R.id.fragment_tixian_textview_yinhang);
		yonghuming=(TextView) v.findViewById(R.id.fragment_tixian_textview_yonghuming);
		tixianzhanghao=(TextView) v.findViewById(R.id.fragment_tixian_textview_tixianzhanghao);
		money=(TextView) v.findViewById(R.id.fragment_tixian_textview_tixianjiner);
		queding=(Button) v.findViewById(R.id.fragment_tixian_button_queding);
		tixian=(Button)v.findViewById(R.id.fragment_tixian_button_tixian);
		Etmoney=(EditText)v.findViewById(R.id.fragment_tixian_editText1_money);
		Etmoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Each setText in this method fires onTextChanged again with the corrected text,
				// so every rule here has to reach a stable value.
				String string = s.toString().trim();

				if (string.contains(".")) {
					// Keeps at most two digits after the point. For example, "12.345" has its
					// point at index 2 and length 6, so 6-1-2=3 is over 2, and the text is cut to
					// index 5, giving "12.34".
					if (string.length() - 1 - string.indexOf(".") > 2) {
						string = string.subSequence(0,
							string.indexOf(".") + 3).toString();
						Etmoney.setText(string);
						Etmoney.setSelection(string.length());
					}
				}

				// A lone "." becomes "0.", and the cursor is placed after the point at index 2.
				if (string.trim().equals(".")) {
					string = "0" + string;
					Etmoney.setText(string);
					Etmoney.setSelection(2);
				}

				// A leading zero may only be followed by a point. For example, "05" is cut back to
				// "0", while "0.5" is left as it is.
				if (string.startsWith("0")
					&& string.trim().length() > 1) {
					if (!string.substring(1, 2).equals(".")) {
						Etmoney.setText(string.subSequence(0, 1));
						Etmoney.setSelection(1);
						return;
					}
				}
				if (!TextUtils.isEmpty(string) && string.length() > 0) {
                    if (string.length() == 1 && string.charAt(0) == '.') {
                        Etmoney.setText("");
                    }
                }
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		TiXianNeiRong=new ArrayList<String>();

		
		// Kept for the touch listener on rll, which uses it to hide the keyboard.
		imm= (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);	
		rll=(RelativeLayout)v.findViewById(R.id.fragment_tixian_rll);


		tixian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens ActivityTiXian. When the user comes back, onResume reads
				// ActivityTiXian.result and shows it through settext.
				Intent intent=new Intent(getActivity(),ActivityTiXian.class);
				
				startActivity(intent);
			}
		});
		Etmoney.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Restores the cursor that the rll touch listener hides, and brings the keyboard
				 // up again.
				 Etmoney.setCursorVisible(true);
				 Etmoney.requestFocus();
		         InputMethodManager imm = (InputMethodManager)Etmoney.getContext()
		         .getSystemService(Context.INPUT_METHOD_SERVICE);
		         imm.showSoftInput(Etmoney, 0);

			}
		});
		queding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//如果编辑框中数值大于10000元则提示，如果小于50元则提示，,如果为空则提示，


				final String num=Etmoney.getText().toString().trim();
				// Checks run in order: empty, exactly "0", below 50, above 10000. The limits are
				// inclusive, so "50" and "10000.00" pass, while "49.99" gets the minimum message.
				if(num.equals(""))
				{
					ToastUtil.showToast(getActivity(), "请输入金额！");
				}else {
					if(num.equals("0"))
					{
						ToastUtil.showToast(getActivity(), "输入金额不能为0");
					}else {
						
						Double minmoney=50.00;
						Double maxmoney=10000.00;
						Double jine=Double.parseDouble(Etmoney.getText().toString().trim());
						if(jine<minmoney)
						{
							
							ToastUtil.showToast(getActivity(), "提现金额不能小于50.00元");
						}else {
							if(jine>maxmoney)
							{
								
								ToastUtil.showToast(getActivity(), "提现金额不能大于10000.00元");
							}else {
								if(jine<=maxmoney&&jine>=minmoney)
								{
									
										// The network call runs off the main thread. The outcome
										// only reaches the UI through myhandler, whose cases 1, 3,
										// 4 and 5 enable the button again.
										queding.setEnabled(false);
										new Thread()
										{
											public void run() {
												super.run();
												// Created inside the thread from the inflated view's
												// context, and used as the fallback source for the
												// access token.
												share =new SharedPreferencesHelper(FragmentTiXian.this.v.getContext(),0);
												String jieguo;
												//如果此时这个线程是第一次启动的，那么accesstoken为空，直接从SharedPreferencesHelper中获得
												if(Activitychushiye.accesstoken!=null)
												{
													 jieguo=HTTPClientHelper.HttpClientHelper("Extraction", "-1",Activitychushiye.accesstoken,FragmentGeRen.uid,num);
												}else {
													 jieguo=HTTPClientHelper.HttpClientHelper("Extraction", "-1",share.getString("accesstoken"),FragmentGeRen.uid,num);

												}
														
												// JSONHelper.jsonStringToMap is called before the
												// null check on jieguo.
												map=JSONHelper.jsonStringToMap(jieguo, new String[]{"code","errmsg","result"}, null);

												// A response that cannot be parsed is treated as the
												// account being logged in elsewhere. All session
												// state is cleared and code 3 sends the user to the
												// login screen. No response at all is a network failure.
												if(jieguo==null){
													Message message=new Message();
													message.what=5;
													myhandler.sendMessage(message);
												}else if(map==null){
													//如果map为空，说明此时的accesstoken也是原先的access因为此时更新了本地的access，说明另外一台设备登录了
													Activitychushiye.accesstoken=null;
													share.clear();
													FragmentGeRen.islogin=false;
													MainActivity.state=false;
													Message message=new Message();
													message.what=3;
													myhandler.sendMessage(message);
												}else {
													// A code of 0 means success and is sent as message
													// 1. Any other code is sent as message 4, which
													// shows the server's errmsg.
													int code=Integer.parseInt(map.get("code").toString());
													if(code==0){
														Message message=new Message();
														message.what=1;
														myhandler.sendMessage(message);
													}else {
														Message message=new Message();
														message.what=4;
														myhandler.sendMessage(message);
													}

												}

											}
										}.start();
									
								}else {
									
									ToastUtil.showToast(getActivity(), "每次提现最大金额10000元，最小50元");
								}
							}
						}
					}
				}
				
			}
		});

		rll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns true only when the keyboard was actually hidden, so the touch is
				// consumed only in that case.
				boolean hidden=false;
				Etmoney.setCursorVisible(false);

				// Only the first touch of a gesture hides the keyboard. The cursor, though, is
				// hidden on every touch event.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					//隐藏键盘
					if (getActivity().getCurrentFocus() != null) {
						if (getActivity().getCurrentFocus().getWindowToken() != null) {
							hidden = imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}
				}
				return hidden;
			}
		});

		return v;
	}




	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);

		// ActivityTiXian.result is null until it is set elsewhere. settext also skips the empty
		// string, which it sets itself after use.
		if(ActivityTiXian.result!=null)
		{
			settext();
			//结果不为空，显示。为空不理他
		}
		
		//如果是true，就获得信息，如果是false，值为空
		if(FragmentGeRen.islogin){
			new Thread()
			{
				
				
				public void run() {
					String jieguo;
					share=new SharedPreferencesHelper(v.getContext(),0);
					//判断是否存在uid，true的话获得信息，false的话，下面内容全部为空
					if(share.getString("uid")!=null)
					{
						//如果此时这个线程是第一次启动的，那么accesstoken为空，直接从SharedPreferencesHelper中获得
						if(Activitychushiye.accesstoken!=null)
						{
							 jieguo=HTTPClientHelper.HttpClientHelper("GetExtraction", "-1",Activitychushiye.accesstoken,FragmentGeRen.uid);
						}else {
							 jieguo=HTTPClientHelper.HttpClientHelper("GetExtraction", "-1",share.getString("accesstoken"),FragmentGeRen.uid);

						}
						// A null reply is ignored here: no message is posted and the button state
						// is not touched.
						if(jieguo!=null){
							Map<String, Object> maptixian=JSONHelper.jsonStringToMap(jieguo, new String[]{"code","result"}, null);
							// An unreadable reply is handled as a lost session, the same way the
							// withdrawal thread handles it. This path leaves MainActivity.state as
							// it is.
							if(maptixian==null){
								Activitychushiye.accesstoken=null;
								share.clear();
								FragmentGeRen.islogin=false;
								Message message=new Message();
								message.what=3;
								myhandler.sendMessage(message);
							}else {

								// The "result" value is itself a JSON string, so it is parsed a
								// second time to get the four account fields.
								Map<String, Object> account=JSONHelper.jsonStringToMap(maptixian.get("result").toString(), new String[]{"usermoney","truename","collecttype","banknumber"}, null);
								TiXianNeiRong.add(account.get("usermoney").toString());
								TiXianNeiRong.add(account.get("truename").toString());
								TiXianNeiRong.add(account.get("collecttype").toString());
								TiXianNeiRong.add(account.get("banknumber").toString());
								Message message=new Message();
								message.what=2;
								myhandler.sendMessage(message);
							}
						}

					}

				}
			}.start();
		}else {
			//如果这个不为空，就把值为空
			if(TiXianNeiRong!=null)
			{
				TiXianNeiRong.clear();
				yinhang.setText("");
				yonghuming.setText("");
				tixianzhanghao.setText("");
				money.setText("");
			}
		}
	}

	


	// Built on the main thread, so handleMessage runs there and may touch views. Codes: 1
	// withdrawal ok, 2 account info loaded, 3 session invalid, 4 server refused with errmsg, 5 no
	// response to a withdrawal.
	Handler myhandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Success: shows the server's errmsg as the toast, then parses map's result again to
			// refresh the balance text.
			case 1:
				queding.setEnabled(true);
				ToastUtil.showToast(getActivity(), map.get("errmsg").toString());
				//刷新余额
				final Map<String, Object> account=JSONHelper.jsonStringToMap(map.get("result").toString(), new String[]{"usermoney"}, null);
				money.setText(account.get("usermoney").toString());
				break;

			case 2:
				//如果有数据那么就显示
				if(TiXianNeiRong.size()!=0){
					yinhang.setText(TiXianNeiRong.get(2));
					yonghuming.setText(TiXianNeiRong.get(1));
					tixianzhanghao.setText(TiXianNeiRong.get(3));
					money.setText(TiXianNeiRong.get(0));
					TiXianNeiRong.clear();
				}
				
				break;
			case 3:
				//提示已经在另外一个设备登录，并返回登录页面
				queding.setEnabled(true);
				ToastUtil.showToast(getActivity(), "检测您的账号已在其他地方登录，为了您的账号安全，请重新登录！");
				// Sends the user to ActivityDengLu after the session state has already been
				// cleared in the worker thread.
				Intent intent=new Intent(getActivity(),ActivityDengLu.class);
				startActivity(intent);
				break;
			case 4:
				queding.setEnabled(true);
				ToastUtil.showToast(getActivity(), map.get("errmsg").toString());
				break;
			case 5:
				queding.setEnabled(true);
				ToastUtil.showToast(getActivity(), "网络异常，请检查网络是否连接！");
				break;
			default:
				break;

			}
		}
	};

	// Shows the account details that ActivityTiXian left behind, then sets the shared result to
	// "". A later resume therefore does not apply the same data twice.
	private void settext() {
		if(!ActivityTiXian.result.equals(""))
		{
			final Map<String, Object> account=JSONHelper.jsonStringToMap(ActivityTiXian.result, new String[]{"usermoney","truename","banknumber","collecttype"}, null);
			// The keys are read one by one into the views: collecttype goes to the bank label,
			// truename to the name, banknumber to the account and usermoney to the balance.
			yinhang.setText(account.get("collecttype").toString());
			yonghuming.setText(account.get("truename").toString());
			tixianzhanghao.setText(account.get("banknumber").toString());
			money.setText(account.get("usermoney").toString());
			
			ActivityTiXian.result="";
		}
		
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
