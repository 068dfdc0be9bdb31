/*
 * Shows the signed-in user's resume for editing and submits the changes. The list in
 * FragmentGeRen.shezhijianlitrue fills the form through show; the refresh button reloads it on a
 * worker thread and sends message 0 so show runs again on the main thread. A gallery pick is
 * decoded into bitmap. submit reads the form on the main thread, calls SetResume on a worker
 * thread and reports through myHandler, which shows a toast, closes the page or ends the session.
 */
package com.dallero.haitun.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.dallero.haitun.R;
import com.dallero.haitun.entity.PersonalCenter;
import com.dallero.haitun.fragment.FragmentGeRen;
import com.dallero.haitun.helper.HTTPClientHelper;
import com.dallero.haitun.helper.JSONHelper;
import com.dallero.haitun.helper.SharedPreferencesHelper;
import com.dallero.haitun.helper.pictureHelper;
import com.dallero.haitun.tools.Imageloader;
import com.dallero.haitun.tools.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

/*
 * 设置简历：打开时显示FragmentGeRen.shezhijianlitrue中的简历，确定后提交SetResume
 */
@SuppressLint("HandlerLeak")
public class ActivityShezhijianli extends Activity {
	/**
	 * 提交成功后不为空，FragmentGeRen据此重新加载一次个人中心
	 */
	public static String tupianresult;
	/**
	 * Request code that onActivityResult matches to recognise the gallery pick.
	 */
	private static final int PICK_IMAGE = 1;
	private final String mPageName = "ActivityShezhijianli";
	// 顺序同PersonalCenter的key：昵称、手机、性别、身高、生日、微信、QQ、任务意向、工作范围、时间表、学校、自我介绍、头像、姓名
	EditText nicheng, shouji, shengao, shengri, weixin, qq, renwuyixiang, gongzuofanwei, shijianbiao, xuexiao,
			ziwojieshao, xingming;
	RadioButton male, female;
	ImageView touxiang;
	RelativeLayout loadDefeat;
	SharedPreferencesHelper share;
	/**
	 * Null until a gallery image is decoded; while null, submit sends an empty string as the
	 * avatar.
	 */
	Bitmap bitmap;
	/**
	 * Written by the submit thread before it sends message 2, then read by myHandler to show the
	 * server's errmsg.
	 */
	Map<String, Object> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shezhijianli);
		share = new SharedPreferencesHelper(this, 0);
		nicheng = (EditText) findViewById(R.id.activity_shezhijianli_EditText_nicheng);
		shouji = (EditText) findViewById(R.id.activity_TextView_shouji);
		male = (RadioButton) findViewById(R.id.male);
		female = (RadioButton) findViewById(R.id.female);
		shengao = (EditText) findViewById(R.id.activity_shezhijianli_EditText_shengao);
		shengri = (EditText) findViewById(R.id.activity_TextView_shuchengnianyue);
		weixin = (EditText) findViewById(R.id.activity_shezhijianli_EditText_weixin);
		qq = (EditText) findViewById(R.id.activity_shezhijianli_EditText_qq);
		renwuyixiang = (EditText) findViewById(R.id.activity_shezhijianli_renwuyixiang);
		gongzuofanwei = (EditText) findViewById(R.id.activity_shezhijianli_gongzuofanwei);
		shijianbiao = (EditText) findViewById(R.id.activity_shezhijianli_shijianbiao);
		xuexiao = (EditText) findViewById(R.id.activity_shezhijianli_EditText_xuexiao);
		ziwojieshao = (EditText) findViewById(R.id.activity_shezhijianli_EditText_ziwojieshao);
		touxiang = (ImageView) findViewById(R.id.activity_shezhijianli_touxiang);
		xingming = (EditText) findViewById(R.id.activity_shezhijianli_EditText_xingming);
		loadDefeat = (RelativeLayout) findViewById(R.id.shezhijianli_RelativeLayout_loadDefeat);
		findViewById(R.id.shezhijianli_imageview_jiantouzou).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.shezhijianli_Button_Refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDefeat.setVisibility(View.GONE);
				new Thread() {
					public void run() {
						// The load runs off the main thread; the shared static carries the result
						// and message 0 makes the main thread display it.
						FragmentGeRen.shezhijianlitrue = new PersonalCenter().shezhijianli(ActivityShezhijianli.this,
								FragmentGeRen.uid);
						myHandler.sendEmptyMessage(0);
					}
				}.start();
			}
		});
		touxiang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 从相册选择头像
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_IMAGE);
			}
		});
		findViewById(R.id.activity_shezhijianli_button_queding).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		// Displays whatever FragmentGeRen already loaded; a null list brings up the failure panel
		// with its refresh button.
		show(FragmentGeRen.shezhijianlitrue);
	}

	/**
	 * Entries follow the key order noted on the fields, so a filled list needs at least 14 items.
	 * A single "-1" entry is handled as a session taken over elsewhere. The fields array mirrors
	 * that order, with null at index 2 (gender, shown by the radio buttons) and at index 12
	 * (avatar path); for example resume.get(13) fills xingming.
	 */
	private void show(ArrayList<String> resume) {
		if (resume == null) {
			loadDefeat.setVisibility(View.VISIBLE);
		} else if (resume.size() == 1 && "-1".equals(resume.get(0))) {
			endSession();
		} else {
			EditText[] fields = { nicheng, shouji, null, shengao, shengri, weixin, qq, renwuyixiang, gongzuofanwei,
					shijianbiao, xuexiao, ziwojieshao, null, xingming };
			for (int i = 0; i < fields.length; i++) {
				if (fields[i] != null) {
					fields[i].setText(resume.get(i));
				}
			}
			// Only an exact match with the female string checks female; any other value, empty
			// included, checks male.
			female.setChecked(getString(R.string.female).equals(resume.get(2)));
			male.setChecked(!female.isChecked());
			if (!"".equals(resume.get(12))) {
				Imageloader.initImageLoader(this, null, "gerenzhongxintouxiang").displayImage("http://" + resume.get(12),
						touxiang);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, a cancelled picker and a result without a content URI.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				InputStream is = getContentResolver().openInputStream(data.getData());
				// If the content cannot be decoded, decodeStream yields null, the image view is
				// cleared and submit sends an empty avatar.
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
				touxiang.setImageBitmap(bitmap);
			} catch (Exception e) {
				ToastUtil.showToast(getApplicationContext(), "图片读取失败");
			}
		}
	}

	private void submit() {
		// This is the server's parameter order, not the display order: xingming moves to index 7
		// and renwuyixiang to 11. Gender is sent as the female or male string, and a picked avatar
		// as Base64 text.
		final String[] values = { nicheng.getText().toString(), shouji.getText().toString(),
				getString(female.isChecked() ? R.string.female : R.string.male), shengao.getText().toString(),
				shengri.getText().toString(), weixin.getText().toString(), qq.getText().toString(),
				xingming.getText().toString(), xuexiao.getText().toString(), gongzuofanwei.getText().toString(),
				shijianbiao.getText().toString(), renwuyixiang.getText().toString(), ziwojieshao.getText().toString(),
				bitmap == null ? "" : pictureHelper.bitmapToBase64(bitmap) };
		new Thread() {
			public void run() {
				// The in-memory token is used first; the session file covers the case where it is
				// null.
				String token = Activitychushiye.accesstoken != null ? Activitychushiye.accesstoken
						: share.getString("accesstoken");
				// 参数顺序同HTTPClientHelper：昵称、手机、性别、身高、生日、微信、QQ、姓名、学校、工作范围、时间表、任务意向、自我介绍、头像
				String rs = HTTPClientHelper.HttpClientHelper("SetResume", "-1", token, FragmentGeRen.uid, values[0],
						values[1], values[2], values[3], values[4], values[5], values[6], values[7], values[8],
						values[9], values[10], values[11], values[12], values[13]);
				if (rs == null) {
					myHandler.sendEmptyMessage(3);
				} else {
					// A reply that is not JSON or lacks code, errmsg or result gives null and is
					// handled as a lost session (message 4); code is then compared with the string
					// "0" because JSONHelper stores every value as text.
					map = JSONHelper.jsonStringToMap(rs, new String[] { "code", "errmsg", "result" }, null);
					if (map == null) {
						myHandler.sendEmptyMessage(4);
					} else if ("0".equals(map.get("code"))) {
						tupianresult = rs;
						myHandler.sendEmptyMessage(1);
					} else {
						myHandler.sendEmptyMessage(2);
					}
				}
			}
		}.start();
	}

	/**
	 * Clears the static token, the session file and both login flags before sending the user to
	 * the login screen and closing this page.
	 */
	private void endSession() {
		Activitychushiye.accesstoken = null;
		share.clear();
		FragmentGeRen.islogin = false;
		MainActivity.state = false;
		ToastUtil.showToast(getApplicationContext(), "检测您的账号已在其他地方登录，为了您的账号安全，请重新登录！");
		startActivity(new Intent(this, ActivityDengLu.class));
		finish();
	}

	/**
	 * 0 重新获取的简历，1 提交成功，2 服务器拒绝，3 网络异常，4 登录失效
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created during construction on the main thread, so every case runs
			// there and may touch views; message 0 comes from the refresh thread, 1 to 4 from
			// submit.
			switch (msg.what) {
			case 0:
				show(FragmentGeRen.shezhijianlitrue);
				break;
			case 1:
				ToastUtil.showToast(getApplicationContext(), "简历设置成功");
				finish();
				break;
			case 2:
				// map holds the reply parsed by submit, which always has errmsg because parsing
				// required that key.
				ToastUtil.showToast(getApplicationContext(), map.get("errmsg").toString());
				break;
			case 3:
				ToastUtil.showToast(getApplicationContext(), "网络异常，请检查网络是否连接！");
				break;
			case 4:
				endSession();
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent page statistics: onPageStart here pairs with onPageEnd in onPause under
		// the same page name.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
