/*
 * Hosts the app's four tab fragments in one container and switches among them. It hides every
 * fragment created so far, then adds or shows the chosen one, and updates the tab icons through
 * switchIndex. onCreate starts push registration, a location lookup and a background version
 * check, and saves the coordinates once they arrive. When Activitychushiye holds an access token,
 * it marks the user as logged in and loads the user data on a worker thread. Worker threads report
 * back through handler message codes. The static flags state, isfujin and FragmentGeRen.islogin,
 * shared with other screens, decide which tab onResume shows and whether the withdraw and personal
 * tabs open or the login screen starts.
 */
package com.dallero.haitun.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.dallero.haitun.R;
import com.dallero.haitun.fragment.FragmentFuJin;
import com.dallero.haitun.fragment.FragmentGeRen;
import com.dallero.haitun.fragment.FragmentShouYe;
import com.dallero.haitun.fragment.FragmentTiXian;
import com.dallero.haitun.gps.LocationDemo;
import com.dallero.haitun.helper.SharedPreferencesHelper;
import com.dallero.haitun.tools.ToastUtil;
import com.dallero.haitun.versionupdate.UpdateManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class MainActivity extends FragmentActivity {
	private FragmentShouYe fragmentshouye;
	private FragmentFuJin fragmentfujin;
	private FragmentTiXian fragmenttixian;
	private FragmentGeRen fragmentgeren;
	/**
	 * Set true when an access token is found at start. It is cleared by a login-elsewhere message,
	 * in onDestroy, and by the password screen when its session expires.
	 */
	public static boolean state=false;
	/**
	 * Result of the version check. It is filled on a worker thread, read by handler case 0 and
	 * cleared in onDestroy.
	 */
	public static ArrayList<String> updateversion;
	
	/**
	 * Records that a logged-out user was last on the nearby tab, so onResume can return there.
	 */
	public static boolean isfujin=false;
	ImageView ivshouye, ivfujin, ivtixian, ivgeren ;
	 int tixianstate = -1;
	 LocationDemo demo = new LocationDemo(); // 推送设置出错时首页仍可定位
	public static PushAgent mPushAgent;
	public static String device_token;
	UpdateManager manager;

	/**
	 * Must run after setContentView. Each listener carries the tab index 0–3 that
	 * myOnClickListener and switchIndex use, and share is created here before getlog's thread
	 * writes to it.
	 */
	public void initHead() {
		share=new SharedPreferencesHelper(MainActivity.this, 0);
		ivshouye = (ImageView) this.findViewById(R.id.activity_main_ImageView_ShouYe);
		ivfujin = (ImageView) this.findViewById(R.id.activity_main_ImageView_FuJin);
		ivtixian = (ImageView) this.findViewById(R.id.activity_main_ImageView_TiXian);
		ivgeren = (ImageView) this.findViewById(R.id.activity_main_ImageView_GeRen);
		ivshouye.setOnClickListener(new myOnClickListener(0));
		ivfujin.setOnClickListener(new myOnClickListener(1));
		ivtixian.setOnClickListener(new myOnClickListener(2));
		ivgeren.setOnClickListener(new myOnClickListener(3));
	}
	ViewPager viewPager;
	ArrayList<Fragment> framents;
	SharedPreferencesHelper share;
	String errmsg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 重建时不恢复旧的fragment：下面重新添加首页，其他页面点击时再建
		super.onCreate(null);		
		setContentView(R.layout.activity_main);
		//主页默认为首页
		fragmentshouye = new FragmentShouYe();	
		
		// An exception from push, location or update setup skips the rest of this block, but
		// onCreate still builds the tabs and shows the home fragment.
		try {
			//消息推送设置
			   mPushAgent = PushAgent.getInstance(this);
			   //友盟消息推送开启
			   PushAgent.getInstance(this).onAppStart();
			   //设置消息渠道
			   mPushAgent.setMessageChannel("Unknown");	
			   //开启友盟消息推送功能
			   mPushAgent.enable();
			   //获得设备号
			   device_token=UmengRegistrar.getRegistrationId(this);								
			   //实例化一个位置服务
			   demo = new LocationDemo();
			   demo.getlocation(this);
			   //版本更新
			   manager=new UpdateManager(this);
			   // The version check runs off the UI thread. A null result posts code 5; otherwise
			   // code 0 lets the handler decide whether to show the update dialog.
			   new Thread(){
				public void run() {
					updateversion=new ArrayList<String>();
					updateversion=manager.updateVersion(MainActivity.this);
					if(updateversion==null){
						//网络异常
						Message msg=new Message();
						msg.what=5;
						handler.sendMessage(msg);
					}else{
						Message msg=new Message();
						msg.what=0;
						handler.sendMessage(msg);
					}
				};
			}.start();
					
		} catch (Exception e) {
		}
		//实例化四个图片
		 initHead();
		 //保存经纬度
		 getlog();
		 getusercenter();
		// Only the home fragment is added at start; the other tabs are created the first time they
		// are chosen.
		FragmentManager fragmentManager1 = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager1.beginTransaction();
		transaction.add(R.id.activity_main_LL, fragmentshouye);
		// 显示fragment
		transaction.show(fragmentshouye);
		transaction.commit();
	}
	
	@SuppressWarnings("static-access")
	public void getlog(){

		// The loop waits until demo.longitude is no longer empty, or until onDestroy sets
		// stopthread, then saves both coordinates.
		new Thread(){
			public void run() {
				try {
					// 等待定位结果
					while(!stopthread&&demo.longitude.equals("")){
						
					}
					// If onDestroy ended the wait first, the still-empty longitude is saved as it
					// is.
					share.putString("longitude", demo.longitude);
					share.putString("latitude", demo.Latitude);					
				} catch (Exception e) {
					e.printStackTrace();
				}				
			};
		}.start();
	}
	
	
			@Override
			protected void onPause() {
				super.onPause();
				MobclickAgent.onPause(this);
			}
			@SuppressLint("ShowToast")
			@Override
			protected void onResume() {
				super.onResume();
				MobclickAgent.onResume(this);
				
				//判断是否从登录界面返回过来
				if(ActivityDengLu.islogin1){
					
					// Coming back from the login screen shows the personal tab.
					FragmentManager fragmentManager1 = getSupportFragmentManager();
					FragmentTransaction transaction1 = fragmentManager1.beginTransaction();
					hidefragment(transaction1);
					// 如果fragment没有被实例化，就添加一个fragment，否则显示
					if (fragmentgeren == null) {
						fragmentgeren = new FragmentGeRen();
						transaction1.add(R.id.activity_main_LL, fragmentgeren);
					} else {
						transaction1.show(fragmentgeren);
					}
					transaction1.commit();
					//图片切换
					ivfujin.setEnabled(true);
					ivshouye.setEnabled(true);
					ivtixian.setEnabled(true);
					ivgeren.setEnabled(false);
					switchIndex(3);
				}
				
				// A logged-out user who was last on nearby goes back to nearby.
				if(!FragmentGeRen.islogin&&MainActivity.isfujin){
					FragmentManager fragmentManager1 = getSupportFragmentManager();
					FragmentTransaction transaction1 = fragmentManager1.beginTransaction();
					hidefragment(transaction1);
					if (fragmentfujin == null) {
						fragmentfujin = new FragmentFuJin();
						transaction1.add(R.id.activity_main_LL, fragmentfujin);
					} else {
						transaction1.show(fragmentfujin);
					}
					transaction1.commit();
					ivfujin.setEnabled(false);
					ivshouye.setEnabled(true);
					ivtixian.setEnabled(true);
					ivgeren.setEnabled(true);
					switchIndex(1);					
				}
				
				// Logged out, no token at start and not on nearby, so it falls back to home. The
				// three checks run in order and each commits its own transaction, so when several
				// match, the last one decides the visible tab.
				if(!FragmentGeRen.islogin&&!MainActivity.state&&!isfujin){
					FragmentManager fragmentManager1 = getSupportFragmentManager();
					FragmentTransaction transaction1 = fragmentManager1.beginTransaction();
					hidefragment(transaction1);
					if (fragmentshouye == null) {
						fragmentshouye = new FragmentShouYe();
						transaction1.add(R.id.activity_main_LL, fragmentshouye);
					} else {
						transaction1.show(fragmentshouye);
					}
					transaction1.commit();
					ivfujin.setEnabled(true);
					ivshouye.setEnabled(false);
					ivtixian.setEnabled(true);
					ivgeren.setEnabled(true);
					switchIndex(0);
				}
				
			}
			/**
			 * volatile so the location-wait thread sees the write made in onDestroy.
			 */
			volatile boolean stopthread=false;
			@Override
			protected void onDestroy() {
				super.onDestroy();
				// Static flags outlive this activity, so they are reset here; the next onCreate
				// sets them again from the access token.
				FragmentGeRen.islogin=false;
				isfujin=false;
				state=false;				
				if(updateversion!=null){
					updateversion.clear();
				}
				stopthread=true;				
			}
			long time=0;
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
					// Two presses within 2000 ms close the screen. A press at t=0 shows the toast;
					// a second at 1500 finishes, while one at 2500 shows the toast again and
					// restarts the window.
					if((System.currentTimeMillis()-time)>2000){
						ToastUtil.showToast(getApplicationContext(), "再按一次返回键退出程序");		
						time=System.currentTimeMillis();
					}else{
							finish();						
					}
					// For the back key, super.onKeyDown is not called.
					return false;
				}else{
					return super.onKeyDown(keyCode, event);
				}
				
			}
	/**
	 * 显示对应索引的图片，0：首页，1：附近，
	 * 
	 * 2：提现，3：个人，
	 * 
	 * @param index
	 *            索引
	 */
	public void switchIndex(int index) {
		// Exactly one icon gets its highlighted (…1) image for indexes 0–3; any other index
		// changes nothing.
		switch (index) {
		case 0:
			ivshouye.setImageResource(R.drawable.shouye1);
			ivfujin.setImageResource(R.drawable.fujin0);
			ivtixian.setImageResource(R.drawable.tixian0);
			ivgeren.setImageResource(R.drawable.geren0);
			break;
		case 1:
			ivshouye.setImageResource(R.drawable.shouye0);
			ivfujin.setImageResource(R.drawable.fujin1);
			ivtixian.setImageResource(R.drawable.tixian0);
			ivgeren.setImageResource(R.drawable.geren0);
			break;
		case 2:
			ivshouye.setImageResource(R.drawable.shouye0);
			ivfujin.setImageResource(R.drawable.fujin0);
			ivtixian.setImageResource(R.drawable.tixian1);
			ivgeren.setImageResource(R.drawable.geren0);
			break;
		case 3:
			ivshouye.setImageResource(R.drawable.shouye0);
			ivfujin.setImageResource(R.drawable.fujin0);
			ivtixian.setImageResource(R.drawable.tixian0);
			ivgeren.setImageResource(R.drawable.geren1);
			break;

		default:
			break;
		}
	}

	/**
	 * The tab index is fixed at construction; 0 is home, 1 nearby, 2 withdraw and 3 personal.
	 */
	class myOnClickListener implements View.OnClickListener {
		int index = 0;

		public myOnClickListener(int i) {
			index = i;

		}

		@Override
		public void onClick(View arg0) {
			FragmentManager fragmentManager;
			FragmentTransaction transaction1;
			switch (index) {
			case 0:
				// Tapping home also starts a new location lookup.
				demo.getlocation(MainActivity.this);
				fragmentManager = getSupportFragmentManager();
				transaction1 = fragmentManager.beginTransaction();
				hidefragment(transaction1);
				// 如果fragment没有被实例化，就添加一个fragment，否则显示
				if (fragmentshouye == null) {
					fragmentshouye = new FragmentShouYe();
					transaction1.add(R.id.activity_main_LL, fragmentshouye);
				} else {
					transaction1.show(fragmentshouye);
				}
				//如果没有登录就不为fujin页面
				if(!FragmentGeRen.islogin){
					MainActivity.isfujin=false;
					}
				
				transaction1.commit();
				//图片切换
				ivfujin.setEnabled(true);
				ivshouye.setEnabled(false);
				ivtixian.setEnabled(true);
				ivgeren.setEnabled(true);
				switchIndex(0);
				break;
			case 1:
				
				fragmentManager = getSupportFragmentManager();
				transaction1 = fragmentManager.beginTransaction();
				hidefragment(transaction1);
				if (fragmentfujin == null) {
					fragmentfujin = new FragmentFuJin();
					transaction1.add(R.id.activity_main_LL, fragmentfujin);
				} else {
					transaction1.show(fragmentfujin);
				}
				transaction1.commit();
				switchIndex(1);
				//如果没有登录就记为fujin页面
				if(!FragmentGeRen.islogin){
				MainActivity.isfujin=true;
				}
				ivfujin.setEnabled(false);
				ivshouye.setEnabled(true);
				ivtixian.setEnabled(true);
				ivgeren.setEnabled(true);

				break;
			case 2:
				// The withdraw and personal tabs need a login. Without one, the login screen opens
				// and the current tab stays unchanged.
				if(FragmentGeRen.islogin){
				fragmentManager = getSupportFragmentManager();
				transaction1 = fragmentManager.beginTransaction();
				hidefragment(transaction1);
				if (fragmenttixian == null) {
					fragmenttixian = new FragmentTiXian();
					transaction1.add(R.id.activity_main_LL, fragmenttixian);
				} else {
					transaction1.show(fragmenttixian);
				}
				transaction1.commit();
				ivfujin.setEnabled(true);
				ivshouye.setEnabled(true);
				ivtixian.setEnabled(false);
				ivgeren.setEnabled(true);
				switchIndex(2);
				}else{
					ToastUtil.showToast(getApplicationContext(), "您还没有登录！");
					Intent intent2=new Intent(MainActivity.this, ActivityDengLu.class);
					startActivity(intent2);
				}
				break;
			case 3:
				if(FragmentGeRen.islogin){
				fragmentManager = getSupportFragmentManager();
				transaction1 = fragmentManager.beginTransaction();
				hidefragment(transaction1);
				if (fragmentgeren == null) {
					fragmentgeren = new FragmentGeRen();
					transaction1.add(R.id.activity_main_LL, fragmentgeren);
				} else {
					transaction1.show(fragmentgeren);
				}
				transaction1.commit();
				ivfujin.setEnabled(true);
				ivshouye.setEnabled(true);
				ivtixian.setEnabled(true);
				ivgeren.setEnabled(false);
				switchIndex(3);
				}else{
				ToastUtil.showToast(getApplicationContext(), "您还没有登录！");
				Intent intent2=new Intent(MainActivity.this, ActivityDengLu.class);
				startActivity(intent2);
				}
				break;
			}
		}
	}

	/**
	 * HIDE fragments
	 * 
	 * @param transaction
	 */
	public void hidefragment(FragmentTransaction transaction) {
		// Hides every fragment created so far, so only the one added or shown afterwards in the
		// same transaction is visible.
		if (fragmentshouye != null)
			transaction.hide(fragmentshouye);
		if (fragmentfujin != null)
			transaction.hide(fragmentfujin);
		if (fragmenttixian != null)
			transaction.hide(fragmenttixian);
		if (fragmentgeren != null)
			transaction.hide(fragmentgeren);
	}

	/**
	 * 版本更新提示，异地登录和网络异常就会提示
	 */
	Handler handler = new Handler() {
		// Message codes: 0 is an update check result, 1 means the account logged in elsewhere, 2
		// means the user data has loaded, and 5 means a network error.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A list with exactly one item skips the dialog. Otherwise the items at index 2
				// and 1 go to showNoticeDialog, so the list must then hold at least three items.
				if(updateversion.size()!=1){
					manager.showNoticeDialog(updateversion.get(2),updateversion.get(1), MainActivity.this);
				}
				break;
			case 1:
				ToastUtil.showToast(getApplicationContext(), "检测您的账号已在其他地方登录，为了您的账号安全，请重新登录！");					
				// The login flags are cleared, but the visible tab is not changed here.
				FragmentGeRen.islogin = false;
				state = false;
				break;
			case 2:
				// Sent once user data has loaded, so the home fragment can refresh its header.
				fragmentshouye.setHeadText();
				break;
			case 5:
				ToastUtil.showToast(getApplicationContext(), "网络异常，请检查网络是否连接！");
				break;			
			default:
				break;
			}
		};
	};
	
	/**
	 * Login state comes only from Activitychushiye.accesstoken. Without a token, nothing is
	 * requested and the flags are left as they are.
	 */
	public void getusercenter(){


				if(Activitychushiye.accesstoken!=null){
					FragmentGeRen.islogin = true;
					state = true;
					
					// 用户信息查询请求
					new Thread() {
						public void run() {
							// The shared list is replaced before getmsg runs. Its return code
							// picks the message: -100 sends 1, -1 sends 5, 0 sends 2, and any
							// other value sends nothing.
							FragmentGeRen.usercenter = new ArrayList<String>();
							int code = FragmentGeRen.getmsg(MainActivity.this);
							if (code == -100) {
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							}if(code == -1){
								//发生网络异常
								Message msg = new Message();
								msg.what = 5;
								handler.sendMessage(msg);
							}else if(code == 0){
								handler.sendEmptyMessage(2);
							}
						}
					}.start();
				}
				
		}
}
