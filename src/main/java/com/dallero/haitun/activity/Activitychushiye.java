/*
 * Splash screen that loads the saved session and then moves on after a delay. It copies the stored
 * token, uid and number into static fields that the other screens read. It reads the first-run
 * flag from a second preferences file and schedules a message to the handler. That message opens
 * either the main or the guide screen and finishes this one. onDestroy drops the pending message.
 * getDeviceInfo is a static helper that builds a JSON string holding a MAC address and a device
 * id.
 */
package com.dallero.haitun.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dallero.haitun.R;
import com.dallero.haitun.config.MyConfig;
import com.dallero.haitun.fragment.FragmentGeRen;
import com.dallero.haitun.helper.HTTPClientHelper;
import com.dallero.haitun.helper.SharedPreferencesHelper;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/*
 * 首次启动界面
 * 功能：
 * 	1.启动时候打开启动页并采用handler 延迟跳转到相应的页面
 * 	2.根据是否已经运行过，跳转到主页或引导页
 */

@SuppressLint("HandlerLeak")
public class Activitychushiye extends Activity {
	SharedPreferencesHelper share;
	SharedPreferencesHelper share1;
	ImageView iv;
	/**
	 * Shared session token that other screens read before falling back to storage. It is null when
	 * nothing was stored or after a logout clears it.
	 */
	public static String accesstoken = null;
	private final String mPageName = "Activitychushiye";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.qidongye);
		/**
		 * 关闭默认的Activity页面统计，页面由onPageStart/onPageEnd手动统计。
		 */
		MobclickAgent.openActivityDurationTrack(false);
		// 更新在线配置
		MobclickAgent.updateOnlineConfig(this);
		AnalyticsConfig.enableEncrypt(true);
		initialData();
	}

	private void initialData() {
		iv = (ImageView) findViewById(R.id.qidongye_iv);
		iv.setEnabled(false);

		share = new SharedPreferencesHelper(Activitychushiye.this, 0);
		// uid and number are only copied when a token is stored, so without a token the static
		// fields keep whatever they held before.
		if (share.getString("accesstoken") != null) {
			accesstoken = share.getString("accesstoken");
			if (share.getString("uid") != null) {
				FragmentGeRen.uid = share.getString("uid");
			}
			if (share.getString("number") != null) {
				FragmentGeRen.number = share.getString("number");
			}
		}
		// Mode 1 opens a separate preferences store from the session data. The first-run flag is
		// read from there, and this screen never writes it.
		share1 = new SharedPreferencesHelper(Activitychushiye.this, 1);
		int isFirstRun = share1.getInt(MyConfig.IS_FIRST_RUN);
		if (isFirstRun == MyConfig.NOT_FIRST) {
			HTTPClientHelper.isNetworkAvailable(this);
			// Delayed so the splash stays visible, for 1500 ms on the main path and 2000 ms before
			// the guide.
			handler.sendEmptyMessageDelayed(MAIN, 1500);
		} else {
			handler.sendEmptyMessageDelayed(GUIDE, 2000);
		}


	}

	/**
	 * These message codes only need to differ from each other, so the handler can tell the two
	 * destinations apart.
	 */
	private static final int MAIN = 0x123;
	private static final int GUIDE = 0x234;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MAIN:
				SkipActivity(MainActivity.class);
				break;
			case GUIDE:
				SkipActivity(GuideActivity.class);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 界面的跳转
	 */
	public void SkipActivity(Class<?> clz) {
		Intent intent = new Intent(Activitychushiye.this, clz);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so pressing back from the next screen
		// does not show it again.
		finish();
	}

	/**
	 * 获取设备的唯一标识，deviceId
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceInfo(Context context) {
		// The device id falls back in order. If the telephony id is empty the MAC address is used,
		// and if that is also empty ANDROID_ID is used. For example, a null getDeviceId with MAC
		// "m" gives device_id "m". Any exception, such as a refused permission, is printed and
		// null is returned.
		try {
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();

			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);

			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}

			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}

			json.put("device_id", device_id);

			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 统计时长+页面统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	/**
	 * 统计时长+页面统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 返回键离开启动页后不再跳转
		handler.removeCallbacksAndMessages(null);
	}

}
