/*
 * Shows the signed-in user's message list and lets the user open each message. Each load starts a
 * worker thread that calls the "MyMessage" endpoint, keeps the parsed reply in mapMyMessage, and
 * posts a result code to myHandler. The handler runs on the UI thread and either switches between
 * the spinner and the failure panel, shows the server error, sends the user to the login screen,
 * or calls initMyMessage to build the rows. Tapping a row records its jid, starts a second thread
 * that marks that message read, and opens the detail screen. When the screen comes back to the
 * front, onResume reloads the list.
 */
package com.dallero.haitun.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallero.haitun.R;
import com.dallero.haitun.fragment.FragmentGeRen;
import com.dallero.haitun.helper.HTTPClientHelper;
import com.dallero.haitun.helper.JSONHelper;
import com.dallero.haitun.helper.SharedPreferencesHelper;
import com.dallero.haitun.tools.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class ActivityWoDeXiaoXi extends Activity{
	ListView listView;
	RelativeLayout loading;
	RelativeLayout loadDefeat;
	Button refresh;
	TextView tvstatus;
	MyAdapter adapter;
	/**
	 * Rows parsed from the reply's "result" field. It stays null until the first load that has
	 * messages, and the adapter is only created at that point.
	 */
	List<Map<String, Object>> listMyMessage;
	/**
	 * Written by the worker thread before it posts code 1, and read later by initMyMessage on the
	 * UI thread.
	 */
	Map<String, Object> mapMyMessage;
	ImageView fanhui;
	SharedPreferencesHelper share;
	/**
	 * Set by a worker thread just before it posts code 2, so the handler can toast it.
	 */
	String errmsg;
	ImageView ivXiaoXi;
	/**
	 * Set by the row click before getUpdateMStatus runs, and read by that method's worker thread
	 * when it builds the request.
	 */
	String jid;
	String messagestatus;
	/**
	 * The same name goes to both onPageStart and onPageEnd so the analytics pages pair up.
	 */
	private final String mPageName = "ActivityWoDeXiaoXi";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wodexiaoxi);

		init();
		// Created after init() but before the first request, because the worker threads read the
		// stored token from it when the in-memory token is null.
		share = new SharedPreferencesHelper(ActivityWoDeXiaoXi.this, 0);
		if (share.getString("uid") != null) {
			// Both request methods send FragmentGeRen.uid, so the stored uid is copied in before
			// any request starts.
			FragmentGeRen.uid = share.getString("uid");
		}
		FragmentGeRen.isxiaoxi = true;
		getMyMessage();

	}

	public void init() {
		loading = (RelativeLayout) findViewById(R.id.activity_wodexiaoxi_RelativeLayout_loading);
		loadDefeat = (RelativeLayout) findViewById(R.id.activity_wodexiaoxi_RelativeLayout_loadDefeat);
		listView = (ListView) findViewById(R.id.activity_wodexiaoxi_ListView);
		refresh = (Button) findViewById(R.id.activity_wodexiaoxi_Button_Refresh);
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Swap the failure panel back to the spinner before retrying. The reply hides the
				// spinner again.
				loadDefeat.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				getMyMessage();
			}
		});
		fanhui = (ImageView) findViewById(R.id.activity_wodexiaoxi_fanhui);
		fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * 统计时长
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		// onResume also runs after onCreate, and again after returning from the detail screen, so
		// the list is fetched again and picks up read marks sent by getUpdateMStatus.
		getMyMessage();
	}


	 /**
	 * 统计时长
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);	
		MobclickAgent.onPause(this);
	}

	/**
	 * Views may only be touched on the UI thread, so worker threads post a code here. 0 means no
	 * reply, 1 means success, 2 means a nonzero server code, 3 means an unparsable reply, which
	 * is treated as a login from elsewhere, and 4 means no reply to marking a message read.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 加载失败
			case 0:
				loading.setVisibility(View.GONE);
				loadDefeat.setVisibility(View.VISIBLE);
				break;
			// 加载初始化数据正常
			case 1:
				initMyMessage();
				break;
			// 服务器返回错误
			case 2:
				ToastUtil.showToast(getApplicationContext(), errmsg);
				loading.setVisibility(View.GONE);
				loadDefeat.setVisibility(View.VISIBLE);
				break;
			// 检测用户是否在其他地方登录
			case 3:
				ToastUtil.showToast(getApplicationContext(),
						"检测您的账号已在其他地方登录，为了您的账号安全，请重新登录！");
				Intent intent = new Intent(ActivityWoDeXiaoXi.this,
						ActivityDengLu.class);											
				startActivity(intent);
				// Finishing here removes this screen from the back stack, so pressing back from
				// the login screen does not return to a list whose session was just cleared.
				finish();
				break;
			// 消息状态更新失败，列表保持原样
			case 4:
				ToastUtil.showToast(getApplicationContext(), "数据更新失败，请检查网络是否连接！");
				break;
			}
		}
	};

	// 我的消息列表接口
	public void getMyMessage() {
		// Each call starts its own thread. Results reach the views only through myHandler, because
		// this thread must not touch them.
		new Thread() {

			@Override
			public void run() {
				String jsonString = null;
				// The in-memory token from the splash screen is used first. The stored token is
				// the fallback when that one has been cleared.
				if (Activitychushiye.accesstoken != null) {
					jsonString = HTTPClientHelper.HttpClientHelper("MyMessage",
							"-1", Activitychushiye.accesstoken, FragmentGeRen.uid);
				} else {
					jsonString = HTTPClientHelper.HttpClientHelper("MyMessage",
							"-1", share.getString("accesstoken"), FragmentGeRen.uid);
				}
				
				if (jsonString == null) {
					Message msg = new Message();
					msg.what = 0;
					myHandler.sendMessage(msg);
				} else {
					// Only the code, errmsg and result keys are read. A null result, meaning the
					// reply could not be parsed, is treated as the session being taken over
					// elsewhere.
					mapMyMessage = JSONHelper.jsonStringToMap(jsonString, new String[] {
							"code", "errmsg", "result" }, null);

					if (mapMyMessage == null) {
						// The token in memory and in storage, and the login flags in the other
						// screens, are all cleared before code 3 is posted, so the login screen
						// starts from a logged-out state.
						Activitychushiye.accesstoken = null;
						share.clear();
						FragmentGeRen.islogin = false;
						MainActivity.state = false;
						Message msgCD = new Message();
						msgCD.what = 3;
						myHandler.sendMessage(msgCD);
					} else {
						// The code is compared as an int. For example, "0" posts 1 and the list is
						// built, while "5" copies errmsg and posts 2.
						int code = Integer
								.parseInt(mapMyMessage.get("code").toString());
						if (code == 0) {
							Message msgCode = new Message();
							msgCode.what = 1;
							myHandler.sendMessage(msgCode);
						} else {
							errmsg = mapMyMessage.get("errmsg").toString();
							Message msgErrmsg = new Message();
							msgErrmsg.what = 2;
							myHandler.sendMessage(msgErrmsg);
						}
					}
				}

			}

		}.start();
	}

	// 点击消息跳转后更新消息状态接口
	public void getUpdateMStatus() {
		// Sends the current jid together with "1" to "UpdateMStatus". The jid field is read when
		// the thread runs, not when this method is called.
		new Thread() {

			@Override
			public void run() {
				String jsonString = null;
				if (Activitychushiye.accesstoken != null) {
					jsonString = HTTPClientHelper.HttpClientHelper(
							"UpdateMStatus", "-1", Activitychushiye.accesstoken,
							FragmentGeRen.uid, jid,"1");
				} else {
					jsonString = HTTPClientHelper.HttpClientHelper(
							"UpdateMStatus", "-1", share.getString("accesstoken"),
							FragmentGeRen.uid, jid,"1");
				}
				// 如果网络连不上的情况
				if (jsonString == null) {
					Message msg = new Message();
					msg.what = 4;
					myHandler.sendMessage(msg);
				} else {
					Map<String, Object> mapMStatus = JSONHelper.jsonStringToMap(
							jsonString, new String[] { "code" }, null);
					// Only an unparsable reply has an effect here. Any parsed reply posts nothing,
					// whatever its code, and the read mark appears when onResume reloads the list.
					if (mapMStatus == null) {
					Activitychushiye.accesstoken = null;
					share.clear();
					FragmentGeRen.islogin = false;
					MainActivity.state = false;
					Message msgCD = new Message();
					msgCD.what = 3;
					myHandler.sendMessage(msgCD);
				} 
				}
			}

		}.start();
	}

	/**
	 * An empty "result" string means the user has no messages. Otherwise the rows are parsed again
	 * and a new adapter replaces the old one.
	 */
	public void initMyMessage() {
		//判断用户是否有消息
		if (mapMyMessage.get("result").toString().equals("")) {
			//判断是否是没有数据，还是消息刷新之后还存在数据
			if (adapter!=null) {
				// The adapter exists only after an earlier load that had rows, so this clears
				// stale rows left from before. On a first load with no messages, listMyMessage is
				// still null and this step is skipped.
				listMyMessage.clear();
				adapter.notifyDataSetChanged();
			}
			loading.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			
			
		} else {
			// Each row map keeps only the listed keys. The adapter and the click handler read jid,
			// colorcode, the text fields, enrollstatus and messagestatus from it.
			listMyMessage = JSONHelper.jsonStringToList(mapMyMessage.get(
					"result").toString(), new String[] { "jid","colorcode","btitle","areaname","publish_times","pay","pay_type","jobtype","enrollstatus","messagestatus" }, null);
			adapter = new MyAdapter();
			listView.setAdapter(adapter);
			loading.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setOnItemClickListener(new myOnItemClickListener());
		}
	}

	class myOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(ActivityWoDeXiaoXi.this,
					ActivityRenWuXiangQing.class);
			// jid is stored in the field before getUpdateMStatus is called, because that method's
			// thread reads the field rather than taking a parameter.
			jid = (String) listMyMessage.get(position).get("jid");
			intent.putExtra("jid",jid);
			getUpdateMStatus();
			startActivity(intent);
		}

	}

	class MyAdapter extends BaseAdapter {
		LayoutInflater li;

		public MyAdapter() {
			this.li = LayoutInflater.from(ActivityWoDeXiaoXi.this);
		}

		@Override
		public int getCount() {
			return listMyMessage.size();
		}

		@Override
		public Object getItem(int position) {
			return listMyMessage.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not reused. tvstatus and
			// ivXiaoXi are activity fields that are overwritten for each row, so they only ever
			// refer to the row being built.
			View v = li.inflate(R.layout.activity_wodexiaoxi_list_item, null);
			tvstatus = (TextView) v
					.findViewById(R.id.fragmentfujin_list_item_TextView_status);
			ivXiaoXi = (ImageView) v
					.findViewById(R.id.fragmentfujin_list_item_imageView_xiaoxi);
			// The unread badge starts hidden, so a row whose status cannot be parsed shows no
			// badge.
			ivXiaoXi.setVisibility(View.GONE);
			TextView tv0 = (TextView) v
					.findViewById(R.id.fragmentfujin_list_item_TextView_jobtype);
			TextView tv1 = (TextView) v
					.findViewById(R.id.fragmentfujin_list_itemTextView1);
			TextView tv2 = (TextView) v
					.findViewById(R.id.fragmentfujin_list_itemTextView2);
			TextView tv3 = (TextView) v
					.findViewById(R.id.fragmentfujin_list_itemTextView3);
			TextView tv5 = (TextView) v
					.findViewById(R.id.fragmentfujin_list_itemTextView5);
			TextView tv7 = (TextView) v
					.findViewById(R.id.fragmentfujin_list_itemTextView7);
			Map<String, Object> map = listMyMessage.get(position);
			// Color.parseColor throws on a missing or malformed colour code. The catch means that
			// only the job-type label is skipped, and the rest of the row is still filled.
			try {
				// The radius is much larger than the label's height, so the background is drawn as
				// a pill with fully rounded ends.
				int roundRadius = 500;
				int fillColor = Color.parseColor((String) map.get("colorcode"));// 内部填充颜色
				GradientDrawable gd = new GradientDrawable();// 创建drawable
				gd.setColor(fillColor);
				gd.setCornerRadius(roundRadius);
				tv0.setBackgroundDrawable(gd);
				tv0.setText((CharSequence) map.get("jobtype"));
			} catch (Exception e) {

			}
			// An exception anywhere in this block stops the rest of it. For example, a non-numeric
			// enrollstatus leaves the status text and the badge as they were, while the texts set
			// before it remain.
			try {
				tv1.setText((CharSequence) map.get("btitle"));
				tv2.setText((CharSequence) map.get("areaname"));
				tv3.setText((CharSequence) map.get("publish_times"));
				tv5.setText((CharSequence) map.get("pay"));
				tv7.setText((CharSequence) map.get("pay_type"));
				// The number is mapped to a label. For example, "3" gives 工作中. Values outside 0 to
				// 9, such as "12", fall to the default and show the same label as 0.
				int enrollstatus = Integer.parseInt((String) map.get("enrollstatus"));
				switch (enrollstatus) {
				// 0，没报名 1，已报名 2，已通过 3，工作中 4，待付款 5，已付款 6，待评价 7，不合适 8，已拒绝
				// 9，已结束
				case 0:
					tvstatus.setText("可报名");
					break;
				case 1:
					tvstatus.setText("已报名");
					break;
				case 2:
					tvstatus.setText("已通过");
					break;
				case 3:
					tvstatus.setText("工作中");
					break;
				case 4:
					tvstatus.setText("待付款");
					break;
				case 5:
					tvstatus.setText("已付款");
					break;
				case 6:
					tvstatus.setText("待评价");
					break;
				case 7:
					tvstatus.setText("不合适");
					break;
				case 8:
					tvstatus.setText("已拒绝");
					break;
				case 9:
					tvstatus.setText("已结束");
					break;
				default:
					tvstatus.setText("可报名");
					break;
				}
				messagestatus = (String) map.get("messagestatus");
				// 0 表示消息未读，显示提示图标
				int readState = Integer.parseInt((String) map.get("messagestatus"));
				if(readState == 0){
					ivXiaoXi.setVisibility(View.VISIBLE);
				}else{
					ivXiaoXi.setVisibility(View.GONE);
				}

			} catch (Exception e) {
			}
			return v;
		}
	}

}
