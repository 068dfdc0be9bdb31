/*
 * Shows a home page: a list from the Log call that a background loop scrolls one row every 2.5
 * seconds, and three income labels filled from FragmentGeRen.usercenter. onCreate inflates the
 * view, wires the controls and calls getLog, which picks a token and coordinates, calls the server
 * on a worker thread and posts a code to myHandler. The handler builds the list and starts the
 * scroll loop, shows the retry panel, or shows a notice and fetches again after getLog has cleared
 * the login. onCreateView returns the same view each time, and onDestroy stops the loop through
 * stopThread.
 */
package com.dallero.haitun.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallero.haitun.R;
import com.dallero.haitun.activity.Activitychushiye;
import com.dallero.haitun.gps.LocationDemo;
import com.dallero.haitun.helper.HTTPClientHelper;
import com.dallero.haitun.helper.JSONHelper;
import com.dallero.haitun.helper.SharedPreferencesHelper;
import com.dallero.haitun.tools.Imageloader;
import com.dallero.haitun.tools.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.net.URL;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class FragmentShouYe extends Fragment {
	View v;
	LayoutInflater ll;
	ListView listView;
	/**
	 * volatile so the scroll loop's thread sees the value onDestroy writes on the main thread.
	 */
	volatile boolean stopThread = false;
	URL url;
	Bitmap bitmap;
	/**
	 * Written by the scroll loop's thread and read by myHandler when it handles message 2.
	 */
	int index;
	List<Map<String, Object>> listLog;
	Map<String, Object> mapLog;
	String errmsg;
	
	/**
	 * Static, so the last response text is shared by every instance of this fragment.
	 */
	static String Logmsg;
	
	RelativeLayout loading;
	RelativeLayout loadDefeat;
	Button Refresh;
	
	TextView leijishouru;
	TextView zhanghuyuer;
	TextView benyueshouru;
	
	ImageLoader imageLoader;
	
	
	private final String mPageName = "FragmentShouYe";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ll = getActivity().getLayoutInflater();
		// Inflated once in onCreate with no parent, so init and getLog can use it before
		// onCreateView runs.
		v = ll.inflate(R.layout.fragment_shouye, null);

		init();

		try {

			Refresh.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					loading.setVisibility(View.VISIBLE);
					loadDefeat.setVisibility(View.GONE);
					getLog();
					
					
				}
			});
			
			getLog();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The same view is returned on each onCreateView, and a view that still has a parent can't
		// be added to a new one, so the old parent is emptied first.
		ViewGroup vg = (ViewGroup) v.getParent();

		if (vg != null) {
			vg.removeAllViews();
		}
		
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); 
		// Skipped until FragmentGeRen.usercenter has been filled, since setHeadText reads fixed
		// positions from it.
		if(FragmentGeRen.usercenter!=null){
			if(FragmentGeRen.usercenter.size() != 0){
				setHeadText(); // 当页面重新进入时更新标题中的值
			}
		}

	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); 
	}
	
	public void getLog() {
		new Thread() {
			public void run() {
				SharedPreferencesHelper share = new SharedPreferencesHelper(v.getContext(), 0);
				 String token;
				 String longitude = share.getString("longitude");
				 String latitude = share.getString("latitude");
				// Token order: the in-memory token, then the stored one, then an empty string;
				// coordinates come from preferences when both are stored, else from LocationDemo's
				// current values.
				if (Activitychushiye.accesstoken != null) {
					if(longitude != null && latitude != null){
						Logmsg = HTTPClientHelper.HttpClientHelper("Log",
								"-1", Activitychushiye.accesstoken,longitude,latitude);					
					}else{
						Logmsg = HTTPClientHelper.HttpClientHelper("Log",
								"-1", Activitychushiye.accesstoken,LocationDemo.longitude,LocationDemo.Latitude);
					}
				}else if(share.getString("accesstoken") != null){
					token = share.getString("accesstoken");
					if(longitude != null && latitude != null){
					Logmsg = HTTPClientHelper.HttpClientHelper("Log",
							"-1", token,longitude,latitude);
					}else{
						Logmsg = HTTPClientHelper.HttpClientHelper("Log",
								"-1", token,LocationDemo.longitude,LocationDemo.Latitude);
					}
				}else{
					if(longitude != null && latitude != null){
						Logmsg = HTTPClientHelper.HttpClientHelper("Log",
								"-1", "",longitude,latitude);
							}else{
								Logmsg = HTTPClientHelper.HttpClientHelper("Log",
										"-1", "",LocationDemo.longitude,LocationDemo.Latitude);
							}
				}
				
				if (Logmsg == null) {
					
					Message message = new Message();
					message.what = 3;
					myHandler.sendMessage(message);
					
				}else { 
					mapLog = JSONHelper.jsonStringToMap(Logmsg, new String[] {
							"code", "errmsg", "result" }, null);
					// A body that doesn't parse into code, errmsg and result is taken as the
					// account having been signed in elsewhere: the in-memory token, every stored
					// preference and the login flag are cleared before message 5.
					if(mapLog==null){
						
						Activitychushiye.accesstoken=null;
						share.clear();	//清除缓存
						FragmentGeRen.islogin = false;	//退出登陆
						//检测到后台已经在其他手机登录的提示
						Message message = new Message();
						message.what = 5;
						myHandler.sendMessage(message);
						return;
					}
					int code = Integer.parseInt(mapLog.get("code").toString());
					// Code 0 builds the list through message 1; any other code shows the retry
					// panel, the same as a missing response.
					if (code == 0) {

						Message message = new Message();
						message.what = 1;
						myHandler.sendMessage(message);

					} else {
						// 服务器返回错误，显示重新加载
						Message message = new Message();
						message.what = 3;
						myHandler.sendMessage(message);
					}
				}

			};
		}.start();
	}
	
