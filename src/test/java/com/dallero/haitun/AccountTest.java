/*
 * Robolectric tests that drive the account screens end to end against the server: first-run guide,
 * kept session, login, registration, password reset and change, logout, a session replaced
 * elsewhere, and JSONHelper's null rules. Tests act through AppTestBase helpers and check toasts,
 * view visibility, finishing state, stored session values and the server's answers to direct
 * posts.
 */
package com.dallero.haitun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.dallero.haitun.activity.ActivityDengLu;
import com.dallero.haitun.activity.ActivityGeRenWangJiMiMa;
import com.dallero.haitun.activity.ActivityGeRenZhuCe;
import com.dallero.haitun.activity.ActivityWoDeQuanBuRenWu;
import com.dallero.haitun.activity.ActivityXieyi;
import com.dallero.haitun.activity.Activitychushiye;
import com.dallero.haitun.activity.Activityxiugaimima;
import com.dallero.haitun.activity.GuideActivity;
import com.dallero.haitun.activity.MainActivity;
import com.dallero.haitun.config.MyConfig;
import com.dallero.haitun.fragment.FragmentGeRen;
import com.dallero.haitun.helper.JSONHelper;
import com.dallero.haitun.helper.SharedPreferencesHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	/**
	 * Logs in and waits for the demo user's nickname on the personal tab, returning the same
	 * activity for chaining.
	 */
	private MainActivity personalTabAfterLogin(MainActivity main) {
		login(main);
		waitFor("the personal tab", () -> "小海豚".equals(text(main, R.id.fragment_geren_textView_nicheng)));
		return main;
	}

	@Test
	public void firstStartShowsTheGuideAndLaterStartsGoStraightToMain() {
		Activitychushiye splash = open(Activitychushiye.class, null);
		// Two seconds on the splash with no first-run flag stored lead to the guide.
		advance(2000);
		GuideActivity guide = follow(splash, GuideActivity.class);
		((ViewPager) guide.findViewById(R.id.ViewPager)).setCurrentItem(2);
		idleSoon();
		// Page 2 is the inflated third page; the pager creates only pages near the current one, so
		// it has to be selected before its button can be clicked.
		click(guide, R.id.activity_guide_viewpager_three_textview);
		assertTrue(guide.isFinishing());
		follow(guide, MainActivity.class);
		assertEquals(MyConfig.NOT_FIRST, new SharedPreferencesHelper(guide, 1).getInt(MyConfig.IS_FIRST_RUN));
		// Starting again with NOT_FIRST stored is the later-start half of the test.
		startApp();
	}

	@Test
	public void aKeptSessionOpensThePersonalTabWithoutLogin() throws Exception {
		keepSession(DEMO_MOBILE, DEMO_PASSWORD);
		MainActivity main = startApp();
		// With the kept session the user centre loads on its own, with 11 fields.
		waitFor("the user centre", () -> FragmentGeRen.usercenter != null && FragmentGeRen.usercenter.size() == 11);
		click(main, R.id.activity_main_ImageView_GeRen);
		waitFor("the personal tab", () -> "小海豚".equals(text(main, R.id.fragment_geren_textView_nicheng)));
		// No activity was started, so the login screen was skipped.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(DEMO_MOBILE, FragmentGeRen.number);
	}

	@Test
	public void loginKeepsTheSessionAndPrefillsTheNextForm() {
		MainActivity main = personalTabAfterLogin(startApp());
		SharedPreferencesHelper session = new SharedPreferencesHelper(main, 0);
		// The session file holds the demo account's uid, its number and a non-empty token; a new
		// login form then shows the same number.
		assertEquals("1", session.getString("uid"));
		assertEquals(DEMO_MOBILE, session.getString("number"));
		assertTrue(session.getString("accesstoken").length() > 0);
		ActivityDengLu again = open(ActivityDengLu.class, null);
		assertEquals(DEMO_MOBILE, text(again, R.id.activity_denglu_EditText_shoujihao));
	}

	@Test
	public void loginChecksItsFieldsInOrderThenShowsTheServersRefusalOrANetworkError() throws Exception {
		ActivityDengLu login = open(ActivityDengLu.class, null);
		// Checks run in order and stop at the first failure: empty number, invalid number (seven
		// digits), empty password.
		click(login, R.id.activity_denglu_Button_queding);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.activity_denglu_EditText_shoujihao, "1380013");
		click(login, R.id.activity_denglu_Button_queding);
		assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast());
		type(login, R.id.activity_denglu_EditText_shoujihao, DEMO_MOBILE);
		click(login, R.id.activity_denglu_Button_queding);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// A wrong password reaches the server, whose refusal is shown while the form stays
		// visible, the progress panel stays hidden and the page stays open.
		type(login, R.id.activity_denglu_EditText_mima, "wrong");
		click(login, R.id.activity_denglu_Button_queding);
		waitForToast("手机号或密码错误");
		assertEquals(View.VISIBLE, login.findViewById(R.id.activity_denglu_Linearlayout_msg).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.activity_denglu_RelativeLayout_logining).getVisibility());
		assertFalse(login.isFinishing());
		// From here every call is answered with OUT_OF_FORM, which the page reports as a network
		// error.
		answerEveryCall(OUT_OF_FORM);
		click(login, R.id.activity_denglu_Button_queding);
		waitForToast("网络异常，请检查是否开启网络！");
		assertEquals(View.VISIBLE, login.findViewById(R.id.activity_denglu_Linearlayout_msg).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.activity_denglu_RelativeLayout_logining).getVisibility());
	}

	@Test
	public void registrationLogsTheNewUserIn() {
		MainActivity main = startApp();
		click(main, R.id.activity_main_ImageView_GeRen);
		ActivityDengLu login = follow(main, ActivityDengLu.class);
		// Reaching registration from the personal tab goes through the login screen, because no
		// one is logged in.
		click(login, R.id.activity_denglu_TextView_zhuce);
		ActivityGeRenZhuCe reg = follow(login, ActivityGeRenZhuCe.class);
		click(reg, R.id.xieyi);
		ActivityXieyi agreement = follow(reg, ActivityXieyi.class);
		click(agreement, R.id.activity_xieyi_fanhui);
		assertTrue(agreement.isFinishing());
		returnTo(reg);
		((CheckBox) reg.findViewById(R.id.checkBox_reg)).setChecked(true);
		type(reg, R.id.activity_gerenzhuce_EditText_shurushoujihao, "13512345678");
		type(reg, R.id.activity_gerenzhuce_EditText_shuruyanzhengma, "000000");
		type(reg, R.id.activity_gerenzhuce_EditText_shurumima, "pass01");
		type(reg, R.id.activity_gerenzhuce_EditText_zaicishurumima, "pass01");
		// Submitting before any code was requested is refused locally.
		click(reg, R.id.activity_gerenzhuce_Button_queding);
		assertEquals("验证码没有获取,请重新获取", ShadowToast.getTextOfLatestToast());
		click(reg, R.id.activity_gerenzhuce_Button_huoquyanzhengma);
		// The code sent for this number is read back from the server object and typed in.
		waitFor("the SMS", () -> server.lastCode("13512345678") != null);
		settle();
		type(reg, R.id.activity_gerenzhuce_EditText_shuruyanzhengma, server.lastCode("13512345678"));
		click(reg, R.id.activity_gerenzhuce_Button_queding);
		waitForToast("注册成功");
		assertTrue(reg.isFinishing());
		returnTo(main);
		// The new account's default nickname ends with the last four digits of its number.
		waitFor("the personal tab", () -> "用户5678".equals(text(main, R.id.fragment_geren_textView_nicheng)));
	}

	@Test
	public void registrationRefusesMissingFieldsDifferentPasswordsATakenNumberAndRepliesOutOfForm() throws Exception {
		ActivityGeRenZhuCe reg = open(ActivityGeRenZhuCe.class, null);
		((CheckBox) reg.findViewById(R.id.checkBox_reg)).setChecked(true);
		click(reg, R.id.activity_gerenzhuce_Button_huoquyanzhengma);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		// Each row pairs the expected toast with text typed into the matching field before the
		// click; field 0 means nothing is typed. Trace: row 1 types the demo number and expects
		// the code prompt; row 4 types pw2 as the repeat of pw1 and expects the mismatch.
		String[][] steps = { { "请输入手机号", "" }, { "请输入验证码", DEMO_MOBILE }, { "请输入密码", "123456" }, { "请再次输入密码", "pw1" },
				{ "两次输入的密码不一致", "pw2" } };
		int[] fields = { 0, R.id.activity_gerenzhuce_EditText_shurushoujihao, R.id.activity_gerenzhuce_EditText_shuruyanzhengma,
				R.id.activity_gerenzhuce_EditText_shurumima, R.id.activity_gerenzhuce_EditText_zaicishurumima };
		for (int i = 0; i < steps.length; i++) {
			if (fields[i] != 0) {
				type(reg, fields[i], steps[i][1]);
			}
			click(reg, R.id.activity_gerenzhuce_Button_queding);
			assertEquals(steps[i][0], ShadowToast.getTextOfLatestToast());
		}
		// The demo number is already registered, so the server refuses the code request.
		click(reg, R.id.activity_gerenzhuce_Button_huoquyanzhengma);
		waitForToast("该手机号已注册");
		type(reg, R.id.activity_gerenzhuce_EditText_shurushoujihao, "13512345678");
		click(reg, R.id.activity_gerenzhuce_Button_huoquyanzhengma);
		waitFor("the SMS", () -> server.lastCode("13512345678") != null);
		settle();
		answerEveryCall(OUT_OF_FORM);
		click(reg, R.id.activity_gerenzhuce_Button_huoquyanzhengma);
		waitForToast("网络异常，请检查是否开启网络！");
		// With the repeat set back to pw1, every local check passes, so the submit reaches the
		// server and meets OUT_OF_FORM.
		type(reg, R.id.activity_gerenzhuce_EditText_zaicishurumima, "pw1");
		// Clearing toasts keeps waitForToast from matching the identical earlier message.
		ShadowToast.reset();
		click(reg, R.id.activity_gerenzhuce_Button_queding);
		waitForToast("网络异常，请检查是否开启网络！");
	}

	@Test
	public void theAgreementBoxEnablesRegistrationAndTheCodeButtonCountsDown() {
		ActivityGeRenZhuCe reg = open(ActivityGeRenZhuCe.class, null);
		Button ok = reg.findViewById(R.id.activity_gerenzhuce_Button_queding);
		CheckBox agree = reg.findViewById(R.id.checkBox_reg);
		assertFalse(ok.isEnabled());
		agree.setChecked(true);
		assertTrue(ok.isEnabled());
		agree.setChecked(false);
		assertFalse(ok.isEnabled());
		Button code = reg.findViewById(R.id.activity_gerenzhuce_Button_huoquyanzhengma);
		type(reg, R.id.activity_gerenzhuce_EditText_shurushoujihao, "13512345678");
		code.performClick();
		// One second after the click the button is locked and shows a countdown; a further 60
		// seconds restore it.
		advance(1000);
		assertFalse(code.isClickable());
		assertTrue(code.getText().toString().endsWith("秒后重新发送"));
		advance(60000);
		assertTrue(code.isClickable());
		assertEquals("发送验证码", code.getText().toString());
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
		ActivityGeRenWangJiMiMa reset = open(ActivityGeRenWangJiMiMa.class, null);
		click(reset, R.id.activity_gerenwangjimima_Button_queding);
		// Submitting before any code request is refused locally.
		assertEquals("验证码没有获取，请获取验证码！", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.activity_gerenwangjimima_EditText_shurushoujihao, DEMO_MOBILE);
		click(reset, R.id.activity_gerenwangjimima_Button_huoquyanzhengma);
		waitFor("the SMS", () -> server.lastCode(DEMO_MOBILE) != null);
		settle();
		type(reset, R.id.activity_gerenwangjimima_EditText_shuruyanzhengma, server.lastCode(DEMO_MOBILE));
		type(reset, R.id.activity_gerenwangjimima_EditText_shurumima, "newpass1");
		type(reset, R.id.activity_gerenwangjimima_EditText_zaicishurumima, "newpass1");
		// API_URL is saved here and put back before the real submit.
		String api = MyConfig.API_URL;
		answerEveryCall(OUT_OF_FORM);
		click(reset, R.id.activity_gerenwangjimima_Button_queding);
		waitForToast("网络异常，请检查是否开启网络！");
		ShadowToast.reset();
		click(reset, R.id.activity_gerenwangjimima_Button_huoquyanzhengma);
		waitForToast("网络异常，请检查是否开启网络！");
		MyConfig.API_URL = api;
		click(reset, R.id.activity_gerenwangjimima_Button_queding);
		waitForToast("找回密码成功");
		assertTrue(reset.isFinishing());
		// Direct logins confirm the reset: the new password gives code 0, the old one code 1.
		assertEquals(0, post("Login", "username=" + DEMO_MOBILE + "&password=newpass1").getInt("code"));
		assertEquals(1, post("Login", "username=" + DEMO_MOBILE + "&password=" + DEMO_PASSWORD).getInt("code"));
	}

	@Test
	public void changingThePasswordChecksTheOldOneAndTheRepeat() throws Exception {
		MainActivity main = personalTabAfterLogin(startApp());
		click(main, R.id.fragment_geren_TextView_xiugaimima);
		Activityxiugaimima change = follow(main, Activityxiugaimima.class);
		type(change, R.id.activity_xiugaimima_EditText_yuanmima, "nope");
		type(change, R.id.activity_xiugaimima_EditText_xinmima, "fresh99");
		type(change, R.id.activity_xiugaimima_EditText_zaicishurumima, "fresh98");
		click(change, R.id.activity_xiugaimima_Button_queding);
		// The repeat mismatch is caught before the old password goes to the server.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(change, R.id.activity_xiugaimima_EditText_zaicishurumima, "fresh99");
		click(change, R.id.activity_xiugaimima_Button_queding);
		waitForToast("原密码不正确");
		type(change, R.id.activity_xiugaimima_EditText_yuanmima, DEMO_PASSWORD);
		click(change, R.id.activity_xiugaimima_Button_queding);
		waitForToast("修改成功！");
		assertTrue(change.isFinishing());
		assertEquals(0, post("Login", "username=" + DEMO_MOBILE + "&password=fresh99").getInt("code"));
	}

	@Test
	public void logoutClearsTheSessionEverywhere() throws Exception {
		MainActivity main = personalTabAfterLogin(startApp());
		String token = new SharedPreferencesHelper(main, 0).getString("accesstoken");
		click(main, R.id.fragment_geren_Button_tuichudenglu);
		waitFor("logout", () -> !FragmentGeRen.islogin);
		follow(main, MainActivity.class);
		assertNull(new SharedPreferencesHelper(main, 0).getString("accesstoken"));
		assertNull(Activitychushiye.accesstoken);
		assertNull(FragmentGeRen.uid);
		// Besides the app clearing its copies, the server rejects the old token with -100 after
		// logout.
		assertEquals(-100, post("UserCenter", "uid=1&accesstoken=" + token).getInt("code"));
	}

	@Test
	public void aSessionReplacedElsewhereSendsThePageToLogin() throws Exception {
		keepSession(DEMO_MOBILE, DEMO_PASSWORD);
		startApp();
		// A fresh server login issues a new token, which leaves the app's kept one stale.
		post("Login", "username=" + DEMO_MOBILE + "&password=" + DEMO_PASSWORD);
		ActivityWoDeQuanBuRenWu tasks = open(ActivityWoDeQuanBuRenWu.class, null);
		// The task list reacts to the stale session with this toast, then closes and opens the
		// login screen.
		waitForToast("检测您的账号已在其他地方登录，为了您的账号安全，请重新登录！");
		assertTrue(tasks.isFinishing());
		follow(tasks, ActivityDengLu.class);
		assertFalse(FragmentGeRen.islogin);
	}

	@Test
	public void jsonHelperGivesNullForAReplyMissingAKey() {
		assertNull(JSONHelper.jsonStringToMap("{\"code\":-100}", new String[] { "code", "result" }, null));
		assertNull(JSONHelper.jsonStringToMap("not json", new String[] { "code" }, null));
		// Keys come back in the order requested, although result comes before code in the text.
		assertEquals(Arrays.asList("code", "result"), new ArrayList<>(JSONHelper.jsonStringToMap(
				"{\"result\":{\"a\":1},\"code\":0}", new String[] { "code", "result" }, null).keySet()));
		// The second element lacks a, so the whole list is null.
		assertNull(JSONHelper.jsonStringToList("[{\"a\":1},{\"b\":2}]", new String[] { "a" }, null));
	}
}
