/*
 * Shows the signed-in user's favorited jobs in a list. Tapping a row opens that job's detail
 * screen, and a long press deletes the entry after the user confirms. Loading and deleting each
 * run an HTTP request on a new background thread, which stores the parsed reply in a field and
 * posts a numbered message to myHandler; myHandler makes every view change on the main thread.
 * Each request uses the in-memory access token when it is set and the saved one otherwise. A reply
 * that cannot be parsed is treated as a lost login: saved state is cleared and the user is sent to
 * the login screen. The list reloads on every resume.
 */
package com.dallero.haitun.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class ActivityWoDeShouCang extends Activity {

	/**
	 * Page key passed to both the analytics start and end calls, so the start and end of a visit
	 * are matched.
	 */
	private final String mPageName = "ActivityWoDeShouCang";

	ListView listView;
	/**
	 * Rows parsed from the reply's "result" field. MyAdapter reads this list directly, so it is
	 * replaced or changed only on the main thread, followed by notifyDataSetChanged.
	 */
	List<Map<String, Object>> listFavorite;
	BaseAdapter adapter;
	/**
	 * Reassigned by every getView call, so it only refers to the most recently built row.
	 */
	TextView tvstatus;

	/**
	 * Reply of the last favorite request, written on the worker thread and read by initFavorite
	 * after message 1 arrives.
	 */
	Map<String, Object> mapFavorite;
	Map<String, Object> mapDelFavorite;

	ImageView ivXiaoXi;
	ImageView fanhui;
	RelativeLayout loading;
	RelativeLayout loadDefeat;
	Button refresh;

	/**
	 * Text for the toast in handler case 0; the worker thread sets it before sending the message.
	 */
	String errmsg;

	SharedPreferencesHelper share;

	/**
	 * Job id of the row picked by the last long press; getDelFavorite sends it to the server.
	 */
	String jid;

	/**
	 * Position of that same row, which handler case 2 removes once the server confirms the
	 * deletion.
	 */
	int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wodeshoucang);
		share = new SharedPreferencesHelper(this, 0);

		// Only wires listeners here; the first load happens in onResume, which always follows
		// onCreate.
		init();
	}

	public void init() {
		// 控件的id
		listView = (ListView) findViewById(R.id.activity_wodeshoucang_ListView);
		fanhui = (ImageView) findViewById(R.id.activity_wodeshoucang_fanhui);
		loading = (RelativeLayout) findViewById(R.id.activity_wodeshoucang_RelativeLayout_loading);
		loadDefeat = (RelativeLayout) findViewById(R.id.activity_wodeshoucang_RelativeLayout_loadDefeat);
		refresh = (Button) findViewById(R.id.activity_wodeshoucang_Button_Refresh);

		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The spinner is shown again before retrying because handler case 0 only switches
				// to the failure panel while the spinner is visible.
				loadDefeat.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				getFavorite();
			}
		});

		// 点击返回
		fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * umeng 统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		// Reloading on each resume picks up favorites changed on other screens.
		getFavorite();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	// 获取收藏任务
	public void getFavorite() {
		// Message codes sent: 3 when there is no reply (network failure), 4 when the reply cannot
		// be parsed, 1 when code is 0, and 0 with errmsg for any other code.
		new Thread() {
			public void run() {
				String result = null;
				if (Activitychushiye.accesstoken != null) {
					result = HTTPClientHelper.HttpClientHelper("Favorite",
							"-1", Activitychushiye.accesstoken,
							FragmentGeRen.uid);
				} else {
					result = HTTPClientHelper.HttpClientHelper("Favorite",
							"-1", share.getString("accesstoken"),
							FragmentGeRen.uid);
				}
				if (result == null) {
					Message message = new Message();
					message.what = 3;
					myHandler.sendMessage(message);
					return;
				} else {
					String[] mapkey = new String[] { "code", "errmsg", "result" };
					mapFavorite = JSONHelper.jsonStringToMap(result, mapkey,
							null);
					// The session is treated as invalid: the token, the saved preferences and both
					// login flags are reset before the handler opens the login screen.
					if (mapFavorite == null) {
						Activitychushiye.accesstoken = null;
						share.clear();
						FragmentGeRen.islogin = false;
						MainActivity.state = false;
						Message message = new Message();
						message.what = 4;
						myHandler.sendMessage(message);
						return;
					} else {
						// "code" must be present and numeric; for example, "0" leads to
						// initFavorite on the main thread.
						int code = Integer.parseInt(mapFavorite.get("code")
								.toString());
						if (code == 0) {
							Message message = new Message();
							message.what = 1;
							myHandler.sendMessage(message);
						} else {
							errmsg = mapFavorite.get("errmsg").toString();
							Message message = new Message();
							message.what = 0;
							myHandler.sendMessage(message);
						}

					}
				}
			};
		}.start();
	}

	// 获取收藏并加载，初始化ListView
	public void initFavorite() {

		// An empty "result" string means there are no favorites. The existing list is cleared in
		// place, and when no adapter has been built yet there is nothing to clear.
		if ("".equals(mapFavorite.get("result").toString())) {
			// 结果为空时清空已有列表
			if (adapter != null) {
				listFavorite.clear();
				adapter.notifyDataSetChanged();
			}
			loading.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			String[] listkey = new String[] { "jid", "colorcode", "btitle",
					"areaname", "publish_times", "pay", "pay_type", "jobtype",
					"enrollstatus" };
			// Each successful load builds a new list and a new adapter, replacing the previous
			// ones instead of updating them.
			listFavorite = JSONHelper.jsonStringToList(mapFavorite
					.get("result").toString(), listkey, null);
			adapter = new MyAdapter();
			listView.setAdapter(adapter);
			loading.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);// 初始化ListView
			listView.setOnItemClickListener(new myOnItemClickListener());
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						final int arg2, long arg3) {
					// Both the position and the jid are saved now because the delete request runs
					// later, from the dialog's confirm button.
					index = arg2;
					jid = (String) listFavorite.get(arg2).get("jid");
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ActivityWoDeShouCang.this);
					builder.setTitle("删除");
					builder.setMessage("确定删除吗？");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									getDelFavorite();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
								}
							});
					builder.show();
					// Returning true consumes the long press, so the ordinary item click does not
					// also open the detail screen.
					return true;
				}
			});
		}
	}

	public void getDelFavorite() {
		new Thread() {
			public void run() {
				String result = null;
				if (Activitychushiye.accesstoken != null) {
					// Uses the same token fallback as getFavorite and sends the jid chosen by the
					// last long press.
					result = HTTPClientHelper.HttpClientHelper("DelFavorite",
							"-1", Activitychushiye.accesstoken,
							FragmentGeRen.uid, jid);
				} else {
					result = HTTPClientHelper.HttpClientHelper("DelFavorite",
							"-1", share.getString("accesstoken"),
							FragmentGeRen.uid, jid);
				}
				// A network failure only shows a toast through case 5; the list is left unchanged.
				if (result == null) {
					Message message = new Message();
					message.what = 5;
					myHandler.sendMessage(message);
					return;
				} else {
					String[] mapkey = new String[] { "code", "errmsg" };
					mapDelFavorite = JSONHelper.jsonStringToMap(result, mapkey,
							null);
					if (mapDelFavorite == null) {
						Activitychushiye.accesstoken = null;
						share.clear();
						FragmentGeRen.islogin = false;
						MainActivity.state = false;
						Message message = new Message();
						message.what = 4;
						myHandler.sendMessage(message);
						return;
					} else {
						int code = Integer.parseInt(mapDelFavorite.get("code")
								.toString());
						// On success the row is removed locally in case 2 rather than reloading
						// the whole list.
						if (code == 0) {
							errmsg = mapDelFavorite.get("errmsg").toString();
							Message message = new Message();
							message.what = 2;
							myHandler.sendMessage(message);
						} else {
							errmsg = mapDelFavorite.get("errmsg").toString();
							Message message = new Message();
							message.what = 0;
							myHandler.sendMessage(message);
						}

					}
				}
			};
		}.start();
	}

	// 适配器
	class MyAdapter extends BaseAdapter {
		/**
		 * The inflater is created once per adapter and shared by every getView call.
		 */
		LayoutInflater li = LayoutInflater
				.from(ActivityWoDeShouCang.this);

		@Override
		public int getCount() {
			return listFavorite.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listFavorite.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int pos, View arg1, ViewGroup arg2) {
			// A fresh row is inflated on each call; the recycled view in arg1 is not used.
			View view1 = li
					.inflate(R.layout.activity_wodeshoucang_list_item, null);

			tvstatus = (TextView) view1
					.findViewById(R.id.fragmentfujin_list_item_TextView_status);

			ivXiaoXi = (ImageView) view1
					.findViewById(R.id.fragmentfujin_list_item_imageView_xiaoxi);
			// The message icon is hidden for every row in this list.
			ivXiaoXi.setVisibility(View.GONE);

			TextView tvh1 = (TextView) view1
					.findViewById(R.id.fragmentfujin_list_item_TextView_jobtype);
			TextView tvtitle = (TextView) view1
					.findViewById(R.id.fragmentfujin_list_itemTextView1);
			TextView view2 = (TextView) view1
					.findViewById(R.id.fragmentfujin_list_itemTextView2);
			TextView view3 = (TextView) view1
					.findViewById(R.id.fragmentfujin_list_itemTextView3);
			TextView view5 = (TextView) view1
					.findViewById(R.id.fragmentfujin_list_itemTextView5);
			TextView view7 = (TextView) view1
					.findViewById(R.id.fragmentfujin_list_itemTextView7);
			Map<String, Object> map = listFavorite.get(pos);

			int roundRadius = 500; // 圆角半径
			// colorcode must be a string Color.parseColor accepts, for example "#FF8800". The
			// large corner radius rounds the job-type badge fully.
			int fillColor = Color.parseColor((String) map.get("colorcode"));// 内部填充颜色
			GradientDrawable gd = new GradientDrawable();// 创建drawable
			gd.setColor(fillColor);
			gd.setCornerRadius(roundRadius);
			tvh1.setBackgroundDrawable(gd);
			tvh1.setText((CharSequence) map.get("jobtype"));
			tvtitle.setText((CharSequence) map.get("btitle"));
			view2.setText((CharSequence) map.get("areaname"));
			view3.setText((CharSequence) map.get("publish_times"));
			view5.setText((CharSequence) map.get("pay"));
			view7.setText((CharSequence) map.get("pay_type"));
			// enrollstatus must be a numeric string. Values 1 to 9 map to fixed labels, and any
			// other number, such as 0, shows the open-for-enrollment label.
			int enrollstatus = Integer.parseInt((String) map.get("enrollstatus"));
			switch (enrollstatus) {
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
			return view1;
		}

	};

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views. Codes: 0 server error, 1 list loaded, 2 deleted, 3 load network
	 * failure, 4 session lost, 5 delete network failure.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 请求结果失败，显示错误信息；加载中失败时显示重新加载
				ToastUtil.showToast(getApplicationContext(), errmsg);
				// When case 0 comes from a failed delete while the list is shown, only the toast
				// appears.
				if (loading.getVisibility() == View.VISIBLE) {
					loading.setVisibility(View.GONE);
					loadDefeat.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				// 对应于getFavorite,获取收藏的内容并显示
				initFavorite();
				break;
			case 2:
				// index still holds the row from the long press that started this delete.
				listFavorite.remove(index);
				adapter.notifyDataSetChanged();
				break;
			case 3:
				ToastUtil.showToast(getApplicationContext(), "网络异常，请检查网络是否连接！");
				loading.setVisibility(View.GONE);
				loadDefeat.setVisibility(View.VISIBLE);
				break;
			// 登录过期，用户在其他设备登陆导致需要重新登陆；
			case 4:
				ToastUtil.showToast(getApplicationContext(),
						"检测您的账号已在其他地方登录，为了您的账号安全，请重新登录！");
				Intent intent = new Intent(ActivityWoDeShouCang.this,
						ActivityDengLu.class);
				startActivity(intent);
				// Finishing means that pressing back from the login screen does not return to this
				// stale page.
				finish();
				break;
			case 5:
				ToastUtil.showToast(getApplicationContext(),
						"删除失败，请检查网络是否连接!");
				break;
			default:
				break;
			}
		};
	};

	class myOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int location,
				long id) {
			Intent intent = new Intent(ActivityWoDeShouCang.this,
					ActivityRenWuXiangQing.class);
			// The adapter shows listFavorite in order, one row per entry, so the clicked position
			// indexes the list directly.
			String jid = (String) listFavorite.get(location).get("jid");
			intent.putExtra("jid", jid);
			startActivity(intent);
		}

	}
}
