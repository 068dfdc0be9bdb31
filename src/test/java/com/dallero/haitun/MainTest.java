/*
 * Covers the main screen: switching tabs and the login gate, work done at start-up, the
 * double-back exit, the home feed and income header, failure and retry panels, withdrawals, and
 * push-click tracking. The withdrawal helpers build on one another. withdrawTab starts logged in
 * from a stored session, setAccount saves a bank account through the account page, and withdraw
 * submits an amount and returns the toast it raised. Holding the server's lock delays replies, so
 * a test can look at the page while a request is still in flight. Failure cases swap
 * MyConfig.API_URL the same way the job tests do.
 */
package com.dallero.haitun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dallero.haitun.activity.ActivityDengLu;
import com.dallero.haitun.activity.ActivityTiXian;
import com.dallero.haitun.activity.MainActivity;
import com.dallero.haitun.config.MyConfig;
import com.dallero.haitun.fragment.FragmentGeRen;
import com.dallero.haitun.helper.SharedPreferencesHelper;
import com.dallero.haitun.service.MyService;
import com.umeng.message.UTrack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class MainTest extends AppTestBase {

	private static int icon(MainActivity main, int id) {
		// Returns the resource id the tab's drawable was created from. This lets the tests tell
		// which icon each tab currently shows.
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private MainActivity withdrawTab() throws Exception {
		keepSession(DEMO_MOBILE, DEMO_PASSWORD);
		MainActivity main = startApp();
		// Waits until the user data list holds its 11 entries before opening the withdraw tab. It
		// then waits again for the balance text to be non-empty.
		waitFor("the user centre", () -> FragmentGeRen.usercenter != null && FragmentGeRen.usercenter.size() == 11);
		click(main, R.id.activity_main_ImageView_TiXian);
		waitFor("the balance", () -> main.findViewById(R.id.fragment_tixian_textview_tixianjiner) != null
				&& !text(main, R.id.fragment_tixian_textview_tixianjiner).isEmpty());
		return main;
	}

	private void setAccount(MainActivity main, String number) {
		click(main, R.id.fragment_tixian_button_tixian);
		ActivityTiXian account = follow(main, ActivityTiXian.class);
		// The payment methods arrive from the service. The picker is opened only once they have
		// been stored.
		waitFor("the payment methods", () -> ActivityTiXian.banktype != null);
		assertEquals("王小明", text(account, R.id.activitytixian_EditText_huming));
		click(account, R.id.activitytixia_TextView_fangshi);
		idleSoon();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付宝 银行卡 微信", String.join(" ", shadowOf(picker).getItems()));
		// Item 1 of the three choices, "银行卡", is what the later assertions expect to see on the
		// withdraw tab.
		shadowOf(picker).clickOnItem(1);
		assertEquals("银行卡", text(account, R.id.activitytixia_TextView_fangshi));
		type(account, R.id.activitytixian_EditText_zhanghao, number);
		click(account, R.id.activitytixian_Button_queding);
		waitFor("the save", account::isFinishing);
		returnTo(main);
	}

	private String withdraw(MainActivity main, String amount) {
		// Clears the last toast so the wait below can only be ended by the reply to this submit.
		ShadowToast.reset();
		type(main, R.id.fragment_tixian_editText1_money, amount);
		click(main, R.id.fragment_tixian_button_queding);
		waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theTabsSwitchAndTheLoggedInOnesAskForLogin() {
		MainActivity main = startApp();
		assertEquals(R.drawable.shouye1, icon(main, R.id.activity_main_ImageView_ShouYe));
		click(main, R.id.activity_main_ImageView_FuJin);
		idleSoon();
		assertEquals(R.drawable.fujin1, icon(main, R.id.activity_main_ImageView_FuJin));
		assertEquals(R.drawable.shouye0, icon(main, R.id.activity_main_ImageView_ShouYe));
		assertNotNull(main.findViewById(R.id.fragment_fujin_listview));
		click(main, R.id.activity_main_ImageView_TiXian);
		assertEquals("您还没有登录！", ShadowToast.getTextOfLatestToast());
		// Opening the withdraw tab while logged out starts the login page. The FuJin icon stays
		// selected, which shows the tab did not switch.
		follow(main, ActivityDengLu.class);
		assertEquals(R.drawable.fujin1, icon(main, R.id.activity_main_ImageView_FuJin));
		click(main, R.id.activity_main_ImageView_ShouYe);
		idleSoon();
		assertEquals(R.drawable.shouye1, icon(main, R.id.activity_main_ImageView_ShouYe));
		assertFalse(MainActivity.isfujin);
	}

	@Test
	public void atStartThePositionIsKeptAndTheUpdateChecked() {
		startApp();
		SharedPreferencesHelper session = new SharedPreferencesHelper(RuntimeEnvironment.getApplication(), 0);
		// The stored longitude is "113.952", not "113.9520": the simulated 113.9520 is written
		// without its trailing zero.
		waitFor("the position", () -> "113.952".equals(session.getString("longitude")));
		assertEquals("22.5405", session.getString("latitude"));
		// The update check fills a three-entry list whose first entry is the version "1.1".
		waitFor("the update check", () -> MainActivity.updateversion != null && MainActivity.updateversion.size() == 3);
		assertEquals("1.1", MainActivity.updateversion.get(0));
	}

	@Test
	public void backTwiceWithinTwoSecondsCloses() throws Exception {
		MainActivity main = startApp();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// Sleeping 2100 ms, just over the two-second window, makes the next press count as a first
		// press again. The third press, within the window, finishes the activity.
		Thread.sleep(2100);
		ShadowToast.reset();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeListsTheSignUpsAndTheLoggedInUsersIncome() {
		MainActivity main = startApp();
		ListView feed = main.findViewById(R.id.fragment_shouye_listview);
		waitFor("the feed", () -> feed.getVisibility() == View.VISIBLE);
		// The feed holds 8 rows when logged out. Logging in then fills the three income lines in
		// the header.
		assertEquals(8, feed.getAdapter().getCount());
		View first = feed.getAdapter().getView(0, null, feed);
		assertEquals("罗湖区地铁口派单员", text(first, R.id.fragmentshouye_list_itemTextView1));
		assertEquals("12-16 18:20", text(first, R.id.fragmentshouye_list_itemTextView2));
		assertEquals("罗湖区", text(first, R.id.fragmentshouye_list_itemTextView3));
		login(main);
		assertEquals("累计收入：3560.00元", text(main, R.id.fragment_shouye_textview_leijishouru));
		assertEquals("账户余额：1280.00元", text(main, R.id.fragment_shouye_textview_zhanghuyuer));
		assertEquals("本月收入：420.00元", text(main, R.id.fragment_shouye_textview_benyueshouru));
	}

	@Test
	public void onALaterStartTheHomeHeaderShowsTheIncomeOnceTheUserDataArrives() throws Exception {
		keepSession(DEMO_MOBILE, DEMO_PASSWORD);
		MainActivity main;
		synchronized (server) { // the service answers only after the page is up, as over a network
			main = startApp();
		}
		// The header is filled only once the delayed user data arrives, so the check waits on the
		// text rather than reading it at once.
		waitFor("the income", () -> "累计收入：3560.00元".equals(text(main, R.id.fragment_shouye_textview_leijishouru)));
		assertEquals("本月收入：420.00元", text(main, R.id.fragment_shouye_textview_benyueshouru));
	}

	@Test
	public void homeShowsTheFailurePanelWithoutAReplyAndRefreshLoadsAgain() {
		String api = MyConfig.API_URL;
		// The dead URL is set before startApp, so the very first home load fails.
		MyConfig.API_URL = "http://127.0.0.1:1/Appapi/";
		MainActivity main = startApp();
		waitFor("the failure panel", () -> main.findViewById(R.id.fragment_shouye_RelativeLayout_loadDefeat).getVisibility() == View.VISIBLE);
		MyConfig.API_URL = api;
		click(main, R.id.fragment_shouye_Button_Refresh);
		waitFor("the feed", () -> main.findViewById(R.id.fragment_shouye_listview).getVisibility() == View.VISIBLE);
	}

	@Test
	public void homeShowsTheRetryPanelWhenTheServiceNeverAnswersOrRefuses() throws Exception {
		// The socket accepts connections but never replies. The panel appears only after the app
		// gives up, which must happen within waitFor's 15-second limit.
		neverAnswer();
		MainActivity main = startApp();
		View failed = main.findViewById(R.id.fragment_shouye_RelativeLayout_loadDefeat);
		waitFor("the failure panel after the timeout", () -> failed.getVisibility() == View.VISIBLE);
		answerEveryCall(REFUSAL);
		click(main, R.id.fragment_shouye_Button_Refresh);
		waitFor("the failure panel after the refusal", () -> failed.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.fragment_shouye_RelativeLayout_loading).getVisibility());
	}

	@Test
	public void aRecreatedMainScreenHoldsOneHomePage() {
		startApp();
		ActivityController<?> controller = controllers.get(controllers.size() - 1);
		// After recreation, activity_main_LL must hold exactly one child, not a second home page
		// added beside the restored one.
		controller.recreate();
		idleSoon();
		assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.activity_main_LL)).getChildCount());
	}

	@Test
	public void aWithdrawalAfterSettingTheAccountLowersTheBalance() throws Exception {
		MainActivity main = withdrawTab();
		assertEquals("1280.00", text(main, R.id.fragment_tixian_textview_tixianjiner));
		assertEquals("请先设置提现账户", withdraw(main, "100"));
		setAccount(main, "6222020000001234");
		assertEquals("银行卡", text(main, R.id.fragment_tixian_textview_yinhang));
		assertEquals("王小明", text(main, R.id.fragment_tixian_textview_yonghuming));
		assertEquals("6222020000001234", text(main, R.id.fragment_tixian_textview_tixianzhanghao));
		// 1280.00 − 200.50 = 1079.50 is the balance the tab must show after a successful
		// withdrawal.
		assertEquals("提现申请成功，请等待到账", withdraw(main, "200.5"));
		assertEquals("1079.50", text(main, R.id.fragment_tixian_textview_tixianjiner));
	}

	@Test
	public void aWithdrawalWaitsForItsReplyAndWithoutOneTheUserStaysLoggedIn() throws Exception {
		MainActivity main = withdrawTab();
		View confirm = main.findViewById(R.id.fragment_tixian_button_queding);
		// While the lock holds back the reply, the button is seen disabled. It is enabled again
		// once the refusal toast arrives.
		synchronized (server) {
			type(main, R.id.fragment_tixian_editText1_money, "100");
			confirm.performClick();
			assertFalse(confirm.isEnabled());
		}
		waitForToast("请先设置提现账户");
		assertTrue(confirm.isEnabled());
		MyConfig.API_URL = "http://127.0.0.1:1/Appapi/";
		assertEquals("网络异常，请检查网络是否连接！", withdraw(main, "100"));
		// A failed request leaves the login state and the button as they were.
		assertTrue(FragmentGeRen.islogin);
		assertTrue(confirm.isEnabled());
	}

	@Test
	public void theAccountPageClosesItsLoadingDialogWhenLoggedOutOrWithoutAReply() {
		// An empty user data list and no uid make the save count as logged out. In both this case
		// and the dead-URL case, the loading dialog must end up closed.
		FragmentGeRen.usercenter = new ArrayList<>();
		ActivityTiXian account = open(ActivityTiXian.class, null);
		waitFor("the payment methods", () -> ActivityTiXian.banktype != null);
		click(account, R.id.activitytixian_Button_queding);
		assertEquals("您还没有登录！！！", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		FragmentGeRen.uid = "1";
		MyConfig.API_URL = "http://127.0.0.1:1/Appapi/";
		click(account, R.id.activitytixian_Button_queding);
		waitForToast("网络异常，请检查网络是否连接！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anIncompleteAccountIsRefused() throws Exception {
		MainActivity main = withdrawTab();
		click(main, R.id.fragment_tixian_button_tixian);
		ActivityTiXian account = follow(main, ActivityTiXian.class);
		// Saving with the fields empty is refused with a toast, and the page stays open.
		click(account, R.id.activitytixian_Button_queding);
		waitForToast("请填写完整的提现账户信息");
		assertFalse(account.isFinishing());
	}

	@Test
	public void theAmountIsCheckedInOrderWithBothBoundsAllowed() throws Exception {
		MainActivity main = withdrawTab();
		setAccount(main, "6222020000001234");
		// The checks run in this order: empty, zero, below 50, above 10000, then balance. 10000
		// passes the range check and fails only because the balance is 1280, while 50 succeeds.
		assertEquals("请输入金额！", withdraw(main, ""));
		assertEquals("输入金额不能为0", withdraw(main, "0"));
		assertEquals("提现金额不能小于50.00元", withdraw(main, "49.99"));
		assertEquals("提现金额不能大于10000.00元", withdraw(main, "10000.01"));
		assertEquals("余额不足", withdraw(main, "10000"));
		assertEquals("提现申请成功，请等待到账", withdraw(main, "50"));
	}

	@Test
	public void theAmountFieldCutsExtraDecimalsALoneDotAndALeadingZero() throws Exception {
		MainActivity main = withdrawTab();
		EditText amount = main.findViewById(R.id.fragment_tixian_editText1_money);
		// The field keeps at most two decimals. A lone dot becomes "0.", a leading zero followed
		// by a digit collapses to "0", and "0.5" is kept as typed.
		amount.setText("12.345");
		assertEquals("12.34", amount.getText().toString());
		amount.setText(".");
		assertEquals("0.", amount.getText().toString());
		amount.setText("05");
		assertEquals("0", amount.getText().toString());
		amount.setText("0.5");
		assertEquals("0.5", amount.getText().toString());
	}

	@Test
	public void aPushClickIsTrackedAndABadBodyPassedOver() {
		int before = UTrack.getInstance(RuntimeEnvironment.getApplication()).getTrackedClicks().size();
		// Three starts of the service: with no body, with a body that is not JSON, and with a
		// valid body carrying msg_id m42. Only the last may add a tracked click.
		for (String body : new String[] { null, "not json", "{\"msg_id\":\"m42\",\"body\":{\"title\":\"新任务\"}}" }) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyService.class);
			if (body != null) {
				intent.putExtra("body", body);
			}
			Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);
		}
		waitFor("the click", () -> UTrack.getInstance(RuntimeEnvironment.getApplication()).getTrackedClicks().size() > before);
		// Gives any late extra click time to land before the exact count is checked.
		settle();
		assertEquals(before + 1, UTrack.getInstance(RuntimeEnvironment.getApplication()).getTrackedClicks().size());
		assertEquals("m42", UTrack.getInstance(RuntimeEnvironment.getApplication()).getTrackedClicks().get(before).msg_id);
	}
}
