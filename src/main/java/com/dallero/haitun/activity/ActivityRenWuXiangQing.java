/*
 * Shows one job's details and the current user's enrolment status for it, and lets the user move
 * that status on or add and remove the job as a favourite. onCreate reads the job id from the
 * Intent extra "jid" and starts two background requests, getJobInfo and getEnroll. Each worker
 * parses its JSON reply and hands it to transmission, which posts a code to myHandler so that
 * initJobInfo or initEnroll fills the views on the main thread. Clicking a status button sets
 * enrollstatus and calls getAddEnroll, and on success the handler calls getEnroll again to redraw
 * the status. Static login fields on FragmentGeRen, Activitychushiye and MainActivity are shared
 * with other screens, and an unparseable reply clears them and opens ActivityDengLu.
 */
package com.dallero.haitun.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ActivityRenWuXiangQing extends Activity {
	/**
	 * 界面UI控件声明
	 */
	Button baoming, querengongzuo, jujuegongzuo, querenwangcheng,
			querenshoukuan, pingjia;
	/**
	 * Each of linearLayout1 to linearLayout5 holds the controls for one status stage; every branch
	 * of initEnroll leaves at most one of them visible. ditu is the row that opens the map screen.
	 */
	LinearLayout linearLayout1, linearLayout2, linearLayout3, linearLayout4,
			linearLayout5, ditu;
	ImageView ivShouCang, ivQuXiaoShouCang, fanhui;
	TextView telephone;
	Button Refresh;
	// 要显示的数据
	List<Map<String, Object>> listJobInfo;
	/**
	 * listEnroll has one map per enrolled user, with the keys uid, nickname and enrollstatus,
	 * built by initEnroll from the "result" of mapEnroll.
	 */
	List<Map<String, Object>> listEnroll;
	List<Map<String, Object>> listAddEnroll;
	/**
	 * mapJobInfo and mapEnroll hold the parsed top-level replies with code, errmsg and result. map
	 * is the first job record, and initEnroll later reads its telephone from it.
	 */
	Map<String, Object> mapJobInfo;
	Map<String, Object> mapEnroll;
	Map<String, Object> map;
	/**
	 * Parsed reply of the AddEnroll request, with only code and errmsg.
	 */
	Map<String, Object> mapAddEnroll;

	// 本地数据存储器
	SharedPreferencesHelper share;
	/**
	 * jid是点击任务列表后传过来的id enrollstatus要提交的状态码
	 */
	String jid, enrollstatus, address;
	/**
	 * Set on a worker thread from the reply's errmsg before a message is posted, so handler cases
	 * 0, 4, 5 and 6 can show it in a toast.
	 */
	String errmsg;
	/**
	 * rllmsg is the content panel, loading the panel shown while loading and loadDefeat the
	 * failure panel that holds Refresh. initJobInfo swaps loading for rllmsg, and handler cases 0
	 * and 7 switch to loadDefeat.
	 */
	RelativeLayout rllmsg, loading, loadDefeat;

	private final String mPageName = "ActivityRenWuXiangQing";
	// 是否能被报名
	boolean iskebaoming = false;
	/**
	 * The current user's status code, set only in initEnroll and 0 until then. It decides whether
	 * the telephone number is masked.
	 */
	int ienrollstatus;
	int state = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renwuxiangqing);
		FragmentGeRen.isxiaoxi = true;
		try {
			// The stored preferences supply "accesstoken" whenever the static
			// Activitychushiye.accesstoken is null, and they are cleared when a reply cannot be
			// parsed.
			share = new SharedPreferencesHelper(
					ActivityRenWuXiangQing.this, 0);
			rllmsg = (RelativeLayout) findViewById(R.id.activity_renwuxiangqing_RelativeLayout_msg);
			loading = (RelativeLayout) findViewById(R.id.activity_renwuxiangqing_RelativeLayout_loading);
			loadDefeat = (RelativeLayout) findViewById(R.id.activity_renwuxiangqing_RelativeLayout_loadDefeat);
			Refresh = (Button) findViewById(R.id.activity_renwuxiangqing_Button_Refresh);
			/*
			 * 加载失败后点击重新加载
			 */
			Refresh.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Retrying brings back the loading panel and runs both requests again, so the
					// whole page is rebuilt from fresh replies.
					loading.setVisibility(View.VISIBLE);
					loadDefeat.setVisibility(View.GONE);
					state = 0;
					getJobInfo();
					getEnroll();
				}
			});
			// 初始化界面控件
			init();
			// 接收任务列表传过来的id
			Intent intent = this.getIntent();
			// jid must be set before the requests start, because every worker thread reads the
			// field when it builds its request.
			jid = intent.getExtras().getString("jid");
			// 初始化我的信息和任务信息
			getJobInfo();
			getEnroll();
		} catch (Exception e) {
		}
	}

	// 获取用户报名的任务信息
	public void getEnroll() {
		// A null reply means the request itself failed and posts code 7. Otherwise the keys code,
		// errmsg and result are parsed, and transmission with 1 makes the handler run initEnroll
		// when code is 0.
		new Thread() {
			@Override
			public void run() {
				try {
					String strResult = HTTPClientHelper.HttpClientHelper(
							"Enroll", jid);
					if (strResult == null) {
						Message message = new Message();
						message.what = 7;
						myHandler.sendMessage(message);
					} else {
						String[] strings = { "code", "errmsg", "result" };
						mapEnroll = JSONHelper.jsonStringToMap(strResult,
								strings, null);
						transmission(mapEnroll, 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}.start();
	}

	// 初始化用户的报名状态信息
	public void initEnroll() {
		// This spacer view is shown together with whichever stage layout is visible and hidden
		// when none is.
		View view = findViewById(R.id.fragmentfujin_list_item_View_liubai);
		// 初始化
		String enrollstatus = "";
		// The nicknames are appended after this run of spaces, two more spaces before each; for
		// users "a" and "b" the text ends in "  a  b".
		StringBuffer stringBuffer = new StringBuffer("                   ");
		// 如果没有报名人数，则按照未登录或者未报名来显示相应的界面
		if (!"".equals(mapEnroll.get("result").toString())) {
			String[] strings = { "uid", "nickname", "enrollstatus" };
			listEnroll = JSONHelper.jsonStringToList(mapEnroll.get("result")
					.toString(), strings, null);
			// When logged in, each entry is compared with FragmentGeRen.uid. A match sets the
			// layout from its status, and a non-match shows linearLayout1 only if no match has
			// been seen yet. For example, with [other, me with status 3] the first entry shows
			// linearLayout1 and the second switches to linearLayout3, while with [me with status
			// 3, other] the second entry changes nothing.
			for (int i = 0; i < listEnroll.size(); i++) {
				Map<String, Object> mapEnroll = listEnroll.get(i);
				// 把所有的用户昵称显示出来
				stringBuffer.append("  ").append(
						mapEnroll.get("nickname").toString());
				int id = Integer.parseInt(mapEnroll.get("uid").toString());
				// 判断我在没在里面
				if (FragmentGeRen.uid != null
						&& !FragmentGeRen.uid.equals("0")) {
					if (Integer.parseInt(FragmentGeRen.uid) == id) {
						ienrollstatus = Integer.parseInt(mapEnroll.get(
								"enrollstatus").toString());
						iskebaoming = true;
						// Statuses 1, 4, 7, 8 and 9 hide every stage layout. Statuses 0, 2, 3 and
						// 6 show one layout and enable only its buttons, and 5 shows linearLayout4
						// without changing which buttons are enabled. A code outside 0 to 9 leaves
						// the views and the label text as the earlier entries set them.
						switch (ienrollstatus) {
						case 0:
							enrollstatus = "\u53ef\u62a5\u540d";
							linearLayout1.setVisibility(View.VISIBLE);
							linearLayout2.setVisibility(View.GONE);
							linearLayout3.setVisibility(View.GONE);
							linearLayout4.setVisibility(View.GONE);
							linearLayout5.setVisibility(View.GONE);
							view.setVisibility(View.VISIBLE);
							baoming.setEnabled(true);
							querengongzuo.setEnabled(false);
							jujuegongzuo.setEnabled(false);
							querenwangcheng.setEnabled(false);
							querenshoukuan.setEnabled(false);
							pingjia.setEnabled(false);
							break;
						case 1:
							enrollstatus = "\u5df2\u62a5\u540d";
							linearLayout1.setVisibility(View.GONE);
							linearLayout2.setVisibility(View.GONE);
							linearLayout3.setVisibility(View.GONE);
							linearLayout4.setVisibility(View.GONE);
							linearLayout5.setVisibility(View.GONE);
							view.setVisibility(View.GONE);
							break;
						case 2:
							enrollstatus = "\u5df2\u901a\u8fc7";
							linearLayout2.setVisibility(View.VISIBLE);
							linearLayout1.setVisibility(View.GONE);
							linearLayout3.setVisibility(View.GONE);
							linearLayout4.setVisibility(View.GONE);
							linearLayout5.setVisibility(View.GONE);
							view.setVisibility(View.VISIBLE);
							baoming.setEnabled(false);
							querengongzuo.setEnabled(true);
							jujuegongzuo.setEnabled(true);
							querenwangcheng.setEnabled(false);
							querenshoukuan.setEnabled(false);
							pingjia.setEnabled(false);
							break;
						case 3:
							enrollstatus = "\u5de5\u4f5c\u4e2d";
							linearLayout3.setVisibility(View.VISIBLE);
							linearLayout2.setVisibility(View.GONE);
							linearLayout1.setVisibility(View.GONE);
							linearLayout4.setVisibility(View.GONE);
							linearLayout5.setVisibility(View.GONE);
							view.setVisibility(View.VISIBLE);
							baoming.setEnabled(false);
							querengongzuo.setEnabled(false);
							jujuegongzuo.setEnabled(false);
							querenwangcheng.setEnabled(true);
							querenshoukuan.setEnabled(false);
							pingjia.setEnabled(false);
							break;
						case 4:
							enrollstatus = "\u5f85\u4ed8\u6b3e";
							linearLayout1.setVisibility(View.GONE);
							linearLayout2.setVisibility(View.GONE);
							linearLayout3.setVisibility(View.GONE);
							linearLayout4.setVisibility(View.GONE);
							linearLayout5.setVisibility(View.GONE);
							view.setVisibility(View.GONE);
							break;
						case 5:
							enrollstatus = "\u5df2\u4ed8\u6b3e";
							linearLayout4.setVisibility(View.VISIBLE);
							linearLayout2.setVisibility(View.GONE);
							linearLayout3.setVisibility(View.GONE);
							linearLayout1.setVisibility(View.GONE);
							linearLayout5.setVisibility(View.GONE);
							view.setVisibility(View.VISIBLE);
							break;
						case 6:
							enrollstatus = "\u5f85\u8bc4\u4ef7";
							linearLayout5.setVisibility(View.VISIBLE);
							linearLayout2.setVisibility(View.GONE);
							linearLayout3.setVisibility(View.GONE);
							linearLayout4.setVisibility(View.GONE);
							linearLayout1.setVisibility(View.GONE);
							view.setVisibility(View.VISIBLE);
							baoming.setEnabled(false);
							querengongzuo.setEnabled(false);
							jujuegongzuo.setEnabled(false);
							querenwangcheng.setEnabled(false);
							querenshoukuan.setEnabled(false);
							pingjia.setEnabled(true);
							break;
						case 7:
							enrollstatus = "\u4e0d\u5408\u9002";
							linearLayout1.setVisibility(View.GONE);
							linearLayout2.setVisibility(View.GONE);
							linearLayout3.setVisibility(View.GONE);
							linearLayout4.setVisibility(View.GONE);
							linearLayout5.setVisibility(View.GONE);
							view.setVisibility(View.GONE);
							break;
						case 8:
							enrollstatus = "\u5df2\u62d2\u7edd";
							linearLayout1.setVisibility(View.GONE);
							linearLayout2.setVisibility(View.GONE);
							linearLayout3.setVisibility(View.GONE);
							linearLayout4.setVisibility(View.GONE);
							linearLayout5.setVisibility(View.GONE);
							view.setVisibility(View.GONE);
							break;
						case 9:
							enrollstatus = "\u5df2\u7ed3\u675f";
							linearLayout1.setVisibility(View.GONE);
							linearLayout2.setVisibility(View.GONE);
							linearLayout3.setVisibility(View.GONE);
							linearLayout4.setVisibility(View.GONE);
							linearLayout5.setVisibility(View.GONE);
							view.setVisibility(View.GONE);
							break;
						}
					} else {
						if (!iskebaoming) {
							enrollstatus = "\u53ef\u62a5\u540d";
							linearLayout1.setVisibility(View.VISIBLE);
							linearLayout2.setVisibility(View.GONE);
							linearLayout3.setVisibility(View.GONE);
							linearLayout4.setVisibility(View.GONE);
							linearLayout5.setVisibility(View.GONE);
							view.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// A logged-out user (uid null or "0") sees no stage controls, whatever each
					// entry holds.
					enrollstatus = "\u65e0\u72b6\u6001";
					linearLayout1.setVisibility(View.GONE);
					linearLayout2.setVisibility(View.GONE);
					linearLayout3.setVisibility(View.GONE);
					linearLayout4.setVisibility(View.GONE);
					linearLayout5.setVisibility(View.GONE);
					view.setVisibility(View.GONE);
				}
			}
		} else {
			// 如果有用户登入，但是还没报名
			if (FragmentGeRen.uid != null && !FragmentGeRen.uid.equals("0")) {
				// Logged in but with an empty list, the user gets linearLayout1 so they can enrol.
				enrollstatus = "\u53ef\u62a5\u540d";
				linearLayout1.setVisibility(View.VISIBLE);
				linearLayout2.setVisibility(View.GONE);
				linearLayout3.setVisibility(View.GONE);
				linearLayout4.setVisibility(View.GONE);
				linearLayout5.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
			} else {
				// 未登录
				enrollstatus = "\u65e0\u72b6\u6001";
				linearLayout1.setVisibility(View.GONE);
				linearLayout2.setVisibility(View.GONE);
				linearLayout3.setVisibility(View.GONE);
				linearLayout4.setVisibility(View.GONE);
				linearLayout5.setVisibility(View.GONE);
				view.setVisibility(View.GONE);
			}
		}
		// The label gets the text chosen by the last branch taken, and the next label gets every
		// enrolled nickname.
		TextView tvenrollstatus = (TextView) findViewById(R.id.activity_renwuxiangqing_textView14);
		tvenrollstatus.setText(enrollstatus);
		TextView tvstringBuffer = (TextView) findViewById(R.id.activity_renwuxiangqing_textView15);
		tvstringBuffer.setText(stringBuffer);
		// Job details shown before this status masked the phone; an accepted user now sees it.
		if (map != null && ienrollstatus >= 2 && ienrollstatus != 7) {
			telephone.setText(map.get("telephone").toString());
		}
	}

	/*
	 * 初始化界面控件
	 */
	public void init() {
		// Looks up the views and attaches the listeners. It must run before getJobInfo, which
		// changes the visibility of the favourite icons.
		baoming = (Button) findViewById(R.id.activity_renwuxiangqing_buttonbaoming);
		querengongzuo = (Button) findViewById(R.id.activity_renwuxiangqing_buttonquerengongzuo);
		jujuegongzuo = (Button) findViewById(R.id.activity_renwuxiangqing_buttonjujuegongzuo);
		querenwangcheng = (Button) findViewById(R.id.activity_renwuxiangqing_buttonquerenwancheng);
		querenshoukuan = (Button) findViewById(R.id.activity_renwuxiangqing_buttonquerenshoukuan);
		pingjia = (Button) findViewById(R.id.activity_renwuxiangqing_buttonpingjia);
		ivShouCang = (ImageView) findViewById(R.id.shoucang);
		ivQuXiaoShouCang = (ImageView) findViewById(R.id.quxiaoshouchang);
		ditu = (LinearLayout) findViewById(R.id.fragmentfujin_list_item_linearLayout_ditu);
		fanhui = (ImageView) findViewById(R.id.fragmentfujin_list_item_fanhui);
		// The favourite icons stay disabled until initJobInfo knows from fstatus which one
		// applies.
		ivShouCang.setEnabled(false);
		ivQuXiaoShouCang.setEnabled(false);
		linearLayout1 = (LinearLayout) findViewById(R.id.activity_renwuxiangqing_linearLayout1);
		linearLayout2 = (LinearLayout) findViewById(R.id.activity_renwuxiangqing_linearLayout2);
		linearLayout3 = (LinearLayout) findViewById(R.id.activity_renwuxiangqing_linearLayout3);
		linearLayout4 = (LinearLayout) findViewById(R.id.activity_renwuxiangqing_linearLayout4);
		linearLayout5 = (LinearLayout) findViewById(R.id.activity_renwuxiangqing_linearLayout5);
		fanhui.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 关闭页面
				finish();
			}
		});
		// One listener instance serves the six status buttons, both favourite icons and the map
		// row, and picks the action by view id.
		myOnClickListener myclick = new myOnClickListener();
		baoming.setOnClickListener(myclick);
		querengongzuo.setOnClickListener(myclick);
		jujuegongzuo.setOnClickListener(myclick);
		querenwangcheng.setOnClickListener(myclick);
		querenshoukuan.setOnClickListener(myclick);
		pingjia.setOnClickListener(myclick);
		ivShouCang.setOnClickListener(myclick);
		ivQuXiaoShouCang.setOnClickListener(myclick);
		ditu.setOnClickListener(myclick);
	}

	// 按钮监听
	class myOnClickListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Each status button disables itself, enables the other five and stores the code that
			// getAddEnroll will send. For example, querengongzuo sends "3", which initEnroll later
			// shows with linearLayout3.
			switch (arg0.getId()) {
			// 点击报名按钮
			case R.id.activity_renwuxiangqing_buttonbaoming:
				baoming.setEnabled(false);
				querengongzuo.setEnabled(true);
				jujuegongzuo.setEnabled(true);
				querenwangcheng.setEnabled(true);
				querenshoukuan.setEnabled(true);
				pingjia.setEnabled(true);
				enrollstatus = "0";
				break;
			// 查看地图
			case R.id.fragmentfujin_list_item_linearLayout_ditu:
				Intent intent = new Intent(ActivityRenWuXiangQing.this,
						ActivityDitu.class);
				intent.putExtra("ditu", address);
				// The address saved by initJobInfo goes to ActivityDitu as the "ditu" extra.
				startActivity(intent);
				break;
			// 确认工作按钮
			case R.id.activity_renwuxiangqing_buttonquerengongzuo:
				baoming.setEnabled(true);
				querengongzuo.setEnabled(false);
				jujuegongzuo.setEnabled(true);
				querenwangcheng.setEnabled(true);
				querenshoukuan.setEnabled(true);
				pingjia.setEnabled(true);
				enrollstatus = "3";
				break;
			// 拒绝工作按钮
			case R.id.activity_renwuxiangqing_buttonjujuegongzuo:
				baoming.setEnabled(true);
				querengongzuo.setEnabled(true);
				jujuegongzuo.setEnabled(false);
				querenwangcheng.setEnabled(true);
				querenshoukuan.setEnabled(true);
				pingjia.setEnabled(true);
				enrollstatus = "8";
				break;
			// 确认完成按钮
			case R.id.activity_renwuxiangqing_buttonquerenwancheng:
				baoming.setEnabled(true);
				querengongzuo.setEnabled(true);
				jujuegongzuo.setEnabled(true);
				querenwangcheng.setEnabled(false);
				querenshoukuan.setEnabled(true);
				pingjia.setEnabled(true);
				enrollstatus = "4";
				break;
			// 确认收款按钮
			case R.id.activity_renwuxiangqing_buttonquerenshoukuan:
				baoming.setEnabled(true);
				querengongzuo.setEnabled(true);
				jujuegongzuo.setEnabled(true);
				querenwangcheng.setEnabled(true);
				querenshoukuan.setEnabled(false);
				pingjia.setEnabled(true);
				enrollstatus = "6";
				break;
			// 评价按钮
			case R.id.activity_renwuxiangqing_buttonpingjia:
				baoming.setEnabled(true);
				querengongzuo.setEnabled(true);
				jujuegongzuo.setEnabled(true);
				querenwangcheng.setEnabled(true);
				querenshoukuan.setEnabled(true);
				pingjia.setEnabled(false);
				enrollstatus = "9";
				break;
			// 收藏按钮
			case R.id.shoucang:
				// The icon stays disabled until the request ends: handler case 5, 0 or 7 enables
				// it again.
				ivShouCang.setEnabled(false);
				getAddFavorite();
				break;
			// 取消收藏按钮
			case R.id.quxiaoshouchang:
				ivQuXiaoShouCang.setEnabled(false);
				getDelFavorite();
				break;
			}
			// Only the status buttons send a status; the map row and the two favourite icons are
			// left out here.
			if (arg0.getId() != R.id.shoucang
					&& arg0.getId() != R.id.quxiaoshouchang
					&& arg0.getId() != R.id.fragmentfujin_list_item_linearLayout_ditu) {
				// 提交用户的报名状态
				getAddEnroll();
			}

		}
	}

	// 提交用户的报名状态
	public void getAddEnroll() {
		// Sends "AddEnroll" with "-1", the access token, the user id, jid and the enrollstatus set
		// by the click. The token comes from Activitychushiye.accesstoken, or from the stored
		// preferences when that is null.
		new Thread() {
			@Override
			public void run() {
				String strResult;
				if (Activitychushiye.accesstoken != null) {
					strResult = HTTPClientHelper.HttpClientHelper("AddEnroll",
							"-1", Activitychushiye.accesstoken, FragmentGeRen.uid, jid,
							enrollstatus);
				} else {
					strResult = HTTPClientHelper.HttpClientHelper("AddEnroll",
							"-1", share.getString("accesstoken"), FragmentGeRen.uid,
							jid, enrollstatus);
				}
				// If no response comes back, the buttons are set on the main thread according to
				// the code that was sent. Only the button just pressed is re-enabled, so the user
				// can retry, and the phone stays as shown. Any code not listed here, which
				// includes "9", re-enables only pingjia.
				if (strResult == null) {
					runOnUiThread(new Runnable() {
						public void run() {
							if ("0".equals(enrollstatus)) {
								baoming.setEnabled(true);
								querengongzuo.setEnabled(false);
								jujuegongzuo.setEnabled(false);
								querenwangcheng.setEnabled(false);
								querenshoukuan.setEnabled(false);
								pingjia.setEnabled(false);
							} else if ("3".equals(enrollstatus)) {
								baoming.setEnabled(false);
								querengongzuo.setEnabled(true);
								jujuegongzuo.setEnabled(false);
								querenwangcheng.setEnabled(false);
								querenshoukuan.setEnabled(false);
								pingjia.setEnabled(false);
							} else if ("8".equals(enrollstatus)) {
								baoming.setEnabled(false);
								querengongzuo.setEnabled(false);
								jujuegongzuo.setEnabled(true);
								querenwangcheng.setEnabled(false);
								querenshoukuan.setEnabled(false);
								pingjia.setEnabled(false);
							} else if ("4".equals(enrollstatus)) {
								baoming.setEnabled(false);
								querengongzuo.setEnabled(false);
								jujuegongzuo.setEnabled(false);
								querenwangcheng.setEnabled(true);
								querenshoukuan.setEnabled(false);
								pingjia.setEnabled(false);
							} else if ("6".equals(enrollstatus)) {
								baoming.setEnabled(false);
								querengongzuo.setEnabled(false);
								jujuegongzuo.setEnabled(false);
								querenwangcheng.setEnabled(false);
								pingjia.setEnabled(false);
								querenshoukuan.setEnabled(true);
							} else {
								baoming.setEnabled(false);
								querengongzuo.setEnabled(false);
								jujuegongzuo.setEnabled(false);
								querenwangcheng.setEnabled(false);
								querenshoukuan.setEnabled(false);
								pingjia.setEnabled(true);
							}
						}
					});
					// After the buttons are restored, code 8 shows the network error toast.
					Message message = new Message();
					message.what = 8;
					myHandler.sendMessage(message);
				} else {
					String[] strings = { "code", "errmsg" };
					mapAddEnroll = JSONHelper.jsonStringToMap(strResult,
							strings, null);
					// A reply that cannot be parsed is taken as an invalid login: the token, the
					// preferences and the static login flags are cleared, and code 3 sends the
					// user to the login screen.
					if (mapAddEnroll == null) {
						Activitychushiye.accesstoken = null;
						share.clear();
						FragmentGeRen.islogin = false;
						MainActivity.state = false;
						Message message = new Message();
						message.what = 3;
						myHandler.sendMessage(message);
					} else {
						int code = Integer.parseInt(mapAddEnroll.get("code")
								.toString());
						errmsg = mapAddEnroll.get("errmsg").toString();
						// Codes 0 and 2 both count as success and lead to handler case 4. Any
						// other code shows errmsg through case 0.
						if (code == 0 || code == 2) {
							Message message = new Message();
							message.what = 4;
							myHandler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = 0;
							myHandler.sendMessage(message);
						}
					}
				}
			}
		}.start();
	}

	// 添加收藏
	public void getAddFavorite() {
		// Uses the same token fallback as getAddEnroll. A parsed reply with code 0 reaches handler
		// case 5, which swaps the add icon for the remove icon, and a failed request posts code 7.
		new Thread() {
			@Override
			public void run() {
				String strResult;
				if (Activitychushiye.accesstoken != null) {
					strResult = HTTPClientHelper.HttpClientHelper(
							"AddFavorite", "-1", Activitychushiye.accesstoken, FragmentGeRen.uid,
							jid);
				} else {
					strResult = HTTPClientHelper.HttpClientHelper(
							"AddFavorite", "-1", share.getString("accesstoken"), FragmentGeRen.uid,
							jid);
				}
				if (strResult == null) {
					Message message = new Message();
					message.what = 7;
					myHandler.sendMessage(message);
				} else {
					String[] stringsCode = { "code", "errmsg" };
					Map<String, Object> mapAddFavorite = JSONHelper
							.jsonStringToMap(strResult, stringsCode, null);
					transmission(mapAddFavorite, 5);
				}
			}
		}.start();
	}

	// 取消收藏
	public void getDelFavorite() {
		// Mirror of getAddFavorite: a successful reply reaches handler case 6, which shows the add
		// icon again.
		new Thread() {
			@Override
			public void run() {
				String strResult;
				if (Activitychushiye.accesstoken != null) {
					strResult = HTTPClientHelper.HttpClientHelper(
							"DelFavorite", "-1", Activitychushiye.accesstoken, FragmentGeRen.uid,
							jid);
				} else {
					strResult = HTTPClientHelper.HttpClientHelper(
							"DelFavorite", "-1", share.getString("accesstoken"), FragmentGeRen.uid,
							jid);
				}
				if (strResult == null) {
					Message message = new Message();
					message.what = 7;
					myHandler.sendMessage(message);
				} else {
					String[] stringsCode = { "code", "errmsg" };
					Map<String, Object> mapDelFavorite = JSONHelper
							.jsonStringToMap(strResult, stringsCode, null);
					transmission(mapDelFavorite, 6);
				}
			}
		}.start();
	}

	/*
	 * 获取任务信息，并显示
	 */
	public void getJobInfo() {
		// 判断没登录
		if(FragmentGeRen.uid ==null){
			// A null uid is replaced with "0", which every later check treats as logged out, and
			// the favourite icons are hidden. This runs on the calling main thread because it
			// changes views.
			FragmentGeRen.uid = "0";
			ivShouCang.setVisibility(View.GONE);
			ivQuXiaoShouCang.setVisibility(View.GONE);
			
		}
		

		new Thread() {
			@Override
			public void run() {
				try {
					// initJobInfo reads ienrollstatus to decide whether to mask the phone number,
					// and only initEnroll sets it. If this result is handled before the Enroll
					// result, the number is shown masked until initEnroll unmasks it.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Sends the user id ("0" when logged out) and jid. A reply with code 0 reaches
				// initJobInfo through handler case 2.
				String strResult = HTTPClientHelper.HttpClientHelper("JobInfo",
						FragmentGeRen.uid, jid);

				if (strResult == null) {
					Message message = new Message();
					message.what = 7;
					myHandler.sendMessage(message);
				} else {
					String[] strings = { "code", "errmsg", "result" };
					mapJobInfo = JSONHelper.jsonStringToMap(strResult, strings,
							null);
					transmission(mapJobInfo, 2);

				}
			}

		}.start();

	}

	// 初始化任务信息
	public void initJobInfo() {
		// These keys are read from each job record, but only the first record is displayed.
		String[] strings = { "jid", "cid", "title", "uid", "require_amount",
				"pay", "pay_type", "area", "address", "linkman", "telephone",
				"publish_ip", "publish_time", "update_time", "starttime",
				"endtime", "worktime", "content", "areaname", "companyname",
				"jobtype", "colorcode", "publish_times", "fstatus" };
		listJobInfo = JSONHelper.jsonStringToList(mapJobInfo.get("result")
				.toString(), strings, null);
		map = listJobInfo.get(0);
		// 工作类型的显示
		int roundRadius = 500;
		// colorcode must be in a format Color.parseColor accepts, such as "#FF8800".
		int fillColor = Color.parseColor((String) map.get("colorcode"));
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(fillColor);
		gd.setCornerRadius(roundRadius);
		TextView tvjobtype = (TextView) findViewById(R.id.fragmentfujin_list_item_textView_jobtype);
		tvjobtype.setBackgroundDrawable(gd);
		tvjobtype.setText(map.get("jobtype").toString());
		// 标题
		TextView tvtitle = (TextView) findViewById(R.id.fragmentfujin_list_item_TextView_title);
		tvtitle.setText(map.get("title").toString());

		// 区域
		TextView tvareaname = (TextView) findViewById(R.id.fragmentfujin_list_item_textView_areaname);
		tvareaname.setText(map.get("areaname").toString());

		// 发布时间
		TextView tvpublish_times = (TextView) findViewById(R.id.fragmentfujin_list_item_textView_publish_times);
		tvpublish_times.setText(map.get("publish_times").toString());

		// 兼职类型
		TextView tvjianzhileixing = (TextView) findViewById(R.id.fragmentfujin_list_item_textView_jianzhileixing);
		tvjianzhileixing.setText(map.get("jobtype").toString());
		// 公司名称
		TextView tvcompanyname = (TextView) findViewById(R.id.fragmentfujin_list_item_textView_companyname);
		tvcompanyname.setText(map.get("companyname").toString());
		// 需求人数
		TextView tvrequire_amount = (TextView) findViewById(R.id.fragmentfujin_list_item_textView_require_amount);
		tvrequire_amount.setText(map.get("require_amount").toString());
		// 薪资
		TextView tvpay = (TextView) findViewById(R.id.fragmentfujin_list_item_textView_pay);
		tvpay.setText(map.get("pay").toString());
		// 结算方式
		TextView tvpay_type = (TextView) findViewById(R.id.fragmentfujin_list_item_textView_pay_type);
		tvpay_type.setText(map.get("pay_type").toString());

		// 职位简介
		WebView wv_content = (WebView) findViewById(R.id.webView1);
		wv_content.setBackgroundColor(Color.TRANSPARENT); /* 设置背景 */
		wv_content.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); /* 滚动条 */
		String content = map.get("content").toString();
		content = content.trim();
		// The trimmed job description is loaded as UTF-8 HTML into the transparent WebView.
		wv_content.loadData(content, "text/html; charset=UTF-8", "");

		// 工作地点
		TextView tvaddress = (TextView) findViewById(R.id.fragmentfujin_list_item_textView_address);
		// The address is also kept in the field address, which the map click passes to ActivityDitu
		// as the "ditu" extra.
		tvaddress.setText(map.get("address").toString());
		// 地图
		address = map.get("address").toString();

		// 联系人
		TextView tvlinkman = (TextView) findViewById(R.id.fragmentfujin_list_item_textView_linkman);
		tvlinkman.setText(map.get("linkman").toString());

		// 联系电话
		telephone = (TextView) findViewById(R.id.fragmentfujin_list_item_textView_telephone);
		/*
		 * 根据ienrollstatus判断，如果小于2或者等于7，电话中间加上****
		 */
		if (ienrollstatus >= 2 && ienrollstatus != 7) {
			telephone.setText(map.get("telephone").toString());
		} else {
			String telephones = map.get("telephone").toString();
			String tel = telephones.substring(0, 3) + "****"
					+ telephones.substring(7, 11);
			telephone.setText(tel);
		}
		// 显示收藏状态
		int fstatus = Integer.parseInt(map.get("fstatus").toString());
		// An fstatus of 1 means the job is already a favourite, so only the remove icon is shown.
		// Without a login ("0") both stay hidden, as getJobInfo set them.
		if (fstatus == 1) {
			ivShouCang.setVisibility(View.GONE);
			ivQuXiaoShouCang.setVisibility(View.VISIBLE);
		} else if (!"0".equals(FragmentGeRen.uid)) {
			ivShouCang.setVisibility(View.VISIBLE);
			ivQuXiaoShouCang.setVisibility(View.GONE);
		}

		// Once the favourite state is known the icons can be used, and the loaded content replaces
		// the loading panel.
		ivShouCang.setEnabled(true);
		ivQuXiaoShouCang.setEnabled(true);
		rllmsg.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page analytics are started here with mPageName and ended in onPause with the same name,
		// so each visible period is recorded as one page view.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);

	}

	// 内部通信
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the main thread, so the workers reach the views only through these codes.
			// Code 0 is a rejected reply, 1 and 2 are loaded data, 3 an invalid login, 4 a saved
			// status, 5 and 6 favourite changes, 7 a failed request and 8 a failed status
			// submission.
			switch (msg.what) {
			// 请求失败，恢复收藏按钮；加载中失败时显示重新加载
			case 0:
				ivShouCang.setEnabled(true);
				ivQuXiaoShouCang.setEnabled(true);
				ToastUtil.showToast(getApplicationContext(), errmsg);
				// A rejection while the page is still loading switches to the failure panel; after
				// loading, a rejected action only shows the toast.
				if (loading.getVisibility() == View.VISIBLE) {
					rllmsg.setVisibility(View.GONE);
					loading.setVisibility(View.GONE);
					loadDefeat.setVisibility(View.VISIBLE);
				}
				break;
			// 显示用户的报名状态信息
			case 1:
				initEnroll();
				break;
			// 显示任务信息
			case 2:
				initJobInfo();
				break;
			// 登录失效，重新登录
			case 3:
				ToastUtil.showToast(getApplicationContext(),
						"\u68c0\u6d4b\u60a8\u7684\u8d26\u53f7\u5df2\u5728\u5176\u4ed6\u5730\u65b9\u767b\u5f55\uff0c\u4e3a\u4e86\u60a8\u7684\u8d26\u53f7\u5b89\u5168\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff01");
				Intent intent = new Intent(ActivityRenWuXiangQing.this,
						ActivityDengLu.class);
				startActivity(intent);
				// The activity finishes after starting the login screen, so going back does not
				// return to this page.
				finish();
				break;
			// 提交用户的报名状态信息成功
			case 4:
				ToastUtil.showToast(getApplicationContext(), errmsg);
				// Fetches the enrolment list again so initEnroll redraws the layouts and buttons
				// from the server's new status.
				getEnroll();
				break;
			// 添加收藏成功
			case 5:
				ivShouCang.setEnabled(true);
				ToastUtil.showToast(getApplicationContext(), errmsg);
				ivShouCang.setVisibility(View.GONE);
				ivQuXiaoShouCang.setVisibility(View.VISIBLE);
				break;
			// 取消收藏成功
			case 6:
				ivQuXiaoShouCang.setEnabled(true);
				ToastUtil.showToast(getApplicationContext(), errmsg);
				ivShouCang.setVisibility(View.VISIBLE);
				ivQuXiaoShouCang.setVisibility(View.GONE);
				break;
			// 网络连接失败
			case 7:
				// This hides the content even after the page has loaded, so a failed favourite
				// request also replaces the page with the failure panel.
				ivShouCang.setEnabled(true);
				ivQuXiaoShouCang.setEnabled(true);
				rllmsg.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				loadDefeat.setVisibility(View.VISIBLE);
				break;
			// 用户的状态提交失败
			case 8:
				ToastUtil.showToast(getApplicationContext(), "\u7f51\u7edc\u5f02\u5e38,\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u8fde\u63a5\uff01");
				break;
			}
		}

	};

	// 接口返回值的处理
	public void transmission(Map<String, Object> map, int i) {
		// Shared by the Enroll, JobInfo and favourite replies. A null map means the reply could
		// not be parsed and starts the logout path, code 0 posts the given message code i, and any
		// other code posts 0 so the handler shows errmsg.
		if (map == null) {
			Activitychushiye.accesstoken = null;
			share.clear();
			MainActivity.state = false;
			FragmentGeRen.islogin = false;
			Message message = new Message();
			message.what = 3;
			myHandler.sendMessage(message);
		} else {
			int code = Integer.parseInt(map.get("code").toString());
			// errmsg is written before the message is posted, so the handler reads the value from
			// this reply.
			errmsg = map.get("errmsg").toString();
			if (code == 0) {
				Message message = new Message();
				message.what = i;
				myHandler.sendMessage(message);
			} else {
				// 解除按钮限制
				Message message = new Message();
				message.what = 0;
				myHandler.sendMessage(message);
			}
		}
	}

}