//	定时刷新
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				initLog();
				break;
			case 2:
					// Moves the list to the row the loop last chose.
					listView.setSelection(index);
				break;
			case 3:
				loading.setVisibility(View.GONE);
				loadDefeat.setVisibility(View.VISIBLE);
				break;
			case 4:
				getLog();
				break;
			case 5:
				ToastUtil.showToast(getActivity(),"检测您的账号已在其他地方登录，为了您的账号安全，请重新登录！");
				// Fetches again at once; with the token and preferences now cleared, getLog takes
				// its empty-token branch.
				getLog();
				break;
			default:
				break;
			}
			
		};
	};

	/**
	 * 适配器
	 * 
	 */
	public class myBaseAdapter extends BaseAdapter {

		LayoutInflater inflater = LayoutInflater.from(v.getContext());

		@Override
		public int getCount() {
			return listLog.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listLog.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			
			View view = inflater.inflate(R.layout.fragment_shouye_list_item, null);
						
			ImageView iv = (ImageView) view.findViewById(R.id.fragmentshouye_list_itemImageView1);
			
			TextView tv1 = (TextView) view.findViewById(R.id.fragmentshouye_list_itemTextView1);
			TextView tv2 = (TextView) view.findViewById(R.id.fragmentshouye_list_itemTextView2);
			TextView tv3 = (TextView) view.findViewById(R.id.fragmentshouye_list_itemTextView3);
			
			Map<String, Object> map = listLog.get(arg0);
			
			
			imageLoader.displayImage("http://" + map.get("url").toString(), iv);
			
			
			
			// A non-string value makes its cast throw; the exception is dropped, and the labels
			// from that field on keep their layout text.
			try {
				tv1.setText((CharSequence) map.get("title"));
				tv3.setText((CharSequence) map.get("areaname"));
				tv2.setText((CharSequence) map.get("createtime"));
			} catch (Exception e) {
			}
				
				
			
			return view;
		}

	}

	/**
	 * 初始化布局控件
	 */
	private void init() {

		listView = (ListView) v.findViewById(R.id.fragment_shouye_listview);

		// Returning true consumes every touch, so the user can't scroll the list; only the timed
		// loop moves it.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				return true;
			}
		});
		

		leijishouru = (TextView) v.findViewById(R.id.fragment_shouye_textview_leijishouru);
		zhanghuyuer = (TextView) v.findViewById(R.id.fragment_shouye_textview_zhanghuyuer);
		benyueshouru = (TextView) v.findViewById(R.id.fragment_shouye_textview_benyueshouru);
		
	
		
		imageLoader =  Imageloader.initImageLoader(getActivity(),
				imageLoader, "shouye");
		loading = (RelativeLayout) v.findViewById(R.id.fragment_shouye_RelativeLayout_loading);
		loadDefeat = (RelativeLayout) v.findViewById(R.id.fragment_shouye_RelativeLayout_loadDefeat);
		
		Refresh = (Button) v.findViewById(R.id.fragment_shouye_Button_Refresh);
	}

	public void initLog() {
		listLog = JSONHelper.jsonStringToList(mapLog.get("result").toString(),
				new String[] { "url", "areaname", "jid", "title", "createtime" },
				null);

		listView.setAdapter(new myBaseAdapter());
		// Starts at the end, matching the loop in initThread, which counts down from
		// listLog.size().
		listView.setSelection(listLog.size());
		loading.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		// Each successful load starts another loop thread; all of them end only when stopThread
		// becomes true.
		initThread();
	}

	public void initThread() {
		new Thread() {
			public void run() {
				while (!stopThread) {
					// Steps i from listLog.size() down to 0, one step every 2.5 seconds, then
					// starts again; with 5 rows the selections run 5, 4, 3, 2, 1, 0, 5, and so on.
					for (int i = listLog.size(); i >= 0 && !stopThread; i--) {
						try {
							sleep(2500);
						} catch (InterruptedException e) {
							// An interrupt is only printed; the loop goes on with the next step.
							e.printStackTrace();
						}
						index = i;
						Message message = new Message();
						message.what = 2;
						myHandler.sendMessage(message);
					}
				}

			};
		}.start();
	}

	public void setHeadText() { // 更改标题中的值，usercenter为FragmentGeRen的静态变量
		
		// Reads entries 9, 8 and 10 of usercenter for the three labels, so those positions must
		// match the order FragmentGeRen fills the list in.
		leijishouru.setText("累计收入："+FragmentGeRen.usercenter.get(9)+"元");
		zhanghuyuer.setText("账户余额："+FragmentGeRen.usercenter.get(8)+"元");
		benyueshouru.setText("本月收入："+FragmentGeRen.usercenter.get(10)+"元");
		
		
	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The loop checks this flag between sleeps, so it exits after at most one more 2.5-second
		// wait and one more message 2.
		stopThread = true;
	}
}
