/*
 * Lists the signed-in user's tasks whose enrollstatus is 3, shows them as in progress, and opens a
 * task's detail screen when one is tapped. getMyTask fetches the MyTask reply on a worker thread,
 * keeps the parsed reply in mapMyTask and posts a numbered message to myHandler. The handler runs
 * on the main thread and either builds the list through initMyTask, shows the retry panel, or
 * sends the user to the login screen. The list, the adapter and the click listener all read the
 * shared listWorking, which initMyTask rebuilds after each successful fetch.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityGongZuoZhong extends Activity {

	ImageView fanhui;
	Handler myHandler;
	SharedPreferencesHelper share;
	/**
	 * Set by the worker thread in getMyTask, so onResume refetches only once a load has already
	 * started; returning from the detail screen therefore refreshes the list.
	 */
	boolean isresume = false;
	private final String mPageName = "ActivityGongZuoZhong";

	RelativeLayout loading, loadDefeat;
	/**
	 * listMyTask holds every parsed task; listWorking holds only those with enrollstatus 3 and
	 * backs both MyAdapter and the item click listener.
	 */
	List<Map<String, Object>> listWorking, listMyTask;
	/**
	 * Written by the worker thread before it posts a message, then read on the main thread by the
	 * handler and initMyTask.
	 */
	Map<String, Object> mapMyTask;
	Button refresh;
	String jid;
	TextView tvstatus;
	ImageView ivXiaoXi;
	MyAdapter adapter;
	ListView listView;
	String errmsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gongzuozhong);
		init();
		// share must be set before getMyTask runs, because its thread reads the stored token when
		// Activitychushiye.accesstoken is null.
		share = new SharedPreferencesHelper(ActivityGongZuoZhong.this, 0);
		FragmentGeRen.isxiaoxi = true;
		getMyTask();
    }

	public void init() {
		fanhui = (ImageView) findViewById(R.id.activity_gongzuozhong_fanhui);
		loading = (RelativeLayout) findViewById(R.id.activity_gongzuozhong_RelativeLayout_loading);
		loadDefeat = (RelativeLayout) findViewById(R.id.activity_gongzuozhong_RelativeLayout_loadDefeat);
		listView = (ListView) findViewById(R.id.activity_gongzuozhong_ListView);
		refresh = (Button) findViewById(R.id.activity_gongzuozhong_Button_Refresh);
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Swaps the failure panel back to the loading panel before refetching; handler
				// cases 0 and 2 reverse this.
				loadDefeat.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				getMyTask();
			}
		});

		fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		if (isresume) {

			getMyTask();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * Posts 2 when no reply arrives and 3 when the reply does not parse to a map. That case is
	 * treated as a lost session, so the in-memory token, stored preferences and login flags are
	 * cleared first. It posts 1 on code 0 and 0 on any other code, after saving errmsg.
	 */
	public void getMyTask() {
		new Thread() {
			public void run() {
				isresume = true;
				String json = null;
				// 用于网络连接（连接网络，请求数据，返回json数据）
				if (Activitychushiye.accesstoken != null) {
					json = HTTPClientHelper.HttpClientHelper("MyTask", "-1", Activitychushiye.accesstoken,
							FragmentGeRen.uid);
				} else {
					json = HTTPClientHelper.HttpClientHelper("MyTask", "-1", share.getString("accesstoken"),
							FragmentGeRen.uid);
				}

				if (json == null) {
					Message message = new Message();
					message.what = 2;
					myHandler.sendMessage(message);
				} else {
					String[] key = { "code", "errmsg", "result" };
					// 将json数据转化
					mapMyTask = JSONHelper.jsonStringToMap(json, key, null);
					if (mapMyTask == null) {
						Activitychushiye.accesstoken = null;
						share.clear();
						MainActivity.state = false;
						FragmentGeRen.islogin = false;
						Message message = new Message();
						message.what = 3;
						myHandler.sendMessage(message);
					} else {
						// 将返回码转成整数
						int code = Integer.parseInt(mapMyTask.get("code").toString());
						// 判断，返回码若为0则将数据发到主线程，否则吐司提醒
						if (code == 0) {
							Message message = new Message();
							message.what = 1;
							myHandler.sendMessage(message);
						} else {
							errmsg = mapMyTask.get("errmsg").toString();
							Message message = new Message();
							message.what = 0;
							myHandler.sendMessage(message);
						}
					}
				}

			}

		}.start();
	}

	/**
	 * Runs on the main thread after message 1. A non-empty result is parsed as a list and
	 * filtered: for enrollstatus values "1", "3", "3", listWorking gets the second and third
	 * tasks. Each such call attaches a new MyAdapter and click listener, while an empty result
	 * only empties the list already shown.
	 */
	public void initMyTask() {
		if (!"".equals(mapMyTask.get("result").toString())) {
			listMyTask = JSONHelper.jsonStringToList(mapMyTask.get("result").toString(),
					new String[] { "jid", "colorcode", "btitle", "areaname", "publish_times", "pay", "pay_type", "jobtype", "enrollstatus" }, null);
			listWorking = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < listMyTask.size(); i++) {
				int enrollstatus = Integer.parseInt((String) listMyTask.get(i).get("enrollstatus"));
				if (enrollstatus == 3) {
					listWorking.add(listMyTask.get(i));
				}
			}
			if (listWorking != null) {
				adapter = new MyAdapter();
				loading.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new myOnItemClickListener());
			}
		} else {
			// Before the first non-empty load there is no adapter and listWorking may still be
			// null, so nothing is cleared.
			if (adapter != null) {
				listWorking.clear();
				adapter.notifyDataSetChanged();
			}
			loading.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	class myOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Intent intent = new Intent(ActivityGongZuoZhong.this, ActivityRenWuXiangQing.class);
			// arg2 is the tapped row's position, which is its index in listWorking because
			// MyAdapter serves that same list.
			jid = (String) listWorking.get(arg2).get("jid");
			intent.putExtra("jid", jid);
			startActivity(intent);
		}
	}

	class MyAdapter extends BaseAdapter {
		LayoutInflater li = LayoutInflater.from(ActivityGongZuoZhong.this);

		@Override
		public int getCount() {
			return listWorking.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listWorking.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Inflates a new row on every call; tvstatus and ivXiaoXi are activity fields, so they
			// end up referring to the last row built.
			arg1 = li.inflate(R.layout.activity_gongzuozhong_list_item, null);// 加载指定布局
			tvstatus = (TextView) arg1.findViewById(R.id.fragmentfujin_list_item_TextView_status);
			ivXiaoXi = (ImageView) arg1.findViewById(R.id.fragmentfujin_list_item_imageView_xiaoxi);
			ivXiaoXi.setVisibility(View.GONE);
			TextView jobtype = (TextView) arg1.findViewById(R.id.fragmentfujin_list_item_TextView_jobtype);
			TextView tv1 = (TextView) arg1.findViewById(R.id.fragmentfujin_list_itemTextView1);
			TextView tv2 = (TextView) arg1.findViewById(R.id.fragmentfujin_list_itemTextView2);
			TextView tv3 = (TextView) arg1.findViewById(R.id.fragmentfujin_list_itemTextView3);
			TextView tv5 = (TextView) arg1.findViewById(R.id.fragmentfujin_list_itemTextView5);
			TextView tv7 = (TextView) arg1.findViewById(R.id.fragmentfujin_list_itemTextView7);
			Map<String, Object> map1 = listWorking.get(arg0);
			int roundRadius = 500; // 定义角的弧度
			// colorcode must be a colour string Color.parseColor accepts, such as "#FF8800", or
			// drawing the row throws.
			int fillColor = Color.parseColor((String) map1.get("colorcode"));// 定义填充颜色
			GradientDrawable gd = new GradientDrawable();// 创建drawable
			gd.setColor(fillColor);
			// A 500 px radius exceeds half the height of a small label, so the job-type badge gets
			// fully rounded ends.
			gd.setCornerRadius(roundRadius);
			jobtype.setBackgroundDrawable(gd);
			jobtype.setText((CharSequence) map1.get("jobtype"));
			tv1.setText((CharSequence) map1.get("btitle"));
			tv2.setText((CharSequence) map1.get("areaname"));
			tv3.setText((CharSequence) map1.get("publish_times"));
			tv5.setText((CharSequence) map1.get("pay"));
			tv7.setText((CharSequence) map1.get("pay_type"));
			// Every row shows the same status text, since only enrollstatus 3 tasks are listed.
			tvstatus.setText("工作中");
			return arg1;// 最终修改之后的视图
		}

	}

	{
		// Built in an instance initializer, so the handler exists before onCreate and binds to the
		// thread that constructs the activity, the main thread; the worker thread relies on this
		// so the view changes below run there.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Case 0 is a server error with errmsg, 1 is success, 2 is no reply, and 3 is a
				// lost session, which opens login and closes this screen.
				case 0:
					ToastUtil.showToast(getApplicationContext(), errmsg);
					loading.setVisibility(View.GONE);
					loadDefeat.setVisibility(View.VISIBLE);
					break;
				case 1:
					initMyTask();
					break;
				case 2:
					ToastUtil.showToast(getApplicationContext(), "网络异常，请检查网络是否连接！");
					loading.setVisibility(View.GONE);
					loadDefeat.setVisibility(View.VISIBLE);
					break;
				case 3:
					ToastUtil.showToast(getApplicationContext(), "检测您的账号已在其他地方登录，为了您的账号安全，请重新登录！");
					Intent intent = new Intent(ActivityGongZuoZhong.this, ActivityDengLu.class);
					startActivity(intent);
					finish();
					break;
				default:
					break;
				}
			}
		};
	}
}
