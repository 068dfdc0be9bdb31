/*
 * Loads the task list for FragmentGeRen.uid from the server on a background thread and shows only
 * the entries whose enrollstatus is 6. getMyTask posts a result code to myHandler. On the main
 * thread, the handler then shows an error panel, sends the user to the login screen after wiping
 * stored session data, or calls initMyTask. initMyTask filters the rows into listDaiPingJia and
 * binds MyAdapter. The fetch thread sets mapMyTask and errmsg before posting, so the handler reads
 * values that are already in place. Tapping a row opens the task detail screen with that row's
 * jid.
 */
package com.dallero.haitun.activity;

import android.annotation.SuppressLint;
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

/**
 * The suppression covers the anonymous myHandler below, which keeps a reference to this activity
 * while messages are queued.
 */
@SuppressLint("HandlerLeak")
public class ActivityDaiPingJia extends Activity{
	ImageView fanhui,ivXiaoXi;
	RelativeLayout loading,loadDefeat;
	TextView tvstatus;
	ListView listView;
	Button refresh;
	String  errmsg;
	String jid;
	MyAdapter adapter;
	List<Map<String, Object>> listMyTask;
	Map<String, Object> mapMyTask;
	SharedPreferencesHelper share;
	/**
	 * Filtered subset of listMyTask; MyAdapter and the item click listener both index into this
	 * list, so a list position maps straight to an entry here.
	 */
	List<Map<String, Object>> listDaiPingJia;
	private final String mPageName = "ActivityDaiPingJia";
	 /**
	  * Set to true by the fetch thread, so onResume requests again only after a fetch has started;
	  * the first resume after onCreate does not send a second request.
	  */
	 boolean isresume=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daipingjia);
		// Holds the persisted accesstoken, used when the static token in Activitychushiye is null,
		// and is cleared when the server reply cannot be parsed.
		share=new SharedPreferencesHelper(this, 0);
		init();
		FragmentGeRen.isxiaoxi=true;
		// The first load happens here; later loads come from onResume or the refresh button.
		getMyTask();
	}

	public void init() {
		fanhui = (ImageView) findViewById(R.id.activity_daipingjia_fanhui);
		loading = (RelativeLayout) findViewById(R.id.activity_daipingjia_RelativeLayout_loading);
		loadDefeat = (RelativeLayout) findViewById(R.id.activity_daipingjia_RelativeLayout_loadDefeat);
		listView=(ListView)findViewById(R.id.activity_daipingjia_ListView);
		
		refresh = (Button) findViewById(R.id.activity_daipingjia_Button_Refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Swaps the failure panel for the loading panel before refetching; the handler
				// hides loading again on every outcome except session loss, where the activity
				// finishes instead.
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
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		if (isresume) {
			getMyTask();
		}
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	/**
	 * Runs the "MyTask" request off the main thread and reports through exactly one message: 2 for
	 * no response, 3 for an unparsable reply, 1 for code 0, or 0 for any other code.
	 */
	public void getMyTask(){
		new Thread() {
			public void run() {
				isresume=true;
				String jsonString;
				// Prefers the in-memory token and falls back to the one saved in shared
				// preferences.
				if (Activitychushiye.accesstoken!=null) {
					jsonString = HTTPClientHelper.HttpClientHelper("MyTask", "-1",Activitychushiye.accesstoken,FragmentGeRen.uid);
				}else {
					jsonString = HTTPClientHelper.HttpClientHelper("MyTask", "-1",share.getString("accesstoken"),FragmentGeRen.uid);
				}
					
				if (jsonString == null) {
					Message message = new Message();
					message.what = 2;
					myHandler.sendMessage(message);
				} else {
					mapMyTask = JSONHelper.jsonStringToMap(jsonString, new String[] { "code", "errmsg", "result" }, null);
					// A reply that does not parse into the three expected keys is treated as a
					// lost session: the token, stored preferences and both login flags are reset
					// before the user is sent to the login screen.
					if (mapMyTask==null) {
						Activitychushiye.accesstoken=null;
						share.clear();
						MainActivity.state=false;
						FragmentGeRen.islogin=false;
						Message message = new Message();
						message.what = 3;
						myHandler.sendMessage(message);
					}else {
					int code = Integer.parseInt(mapMyTask.get("code").toString());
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
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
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
				Intent intent=new Intent(ActivityDaiPingJia.this,ActivityDengLu.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	};
	
	public void initMyTask(){
		// An empty result string means no tasks; in that case the else branch empties any list
		// already shown instead of building a new one.
		if(!mapMyTask.get("result").toString().equals("")){
			listMyTask=JSONHelper.jsonStringToList(mapMyTask.get("result")
					.toString(), new String[] { "jid", "colorcode", "btitle", "areaname", "publish_times", "pay", "pay_type", "jobtype","enrollstatus" }, null);
		
			listDaiPingJia=new ArrayList<Map<String,Object>>();
			
			// Keeps only rows with enrollstatus 6, preserving server order. For example, statuses
			// "2","6","6" leave the second and third rows, at positions 0 and 1.
			for (int i = 0; i <listMyTask.size(); i++) {
				int enrollstatus=Integer.parseInt((String) listMyTask.get(i).get("enrollstatus"));
				
				if(enrollstatus==6){
					
					listDaiPingJia.add(listMyTask.get(i));

					
				}
				
			}
			if(listDaiPingJia!=null){
						adapter=new  MyAdapter();
					loading.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(adapter);
					
				listView.setOnItemClickListener(new myOnItemClickListener());
			}
			
		}else {
			// The list is cleared in place so the existing adapter sees the change; if no adapter
			// was ever set, the list view stays empty.
			if(adapter!=null){
				listDaiPingJia.clear();
				adapter.notifyDataSetChanged();
			}
			loading.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		
	}
	class  myOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent =new Intent(ActivityDaiPingJia.this,ActivityRenWuXiangQing.class); 
			jid=(String) listDaiPingJia.get(arg2).get("jid");
			intent.putExtra("jid", jid);
			startActivity(intent);	
			
		}
		
	}
	class MyAdapter extends BaseAdapter{    
		
		LayoutInflater li =LayoutInflater.from(ActivityDaiPingJia.this);
		@Override
		public int getCount() {
			return listDaiPingJia.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listDaiPingJia.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			
				// Each call inflates a fresh row and ignores the recycled view passed in.
				arg1=li.inflate(R.layout.activity_daipingjia_list_item, null);
				tvstatus=(TextView) arg1.findViewById(R.id.fragmentfujin_list_item_TextView_status);
				ivXiaoXi=(ImageView) arg1.findViewById(R.id.fragmentfujin_list_item_imageView_xiaoxi);
				ivXiaoXi.setVisibility(View.GONE);
				TextView jobtype=(TextView) arg1.findViewById(R.id.fragmentfujin_list_item_TextView_jobtype);
				TextView tv1=(TextView) arg1.findViewById(R.id.fragmentfujin_list_itemTextView1);
				TextView tv2=(TextView) arg1.findViewById(R.id.fragmentfujin_list_itemTextView2);
				TextView tv3=(TextView) arg1.findViewById(R.id.fragmentfujin_list_itemTextView3);
				
				TextView tv5=(TextView) arg1.findViewById(R.id.fragmentfujin_list_itemTextView5);
				
				TextView tv7=(TextView) arg1.findViewById(R.id.fragmentfujin_list_itemTextView7);
				
				Map<String, Object> map1 = listDaiPingJia.get(arg0);
				
				int roundRadius = 500; // 矩形四个圆角的半径
		        // colorcode must be in a form Color.parseColor accepts, such as "#FF8800"; any
		        // other value throws. The radius of 500 rounds the short label's ends fully.
		        int fillColor  =  Color.parseColor((String) map1.get("colorcode")); // 内部填充颜色  
		        GradientDrawable gd = new GradientDrawable();
		        gd.setColor(fillColor);
		        gd.setCornerRadius(roundRadius);
		        jobtype.setBackgroundDrawable(gd);
				
				jobtype.setText((CharSequence) map1.get("jobtype"));
				
				tv1.setText((CharSequence) map1.get("btitle"));
				tv2.setText((CharSequence) map1.get("areaname"));
				tv3.setText((CharSequence) map1.get("publish_times"));
				
				tv5.setText((CharSequence) map1.get("pay"));
				tv7.setText((CharSequence) map1.get("pay_type"));
				// Every row gets the same status label because the list holds only status-6
				// entries.
				tvstatus.setText("待评价");
			
			
			return arg1;
		}
	}
	
}
