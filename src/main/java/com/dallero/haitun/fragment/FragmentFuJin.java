/*
 * Shows a paged job list requested with the current coordinates. getJobList raises the page
 * number, requests that page on a worker thread and posts a result code to myHandler. On the UI
 * thread the handler builds the list for the first page, appends later pages, or shows the retry
 * panel and rolls the page back. listJobList collects every loaded page and backs myBaseAdapter,
 * and isloading keeps the scroll listener from starting a request while another is pending.
 * Tapping a row opens ActivityRenWuXiangQing with that row's jid.
 */
package com.dallero.haitun.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallero.haitun.R;
import com.dallero.haitun.activity.ActivityRenWuXiangQing;
import com.dallero.haitun.gps.LocationDemo;
import com.dallero.haitun.helper.HTTPClientHelper;
import com.dallero.haitun.helper.JSONHelper;
import com.dallero.haitun.tools.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FragmentFuJin extends Fragment{

	private String  errmsg;
	private ListView listView;
	private View v;
	private RelativeLayout loading;
	private RelativeLayout loadDefeat;
	private Button refresh;
	private int page; // 网络请求的次数，同时作为请求的页码
	private String pageString;
    private int lastVisibleIndex; // 最后一个item的index
    /**
     * Only compared with zero: while it is 0 a successful load is treated as the first page
     * (message 1), and each end-of-list load bumps it so later successes append (message 2).
     */
    private int addstate; //当用户拖到最后一个item时，addstate改变，不再执行下拉刷新的接口，而执行上拉加载
    private boolean isloading; // 请求未返回时不再翻页
    
	
	private myBaseAdapter adapter; // 适配器，只创建一次，可以避免重复创建对象
	
	private List<Map<String, Object>> list; // 每次刷新时获取的列表
	
	private List<Map<String, Object>> list1; // 上拉加载时获取的列表
	
	private List<Map<String, Object>> listJobList; // listJobList用于存储以前添加过的数据，作为适配器的数据源
	
	/**
	 * Written on the worker thread in getJobList, and read by initJobList and refreshJobList after
	 * the handler receives the message sent from that thread.
	 */
	private Map<String, Object> mapJobList; // mapJobList用于获取服务器的数据
	

	
	private final String mPageName = "FragmentFuJin";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		
		v = inflater.inflate(R.layout.fragment_fujin, container,false);
		
		
		try {
			page=0;
			addstate = 0;
			listJobList = new ArrayList<Map<String, Object>>();
			
			adapter = new myBaseAdapter();
			
			
			
			loading = (RelativeLayout) v.findViewById(R.id.fragment_fujin_RelativeLayout_loading);
			loadDefeat = (RelativeLayout) v.findViewById(R.id.fragment_fujin_RelativeLayout_loadDefeat);
			
			refresh = (Button) v.findViewById(R.id.fragment_fujin_Button_Refresh);
			
			refresh.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					loading.setVisibility(View.VISIBLE);
					loadDefeat.setVisibility(View.GONE);
					
					getJobList();
					
					
				}
			});

			
			listView = (ListView) v.findViewById(R.id.fragment_fujin_listview);
			
			listView.setOnItemClickListener(new myOnItemClickListener());
			
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				
				@Override
				public void onScrollStateChanged(AbsListView arg0, int arg1) {
					// Loads the next page only once scrolling stops with the last row visible and
					// no request pending; with 20 rows, lastVisibleIndex must be 19.
					if(arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == adapter.getCount()-1 && !isloading){
						
						//滑动到最后一个item 并空闲时加载下一页
						addstate++;
						getJobList();
						
					}
					
				}
				
				@Override
				public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
					
					// arg1 is the first visible position and arg2 the visible count, so rows 10 to
					// 19 on screen give 10 + 10 - 1 = 19.
					lastVisibleIndex = arg1+arg2-1;
					
				}
			});
			
			getJobList(); // 网络请求服务器并解析返回值，并初始化页面
			
					
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
	
	public void getJobList(){
		
		// Set on the calling thread before the worker starts, and cleared by myHandler for every
		// message, success or failure.
		isloading = true;
		// The page is raised before the request and lowered again on failure, so a failed page 3
		// leaves page at 2 and the next call asks for 3 again.
		page++;
		pageString = page+"";

		new Thread(){
			public void run() {
				
				System.out.println("fujin经纬度："+LocationDemo.longitude+"asd:"+LocationDemo.Latitude);
				
				// 判断经纬度是否获取成功，如果获取失败直接传一个空值
				if(LocationDemo.longitude.equals("4.9E-324")){
					
					LocationDemo.longitude = "";
					LocationDemo.Latitude = "";
     				
				}

				String jsonString = HTTPClientHelper.HttpClientHelper("JobList", pageString ,LocationDemo.longitude,LocationDemo.Latitude);
				
				// No response and a body JSONHelper can't parse both end in message 3, which shows
				// the retry panel.
				if (jsonString == null) {
					
					Message message = new Message();
					message.what = 3;
					myHandler.sendMessage(message);
					
				}else{
					mapJobList = JSONHelper.jsonStringToMap(jsonString, new String[] { "code", "errmsg" , "result" }, null);
					if (mapJobList == null) { // 返回的不是约定的格式，按请求失败处理
						myHandler.sendEmptyMessage(3);
						return;
					}
						
					System.out.println(errmsg+"---------");
					
					Log.v("0000000", mapJobList.get("code").toString());
						
					int code=Integer.parseInt(mapJobList.get("code").toString());
					
					
					
					// Code 0 is success; any other code stores the server's errmsg, which message
					// 0 shows as a toast before the retry panel appears.
					if (code == 0) {
					
						if(addstate == 0){
							Message message = new Message();
							message.what = 1;
							myHandler.sendMessage(message);
						}else{
							Message message = new Message();
							message.what = 2;
							myHandler.sendMessage(message);
						}
						
						
					}else{
						errmsg = mapJobList.get("errmsg").toString();
						Message message = new Message();
						message.what = 0;
						myHandler.sendMessage(message);
					
					}

				}
			};
		}.start();
	}
	
	public void initJobList(){
		
		// Parses the result array into maps with the eight listed fields and appends them;
		// reassigning the adapter makes the ListView rebuild from listJobList.
		list = JSONHelper.jsonStringToList(mapJobList.get("result").toString(), new String[]{"jid","colorcode","title","areaname","publish_times","pay","pay_type","jobtype"}, null);
	
		listJobList.addAll(list); // 添加数据
		
		listView.setAdapter(adapter); // 设置适配器
		loading.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	
		Log.v("附近数据列表++++++",list.toString());
	}
	
	public void refreshJobList(){
		
		// Appends only; myHandler calls notifyDataSetChanged afterwards so the new rows appear.
		list1 = JSONHelper.jsonStringToList(mapJobList.get("result").toString(), new String[]{"jid","colorcode","title","areaname","publish_times","pay","pay_type","jobtype"}, null);
		Log.v("附近数据刷新=========", mapJobList.get("result").toString());

		listJobList.addAll(list1); // 当加载下一页时，将list1集合添加到上一次的集合的后面  继续添加数据
		
		
		
	}
	
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isloading = false;
			// Message codes from getJobList: 0 server error, 1 first page loaded, 2 further page
			// loaded, 3 no or unreadable response.
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(getActivity(), errmsg);
				page--; // 这一页没有取到，下次重新请求
				loading.setVisibility(View.GONE);
				loadDefeat.setVisibility(View.VISIBLE);
				break;
			case 1:
				initJobList(); // 每次刷新时获取的列表对象
				break;
			case 2:
				refreshJobList(); // 翻页时获取的列表对象
				loading.setVisibility(View.GONE); // 翻页失败后点了刷新

				adapter.notifyDataSetChanged(); // 数据源改变
				break;
			case 3:
				page--; // 请求失败，下次重新请求这一页
				loading.setVisibility(View.GONE);
				loadDefeat.setVisibility(View.VISIBLE);
				break;
				
			default:
				break;
			}
		};
		
	};
	
	class myOnItemClickListener implements AdapterView.OnItemClickListener{
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			Intent intent = new Intent(v.getContext(),
					ActivityRenWuXiangQing.class);
			// arg2 indexes listJobList directly, the same position getItem and getView use for
			// that row.
			String jid = (String) listJobList.get(arg2).get("jid");
			intent.putExtra("jid", jid);
			startActivity(intent); 
		}

		
	}
	
	public class myBaseAdapter extends BaseAdapter{
		
		/**
		 * Built when the adapter is constructed, so v must already be inflated; onCreateView
		 * inflates it before creating the adapter.
		 */
		LayoutInflater inflater = LayoutInflater.from(v.getContext());//Context上下文在view中拿到，通过v来获取Context对象
		
		@Override
		public int getCount() {
			
			return listJobList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listJobList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// A new row view is inflated on every call; arg1 is not reused.
			View view = inflater.inflate(R.layout.fragment_fujin_list_item_new, null);
			
			TextView jobtype = (TextView) view.findViewById(R.id.fragmentfujin_list_item_TextView_jobtype);
			
			TextView tv1 = (TextView) view.findViewById(R.id.fragmentfujin_list_itemTextView1);
			TextView tv2 = (TextView) view.findViewById(R.id.fragmentfujin_list_itemTextView2);
			TextView tv3 = (TextView) view.findViewById(R.id.fragmentfujin_list_itemTextView3);
			TextView tv5 = (TextView) view.findViewById(R.id.fragmentfujin_list_itemTextView5);
			TextView tv7 = (TextView) view.findViewById(R.id.fragmentfujin_list_itemTextView7);
			
			Map<String, Object> map = listJobList.get(arg0);
			
			int roundRadius =500; // 圆角半径
			// colorcode must be a string Color.parseColor accepts, such as #RRGGBB, or drawing the
			// row throws.
			int fillColor = Color.parseColor((String) map.get("colorcode"));//内部填充颜色

			GradientDrawable gd = new GradientDrawable();
			gd.setColor(fillColor);
			gd.setCornerRadius(roundRadius);
			jobtype.setBackgroundDrawable(gd);
			// Each field is cast to CharSequence, so the parsed values are expected to be strings.
			jobtype.setText((CharSequence) map.get("jobtype"));
			tv1.setText((CharSequence) map.get("title"));
			tv2.setText((CharSequence) map.get("areaname"));
			tv3.setText((CharSequence) map.get("publish_times"));
			tv5.setText((CharSequence) map.get("pay"));
			tv7.setText((CharSequence) map.get("pay_type"));
			
			return view;
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Page tracking is paired with onPageStart in onResume under the same page name.
		MobclickAgent.onPageEnd(mPageName); 
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}
	
	
}
