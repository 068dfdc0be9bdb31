/*
 * Shows the personal-center screen: a layout inflated once in onCreate and reused, filled from the
 * static usercenter list that getmsg loads. Loads run on plain threads, and their results come
 * back to the main thread as myHandler messages whose what code picks the UI step: 2 re-login, 3
 * open the resume screen, 4 redraw, 6 failure panel, 7 logout cleanup. initgeren must run before
 * click and setDiansum, because it binds every view those methods touch. usercenter, uid, islogin
 * and isxiaoxi are static, so other screens read and change the same values between visits.
 */
package com.dallero.haitun.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallero.haitun.R;
import com.dallero.haitun.activity.ActivityDaiPingJia;
import com.dallero.haitun.activity.ActivityDaiQueRen;
import com.dallero.haitun.activity.ActivityDengLu;
import com.dallero.haitun.activity.ActivityGeRenZhuCe;
import com.dallero.haitun.activity.ActivityGongZuoZhong;
import com.dallero.haitun.activity.ActivityGuanyuwomen;
import com.dallero.haitun.activity.ActivityShezhijianli;
import com.dallero.haitun.activity.ActivityWoDeQuanBuRenWu;
import com.dallero.haitun.activity.ActivityWoDeShouCang;
import com.dallero.haitun.activity.ActivityWoDeXiaoXi;
import com.dallero.haitun.activity.ActivityYijianfankui;
import com.dallero.haitun.activity.Activitychushiye;
import com.dallero.haitun.activity.Activityxiugaimima;
import com.dallero.haitun.activity.MainActivity;
import com.dallero.haitun.entity.PersonalCenter;
import com.dallero.haitun.helper.HTTPClientHelper;
import com.dallero.haitun.helper.JSONHelper;
import com.dallero.haitun.helper.RoundImageView;
import com.dallero.haitun.helper.SharedPreferencesHelper;
import com.dallero.haitun.tools.Imageloader;
import com.dallero.haitun.tools.ToastUtil;
import com.dallero.haitun.versionupdate.UpdateManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class FragmentGeRen extends Fragment {
	private LinearLayout AdviceBack;
	private LinearLayout AboutUs;
	private ImageLoader imageLoader;
	private RelativeLayout setResume;
	private ScrollView scroll;
	private RoundImageView rv;
	private TextView shoucang;
	private TextView fankui;
	private TextView banben;
	private TextView newpwd;

	private TextView Version;
	private TextView NewVersion;
	private TextView qingkong;
	private TextView aboutus;
	private TextView chakanjianli;
	private Button refresh;
	private Button exit;
	private View view;
	private LinearLayout MyCollect;
	private LinearLayout Updatapwd;
	private LinearLayout ClearHuancun;
	private RelativeLayout loading;
	private RelativeLayout loadDefeat;
	/**
	 * Not read by the lambdas and threads below; each of them declares its own local named code.
	 */
	int code = 1;
	private final String mPageName = "FragmentGeRen";
	/**
	 * Static session values: getmsg and the logout request send uid, and message 7 sets uid and
	 * number back to null.
	 */
	public static String uid;
	public static String number;
	public static String pwd;
	// 个人中心数据
	public static ArrayList<String> usercenter;

	SharedPreferencesHelper share1;
	/**
	 * Static preference helper used by getmsg for the stored access token; messages 2 and 7 clear
	 * it.
	 */
	static SharedPreferencesHelper share;

	Map<String, Object> map = new HashMap<String, Object>();
	Map<String, Object> map1 = new HashMap<String, Object>();
	private ImageView turnOnOff;

	public static ArrayList<String> shezhijianlitrue;
	/**
	 * Static flag; message 2 and message 7 reset it to false, and onResume reloads only when it
	 * and isxiaoxi are both true.
	 */
	public static boolean islogin = false;
	private TextView nicheng;
	private TextView quanbu;
	private TextView daiqueren;
	private TextView daipingjia;
	private TextView gongzuozhong;
	private TextView titledianxiaoxi;
	String errmsg;
	String path;
	PersonalCenter pc;
	private TextView bquanbu;
	private TextView bdaiqueren;
	private TextView bgongzuozhong;
	private TextView bdaipingjia;
	UpdateManager manager;

	ArrayList<String> updateversion1;
	private ImageView wodexiaoxi;
	private LayoutInflater ll;
	/**
	 * Set from outside this class to ask for a reload on the next onResume; that thread sets it
	 * back to false only after a successful load.
	 */
	public static boolean isxiaoxi = false;
	/**
	 * Tracks the notification switch image so each tap can flip it; onCreate sets it true when the
	 * stored push setting enables push.
	 */
	boolean isOn = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ll = getActivity().getLayoutInflater();
		// Inflated here instead of in onCreateView, so the same view and its bound widgets last as
		// long as this fragment instance, and onCreateView only detaches and returns it.
		view = ll.inflate(R.layout.fragment_geren, null);
		updateversion1 = new ArrayList<String>();
		if(MainActivity.updateversion!=null){
			updateversion1 = MainActivity.updateversion;
		}
		manager = new UpdateManager(getActivity());
		scroll = (ScrollView) view
				.findViewById(R.id.fragment_geren_sv);
		loading = (RelativeLayout) view.findViewById(R.id.fragment_geren_RelativeLayout_loading1);
		loadDefeat = (RelativeLayout) view.findViewById(R.id.fragment_geren_RelativeLayout_loadDefeat);
		// The returned loader is kept and later shows the avatar in setDiansum.
		imageLoader = Imageloader.initImageLoader(view.getContext(),  imageLoader,
				"gerenzhongxintouxiang");

		refresh=(Button) view.findViewById(R.id.fragment_geren_Button_Refresh);
		refresh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
					// Shows the spinner and hides the failure panel before any reload starts, so a
					// second tap does not leave the failure panel visible.
					loading.setVisibility(View.VISIBLE);
					loadDefeat.setVisibility(View.GONE);
					// Redraws from the cached list; a list emptied by a failed load is requested again.
					if (usercenter.size() != 0) {
						setDiansum();
					} else {
						new Thread() {
							public void run() {
								// Runs off the main thread because getmsg waits for the response
								// string; the result becomes a message: -100 sends 2 (re-login),
								// -1 sends 6 (failure panel), and 0 sends 4 (redraw).
								int code = getmsg(view.getContext());
								myHandler.sendEmptyMessage(code == -100 ? 2 : code == -1 ? 6 : 4);
							};
						}.start();
					}
			}
		});
		initgeren();

		// Any exception during setup sends message 6, so the user sees the failure panel with its
		// refresh button.
		try {
			pc = new PersonalCenter();
			if (usercenter != null) {
				click();
				// The stored push value is read as three cases: 0 disables push, while -1 and any
				// other value enable it and show the on image. The switch writes only 1 or 0, so
				// -1 is the only case not produced by a tap.
				if(share1.getInt("push")==-1){
					MainActivity.mPushAgent.enable();
					turnOnOff.setImageResource(R.drawable.huadong1);
					isOn = true;
				}
				else if(share1.getInt("push")==0){
					MainActivity.mPushAgent.disable();
				}
				else{
					MainActivity.mPushAgent.enable();
					turnOnOff.setImageResource(R.drawable.huadong1);
					isOn = true;
				}
				// Draws only when a load has already filled the list.
				if (usercenter.size() != 0) {
					setDiansum();
				}
			}
		} catch (Exception e) {
			Message message = new Message();
			message.what = 6;
			myHandler.sendMessage(message);
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
	     ViewGroup vg = (ViewGroup) view.getParent();
	     if (vg != null) {
	         vg.removeAllViews();
	     }
	     return view;
	}
	/**
	 * Reads fixed positions that getmsg fills: 0 nickname, 1 image address, 2 message count, 3
	 * working, 4 confirmed, 5 truename, 6 all work, 7 waiting for evaluation. A count of "0" hides
	 * its badge; for example, "3" at index 2 shows a message badge reading 3.
	 */
	public void setDiansum() {
		if (usercenter.get(2).equals("0")) {
			titledianxiaoxi.setVisibility(View.GONE);
		} else {
			titledianxiaoxi.setVisibility(View.VISIBLE);
			titledianxiaoxi.setText(usercenter.get(2));
		}
		if (usercenter.get(6).equals("0")) {
			quanbu.setVisibility(View.GONE);
		} else {
			quanbu.setText(usercenter.get(6));
			quanbu.setVisibility(View.VISIBLE);
		}
		if (usercenter.get(3).equals("0")) {
			gongzuozhong.setVisibility(View.GONE);
		} else {
			gongzuozhong.setText(usercenter.get(3));
			gongzuozhong.setVisibility(View.VISIBLE);
		}
		if (usercenter.get(4).equals("0")) {
			daiqueren.setVisibility(View.GONE);
		} else {
			daiqueren.setText(usercenter.get(4));
			daiqueren.setVisibility(View.VISIBLE);
		}
		if (usercenter.get(7).equals("0")) {
			daipingjia.setVisibility(View.GONE);
		} else {
			daipingjia.setText(usercenter.get(7));
			daipingjia.setVisibility(View.VISIBLE);
		}
		// An empty index 5 shows the prompt text in a light grey; any other value clears the text
		// and sets it to black.
		if(usercenter.get(5).equals("")){
			chakanjianli.setText("您还没设置简历呢");
			chakanjianli.setTextColor(Color.rgb(243, 243, 243));
		}else{
			chakanjianli.setText("");
			chakanjianli.setTextColor(Color.BLACK);
		}
		if(!usercenter.get(1).equals("")){
			imageLoader.displayImage("http://"+usercenter.get(1), rv);
		}else{
			// Shown every time this method runs with an empty address, together with the default
			// avatar.
			ToastUtil.showToast(getActivity(), "您还没有设置头像哟！点击设置简历可设置头像！~");
			rv.setImageResource(R.drawable.morentupian);
		}
		nicheng.setText(usercenter.get(0));
		// Hides the spinner and shows the content only after every field is set.
		loading.setVisibility(View.GONE);
		scroll.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); // 统计页面
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		try {
			// An empty value means nothing is pending, and the checks below run as usual.
			if(ActivityShezhijianli.tupianresult!=null && !ActivityShezhijianli.tupianresult.equals("")){
				// getmsg appends to the list, so it is cleared first; without this, indices 0 to
				// 10 would still hold the old values and the new ones would land at 11 to 21.
				usercenter.clear();
				scroll.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				new Thread() {
					public void run() {
						int code = getmsg(view.getContext());
						if (code == -100) {
							Message message = new Message();
							message.what = 2;
							myHandler.sendMessage(message);
						} else if (code == -1) {
							Message message = new Message();
							message.what = 6;
							myHandler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = 4;
							myHandler.sendMessage(message);
						}
					};
				}.start();
				// Reset right away so the next resume does not start another reload.
				ActivityShezhijianli.tupianresult = "";
			}
			// After registering or logging in, the avatar goes back to the default and both flags
			// are reset, so this branch runs once per login.
			if (ActivityGeRenZhuCe.zhuceState || ActivityDengLu.islogin1) {
				rv.setImageResource(R.drawable.morentupian);
				ActivityGeRenZhuCe.zhuceState = false;
				// The list can still be empty here, so a missing nickname is ignored and the rest
				// of the branch still runs.
				try {
					nicheng.setText(usercenter.get(0));
				} catch (Exception e) {
				}
				ActivityDengLu.islogin1 = false;
				scroll.scrollTo(0, 0);
				MainActivity.mPushAgent.enable();
				Message message = new Message();
				message.what = 4;
				// Message 4 redraws from whatever the list holds; if setDiansum throws, the
				// handler shows the default avatar.
				myHandler.sendMessage(message);
			}
			// Both flags must be true, so a pending message-center refresh is skipped while logged
			// out.
			if ( islogin && isxiaoxi) {
				usercenter.clear();
				scroll.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				new Thread() {
					public void run() {
						int code = getmsg(view.getContext());
						if (code == -100) {
							Message message = new Message();
							message.what = 2;
							myHandler.sendMessage(message);
						} else if (code == -1) {
							Message message = new Message();
							message.what = 6;
							myHandler.sendMessage(message);
						} else {
							// Reset only on success, so after a failed load the next resume tries
							// again.
							isxiaoxi = false;
							Message message = new Message();
							message.what = 4;
							myHandler.sendMessage(message);
						}
					};
				}.start();
			}
		} catch (Exception e) {
		}

	}

	private void initgeren() {
		chakanjianli = (TextView) view
				.findViewById(R.id.fragment_geren_textView_shezhijianli1);//查看简历
		// share1 (second argument 1) holds the push setting; share (second argument 0) holds the
		// access token that getmsg reads and that logout clears.
		share1 = new SharedPreferencesHelper(getActivity(), 1);
		// 个人中心
		bquanbu = (TextView) view.findViewById(R.id.fragment_geren_quanbu);
		bdaiqueren = (TextView) view.findViewById(R.id.fragment_geren_daiqueren);
		bgongzuozhong = (TextView) view.findViewById(R.id.fragment_geren_gongzuozhong);
		bdaipingjia = (TextView) view.findViewById(R.id.fragment_geren_daipingjia);
		rv = (RoundImageView) view.findViewById(R.id.fragment_geren_imageView_touxiang);
		MyCollect = (LinearLayout) view.findViewById(R.id.myCollect);
		shoucang = (TextView) view.findViewById(R.id.fragment_geren_TextView_wodeshoucang);
		fankui = (TextView) view
				.findViewById(R.id.fragment_geren_TextView_yijianfankui);
		AdviceBack = (LinearLayout) view.findViewById(R.id.BackAdvice);
		banben = (TextView) view
				.findViewById(R.id.fragment_geren_TextView_banbengengxin1);
		turnOnOff = (ImageView) view.findViewById(R.id.turnOnOrOff);
		// 修改密码
		newpwd = (TextView) view.findViewById(R.id.fragment_geren_TextView_xiugaimima);
		Updatapwd = (LinearLayout) view.findViewById(R.id.UpdataPwd);
		// 清空缓存
		qingkong = (TextView) view.findViewById(R.id.fragment_geren_TextView_qingkonghuancun);
		ClearHuancun = (LinearLayout) view.findViewById(R.id.ClearHuan);
		// 关于我们
		aboutus = (TextView) view.findViewById(R.id.fragment_geren_TextView_guanyuwomen);
		AboutUs = (LinearLayout) view.findViewById(R.id.AboutUs);

		setResume = (RelativeLayout) view.findViewById(R.id.fragment_geren_relativeLayout_shezhijianli);
		// Replaced by the resume request result when the resume row is tapped.
		shezhijianlitrue = new ArrayList<String>();
		quanbu = (TextView) view.findViewById(R.id.fragment_geren_quanbu_xinxi);
		daiqueren = (TextView) view.findViewById(R.id.fragment_geren_daiqueren_xinxi);
		gongzuozhong = (TextView) view.findViewById(R.id.fragment_geren_gongzuozhong_xinxi);
		daipingjia = (TextView) view.findViewById(R.id.fragment_geren_yijieshu_xinxi);
		nicheng = (TextView) view.findViewById(R.id.fragment_geren_textView_nicheng);
		exit = (Button) view.findViewById(R.id.fragment_geren_Button_tuichudenglu);
		titledianxiaoxi = (TextView) view.findViewById(R.id.fragment_geren_title_TextView_xinxi);
		wodexiaoxi = (ImageView) view.findViewById(R.id.fragment_geren_wodexiaoxi);
		Version = (TextView) view.findViewById(R.id.fragment_geren_TextView_banben);
		NewVersion = (TextView) view.findViewById(R.id.fragment_geren_TextView_Newbanben);
		share = new SharedPreferencesHelper(getActivity(), 0);
		String getversion = manager.getVersion(getActivity());
		Version.setText("v" + getversion);
		// Needs at least two entries before comparing. For example, with version "1.2" installed
		// and "1.3" at index 0, the second label reads "v1.3"; when they match, that label is left
		// unchanged.
		if(updateversion1!=null&&updateversion1.size()!=0&&updateversion1.size()!=1){
			if (!updateversion1.get(0).equals(getversion)) {
				NewVersion.setText("v" + updateversion1.get(0));
			}
		}
	}

	/**
	 * Each row layout and its inner text view both get the same listener, so a tap on either opens
	 * the same screen.
	 */
	private void click() {
		onclick oc = new onclick();
		exit.setOnClickListener(oc);
		setResume.setOnClickListener(oc);
		newpwd.setOnClickListener(oc);
		MyCollect.setOnClickListener(oc);
		Updatapwd.setOnClickListener(oc);
		AboutUs.setOnClickListener(oc);
		AdviceBack.setOnClickListener(oc);
		ClearHuancun.setOnClickListener(oc);
		shoucang.setOnClickListener(oc);
		banben.setOnClickListener(oc);
		turnOnOff.setOnClickListener(oc);
		aboutus.setOnClickListener(oc);
		fankui.setOnClickListener(oc);
		qingkong.setOnClickListener(oc);
		bquanbu.setOnClickListener(oc);
		bdaiqueren.setOnClickListener(oc);
		bgongzuozhong.setOnClickListener(oc);
		bdaipingjia.setOnClickListener(oc);
		wodexiaoxi.setOnClickListener(oc);
	}

	class onclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The resume data is requested on a thread, and the screen opens through message 3
			// only after the call returns, so the static list is filled before that screen starts.
			case R.id.fragment_geren_relativeLayout_shezhijianli:
				try {
					new Thread() {
						public void run() {
							shezhijianlitrue = pc.shezhijianli(getActivity(),
									uid);
							Message message = new Message();
							message.what = 3;
							myHandler.sendMessage(message);
						};
					}.start();
				} catch (Exception e) {
				}
				break;
			case R.id.fragment_geren_quanbu:{
				Intent quanbuIntent = new Intent(view.getContext(),
						ActivityWoDeQuanBuRenWu.class);
				// Each task list screen is started with its own request code: 6 all, 7 confirm, 8
				// working, 9 evaluation.
				startActivityForResult(quanbuIntent, 6);
				break;
			}
			case R.id.fragment_geren_daiqueren:{
				Intent daiquerenIntent = new Intent(view.getContext(),
						ActivityDaiQueRen.class);
				startActivityForResult(daiquerenIntent, 7);
				break;
			}
			case R.id.fragment_geren_gongzuozhong:{
				Intent gongzuozhongIntent = new Intent(view.getContext(),
						ActivityGongZuoZhong.class);
				startActivityForResult(gongzuozhongIntent, 8);
				break;
			}
			case R.id.fragment_geren_daipingjia:{
				Intent daipingjiaIntent = new Intent(view.getContext(),
						ActivityDaiPingJia.class);
				startActivityForResult(daipingjiaIntent, 9);
				break;
			}
			case R.id.myCollect:
				shoucang();
				break;
			case R.id.fragment_geren_TextView_wodeshoucang:
				shoucang();
				break;
			case R.id.UpdataPwd:
				updatePwd();
				break;
			case R.id.fragment_geren_TextView_xiugaimima:
				updatePwd();
				break;
			// Flips the switch, enables or disables push to match, and stores 1 or 0, which
			// onCreate reads on the next creation.
			case R.id.turnOnOrOff:{
				int push ;
				if(!isOn){
					turnOnOff.setImageResource(R.drawable.huadong1);
					push = 1;
					MainActivity.mPushAgent.enable();
					isOn = true;
				}
				else{
					turnOnOff.setImageResource(R.drawable.huadong2);
					push = 0;
					MainActivity.mPushAgent.disable();
					isOn = false;
				}
				share1.putInt("push", push);
			}
				break;
			case R.id.AboutUs:
				aboutus();
				break;
			case R.id.fragment_geren_TextView_guanyuwomen:
				aboutus();
				break;
			case R.id.BackAdvice:
				backAdvice();
				break;
			case R.id.fragment_geren_TextView_yijianfankui:
				backAdvice();
				break;
			case R.id.fragment_geren_TextView_banbengengxin1:{
				try {
					// A one-entry list means no update is offered. Otherwise indices 2 and 1 go to
					// the update dialog, and any exception, such as a list with fewer than three
					// entries, shows a toast instead.
					if(updateversion1!=null){
						if(updateversion1.size()==1){
							System.out.println(updateversion1.size()+"String");
							ToastUtil.showToast(getActivity(), "已是最新版本！");
						}else{
							manager.showNoticeDialog(
									updateversion1
									.get(2),
									updateversion1
											.get(1),
									getActivity());
						}
					}
					}catch (Exception e) {
							Toast.makeText(getActivity(), "已是最新版本", Toast.LENGTH_SHORT)
									.show();
						} 
			}
				break;
			case R.id.ClearHuan:
				ClearHuancun();
				break;
			case R.id.fragment_geren_TextView_qingkonghuancun:
				ClearHuancun();
				break;
			case R.id.fragment_geren_Button_tuichudenglu:{
				// The logout request uses the in-memory token when present and the stored one
				// otherwise. Message 7 is sent whatever the request returns, so local state is
				// cleared even if the request fails.
				share = new SharedPreferencesHelper(
						getActivity(), 0);
				new Thread(){
					public void run() {
						if(Activitychushiye.accesstoken!=null){
							HTTPClientHelper.HttpClientHelper(
									"Logout",
									"-1",
									Activitychushiye.accesstoken,
									uid);
						}else{
							share = new SharedPreferencesHelper(
									view.getContext(), 0);
							HTTPClientHelper.HttpClientHelper(
									"Logout",
									"-1",
									share.getString("accesstoken"),
									uid);
						}
						Message message = new Message();
						message.what = 7;
						myHandler.sendMessage(message);
					};
				}.start();
			}
				break;
			case R.id.fragment_geren_wodexiaoxi:{
				Intent messageIntent = new Intent(view.getContext(),
						ActivityWoDeXiaoXi.class);
				startActivity(messageIntent);
				break;
			}
			default:
				break;
			}
		}
	}

	private void shoucang() {
		Intent collectIntent = new Intent(view.getContext(),
				ActivityWoDeShouCang.class);
		// Request codes 3 here, 2 for the about screen and 4 for feedback tell the results of
		// these screens apart; the password screen is started without one.
		startActivityForResult(collectIntent, 3);
	}

	private void updatePwd() {
		Intent pwdIntent = new Intent(view.getContext(),
				Activityxiugaimima.class);
		startActivity(pwdIntent);
	}

	private void aboutus() {
		Intent aboutUsIntent = new Intent(view.getContext(),
				ActivityGuanyuwomen.class);
		startActivityForResult(aboutUsIntent, 2);
	}

	private void backAdvice() {
		Intent adviceIntent = new Intent(view.getContext(),
				ActivityYijianfankui.class);
		startActivityForResult(adviceIntent, 4);
	}

	private void ClearHuancun() {
		ToastUtil.showToast(getActivity(), "缓存已清空！");
	}

	@SuppressWarnings("unchecked")
	public static int getmsg(Context context) {
		int i = 0;
		share = new SharedPreferencesHelper(context, 0);
		String userzhongxin ;
		// Prefers the token held in memory and falls back to the one saved in preferences.
		if(Activitychushiye.accesstoken!=null){
			userzhongxin = HTTPClientHelper.HttpClientHelper(
					"UserCenter", "-1", Activitychushiye.accesstoken,
					uid);
		}else{
			userzhongxin = HTTPClientHelper.HttpClientHelper(
					"UserCenter", "-1", share.getString("accesstoken"),
					uid);
		}
		if (userzhongxin == null) {
			i = -1;
		} else {
			Map<String, Object> map = JSONHelper.jsonStringToMap(
					userzhongxin, new String[] { "code",
							"result" }, null);
			// An unparseable reply is treated as a lost session: the token and the preferences are
			// cleared, and -100 makes callers send message 2.
			if (map == null) {
				Activitychushiye.accesstoken = null;
				share.clear();
				i = -100;
			} else {
				Map<String, Object> maps = JSONHelper
						.jsonStringToMap(map.get("result")
								.toString(), new String[] { "nickname",
								"url", "allmsgnum", "workingnum",
								"confirmednum", "truename", "allworknum",
								"waitevaluationnum", "usermoney",
								"totalmoney", "monthmoney" }, null);
				// The order of these adds defines the indices that setDiansum reads; a new field
				// must be appended at the end to keep indices 0 to 7 in place.
				usercenter.add(maps.get("nickname").toString());
				usercenter.add(maps.get("url").toString());
				usercenter.add(maps.get("allmsgnum").toString());
				usercenter.add(maps.get("workingnum").toString());
				usercenter.add(maps.get("confirmednum").toString());
				usercenter.add(maps.get("truename").toString());
				usercenter.add(maps.get("allworknum").toString());
				usercenter.add(maps.get("waitevaluationnum").toString());
				usercenter.add(maps.get("usermoney").toString());
				usercenter.add(maps.get("totalmoney").toString());
				usercenter.add(maps.get("monthmoney").toString());
			}
		}
		return i;
	}

	/**
	 * Worker threads here never touch views directly; they post a what code, and this handler,
	 * created on the main thread, applies the UI change.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// 重写handleMessage方法,根据msg中what的值判断是否执行后续操作
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Reads errmsg from the instance map; this handler is the only place in the class
				// that reads it.
				ToastUtil.showToast(view.getContext(),
						map.get("errmsg").toString());
				break;
			case 2:
				// Sent when getmsg returns -100: clears the login flags and stored preferences and
				// opens the login screen.
				FragmentGeRen.islogin = false;
				MainActivity.state = false;
				ToastUtil.showToast(view.getContext(),
						"检测您的账号已在其他地方登录，为了您的账号安全，请重新登录！");
				Intent loginIntent = new Intent(view.getContext(),
						ActivityDengLu.class);
				view.getContext().startActivity(loginIntent);
				if (share != null) {
					share.clear();
				}
				break;
			case 3:{
				Intent resumeIntent = new Intent(view.getContext(),
						ActivityShezhijianli.class);
				startActivity(resumeIntent);
				break;
			}
			case 4:{
				// If the list is shorter than the indices setDiansum reads, the exception is
				// caught and only the default avatar is set.
				try {
					setDiansum();
				} catch (Exception e) {
					rv.setImageResource(R.drawable.morentupian);
				}

				break;
			}
			case 5:
				ToastUtil.showToast(view.getContext(), "网络异常，请检查网络是否连接！");
				break;
			case 6:
				// Hides both the content and the spinner so only the failure panel, with its
				// refresh button, remains.
				scroll.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				loadDefeat.setVisibility(View.VISIBLE);
				break;
			case 7:{
				// Logout cleanup: the token, session ids, flags, preferences and cached data are
				// all reset, push is disabled, and MainActivity is started again.
				Activitychushiye.accesstoken = null;
				MainActivity.state = false;
				MainActivity.isfujin = false;
				uid = null;
				number = null;
				share.clear();
				MainActivity.mPushAgent.disable();
				usercenter.clear();
				islogin = false;
				Intent mainIntent = new Intent(getActivity(),
						MainActivity.class);
				startActivity(mainIntent);
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
