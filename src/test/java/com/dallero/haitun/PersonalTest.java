/*
 * Drives the personal centre tab and the pages it opens under Robolectric: the badges and version
 * labels, the task and message lists, the resume form, feedback, the about page, the update
 * download and the push switch. Most tests begin with centre(), which keeps a session, starts the
 * app, waits until the user-centre data and the update check have arrived, then switches to the
 * personal tab. Server data is changed directly with post("SetResume", ...) and read back with
 * post("GetResume", ...), so the assertions check what reached the service as well as the screen.
 * The statics FragmentGeRen.usercenter and MainActivity.updateversion serve as the signal that
 * loading finished.
 */
package com.dallero.haitun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dallero.haitun.activity.ActivityDaiPingJia;
import com.dallero.haitun.activity.ActivityDaiQueRen;
import com.dallero.haitun.activity.ActivityGongZuoZhong;
import com.dallero.haitun.activity.ActivityGuanyuwomen;
import com.dallero.haitun.activity.ActivityRenWuXiangQing;
import com.dallero.haitun.activity.ActivityShezhijianli;
import com.dallero.haitun.activity.ActivityWoDeQuanBuRenWu;
import com.dallero.haitun.activity.ActivityWoDeShouCang;
import com.dallero.haitun.activity.ActivityWoDeXiaoXi;
import com.dallero.haitun.activity.ActivityYijianfankui;
import com.dallero.haitun.activity.Activitychushiye;
import com.dallero.haitun.activity.MainActivity;
import com.dallero.haitun.config.MyConfig;
import com.dallero.haitun.fragment.FragmentGeRen;
import com.dallero.haitun.helper.SharedPreferencesHelper;
import com.umeng.message.PushAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class PersonalTest extends AppTestBase {

	/**
	 * Both statics must be filled before the tab is clicked: the user centre list at exactly 11
	 * entries and a non-empty update list, because the badges and version labels are drawn from
	 * them. The last wait on the nickname confirms that the tab has rendered for this user.
	 */
	private MainActivity centre(String mobile, String password, String nickname) throws Exception {
		keepSession(mobile, password);
		MainActivity main = startApp();
		waitFor("the user centre and the update check", () -> FragmentGeRen.usercenter != null
				&& FragmentGeRen.usercenter.size() == 11 && MainActivity.updateversion != null && !MainActivity.updateversion.isEmpty());
		click(main, R.id.activity_main_ImageView_GeRen);
		waitFor("the personal tab", () -> nickname.equals(text(main, R.id.fragment_geren_textView_nicheng)));
		return main;
	}

	/** Opens 我的消息 and comes straight back, which has the centre reload. */
	private void visitMessages(MainActivity main) {
		click(main, R.id.fragment_geren_wodexiaoxi);
		follow(main, ActivityWoDeXiaoXi.class).finish();
		// Callers change server data first, then call this and wait for the new value to appear.
		returnTo(main);
	}

	/**
	 * A hidden badge counts as 0, so tests can compare counts without checking visibility first. A
	 * visible badge must hold a plain integer, or parseInt throws and the test fails.
	 */
	private static int badge(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE ? Integer.parseInt(text(a, id)) : 0;
	}

	private ListView list(Activity a, int id) {
		ListView list = a.findViewById(id);
		// The list stays hidden until its load finishes, so returning it earlier would hand back
		// an empty adapter.
		waitFor("the list", () -> list.getVisibility() == View.VISIBLE);
		return list;
	}

	/**
	 * Builds space-separated "title:status" pairs by asking the adapter for fresh row views rather
	 * than reading laid-out children, so rows that are off screen are still included. Two rows
	 * give "A:x B:y", and a null adapter gives "".
	 */
	private static String labels(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			sb.append(text(row, R.id.fragmentfujin_list_itemTextView1)).append(':')
					.append(text(row, R.id.fragmentfujin_list_item_TextView_status)).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void theCentreShowsTheUsersCountsAndVersions() throws Exception {
		MainActivity main = centre(DEMO_MOBILE, DEMO_PASSWORD, "小海豚");
		// The demo user's counts for the four task badges, then the message badge that
		// openingAMessageMarksItRead shows dropping from 2 to 1.
		assertEquals(6, badge(main, R.id.fragment_geren_quanbu_xinxi));
		assertEquals(1, badge(main, R.id.fragment_geren_daiqueren_xinxi));
		assertEquals(1, badge(main, R.id.fragment_geren_gongzuozhong_xinxi));
		assertEquals(1, badge(main, R.id.fragment_geren_yijieshu_xinxi));
		assertEquals(2, badge(main, R.id.fragment_geren_title_TextView_xinxi));
		// For this user the hint line stays empty, while the toast about a missing avatar is shown
		// instead.
		assertEquals("", text(main, R.id.fragment_geren_textView_shezhijianli1));
		assertEquals("您还没有设置头像哟！点击设置简历可设置头像！~", ShadowToast.getTextOfLatestToast());
		// The installed v1.0 against the offered v1.1 is what makes the update tests offer a
		// download.
		assertEquals("v1.0", text(main, R.id.fragment_geren_TextView_banben));
		assertEquals("v1.1", text(main, R.id.fragment_geren_TextView_Newbanben));
	}

	@Test
	public void badgesHideAtZeroAndAMissingTrueNameAsksForTheResume() throws Exception {
		// A second user, uid 4 in the SetResume call below. Its zero-count badges are hidden with
		// GONE rather than showing 0.
		MainActivity main = centre("13600136000", "chen666", "陈晨");
		assertEquals(2, badge(main, R.id.fragment_geren_quanbu_xinxi));
		for (int id : new int[] { R.id.fragment_geren_daiqueren_xinxi, R.id.fragment_geren_gongzuozhong_xinxi,
				R.id.fragment_geren_yijieshu_xinxi, R.id.fragment_geren_title_TextView_xinxi }) {
			assertEquals(View.GONE, main.findViewById(id).getVisibility());
		}
		// Clears the true name on the server behind the app's back, so only a reload of the centre
		// can show the hint.
		post("SetResume", "uid=4&accesstoken=" + Activitychushiye.accesstoken + "&nickname=陈晨&truename=");
		visitMessages(main);
		waitFor("the resume hint", () -> "您还没设置简历呢".equals(text(main, R.id.fragment_geren_textView_shezhijianli1)));
	}

	@Test
	public void theCentreShowsTheFailurePanelWithoutAReplyAndRefreshLoadsItAgain() throws Exception {
		MainActivity main = centre(DEMO_MOBILE, DEMO_PASSWORD, "小海豚");
		click(main, R.id.fragment_geren_wodexiaoxi);
		ActivityWoDeXiaoXi messages = follow(main, ActivityWoDeXiaoXi.class);
		messages.finish();
		// Points the API at a closed port so that the reload triggered by returning fails. The
		// saved URL is restored before Refresh so that the retry succeeds.
		String api = MyConfig.API_URL;
		MyConfig.API_URL = "http://127.0.0.1:1/Appapi/";
		returnTo(main);
		waitFor("the failure panel", () -> main.findViewById(R.id.fragment_geren_RelativeLayout_loadDefeat).getVisibility() == View.VISIBLE);
		MyConfig.API_URL = api;
		click(main, R.id.fragment_geren_Button_Refresh);
		waitFor("the centre again", () -> main.findViewById(R.id.fragment_geren_sv).getVisibility() == View.VISIBLE);
		assertEquals(2, badge(main, R.id.fragment_geren_title_TextView_xinxi));
	}

	@Test
	public void aRefusedTaskMessageOrFavouriteListShowsTheReasonAndItsRetryPanel() throws Exception {
		// Every service call gets the refusal reply, so each page below should end on its retry
		// panel with the busy toast.
		answerEveryCall(REFUSAL);
		List<Class<? extends Activity>> pages = List.of(ActivityWoDeQuanBuRenWu.class, ActivityDaiQueRen.class,
				ActivityGongZuoZhong.class, ActivityDaiPingJia.class, ActivityWoDeXiaoXi.class, ActivityWoDeShouCang.class);
		// Row i pairs the loading panel and the retry panel of pages.get(i), so both lists must
		// stay in the same order.
		int[][] panels = {
				{ R.id.activity_wodequanburenwu_RelativeLayout_loading, R.id.activity_wodequanburenwu_RelativeLayout_loadDefeat },
				{ R.id.activity_daiqueren_RelativeLayout_loading, R.id.activity_daiqueren_RelativeLayout_loadDefeat },
				{ R.id.activity_gongzuozhong_RelativeLayout_loading, R.id.activity_gongzuozhong_RelativeLayout_loadDefeat },
				{ R.id.activity_daipingjia_RelativeLayout_loading, R.id.activity_daipingjia_RelativeLayout_loadDefeat },
				{ R.id.activity_wodexiaoxi_RelativeLayout_loading, R.id.activity_wodexiaoxi_RelativeLayout_loadDefeat },
				{ R.id.activity_wodeshoucang_RelativeLayout_loading, R.id.activity_wodeshoucang_RelativeLayout_loadDefeat } };
		for (int i = 0; i < pages.size(); i++) {
			// Reset so that the toast checked belongs to this page and not to the one before it.
			ShadowToast.reset();
			Activity page = open(pages.get(i), null);
			int[] panel = panels[i];
			waitFor(pages.get(i).getSimpleName() + "'s retry panel", () -> page.findViewById(panel[1]).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, page.findViewById(panel[0]).getVisibility());
			assertEquals("服务器繁忙", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void eachTaskListFiltersItsStatusAndShowsItsLabel() throws Exception {
		keepSession(DEMO_MOBILE, DEMO_PASSWORD);
		startApp();
		// The all-tasks list shows all six tasks with their labels. Each filtered list below keeps
		// only the one row whose status it covers.
		assertEquals("福田区餐厅服务员:已报名 罗湖区地铁口派单员:待确认 南山区初中数学家教:工作中 宝安区展会礼仪:已付款 龙华区仓库分拣员:待评价 福田区电话客服:不合适",
				labels(list(open(ActivityWoDeQuanBuRenWu.class, null), R.id.activity_wodequanburenwu_ListView)));
		assertEquals("罗湖区地铁口派单员:待确认", labels(list(open(ActivityDaiQueRen.class, null), R.id.activity_daiqueren_ListView)));
		assertEquals("南山区初中数学家教:工作中", labels(list(open(ActivityGongZuoZhong.class, null), R.id.activity_gongzuozhong_ListView)));
		assertEquals("龙华区仓库分拣员:待评价", labels(list(open(ActivityDaiPingJia.class, null), R.id.activity_daipingjia_ListView)));
	}

	@Test
	public void aTaskListShowsTheListAsItIsAfterAStep() throws Exception {
		// After work is confirmed on the details page, going back reloads the to-confirm list, and
		// the row whose status moved on disappears.
		MainActivity main = centre(DEMO_MOBILE, DEMO_PASSWORD, "小海豚");
		click(main, R.id.fragment_geren_daiqueren);
		ActivityDaiQueRen toConfirm = follow(main, ActivityDaiQueRen.class);
		ListView list = list(toConfirm, R.id.activity_daiqueren_ListView);
		// Waits for exactly one row so that performItemClick hits a loaded row.
		waitFor("the row", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		ActivityRenWuXiangQing job = follow(toConfirm, ActivityRenWuXiangQing.class);
		waitFor("the accepted panel", () -> "已通过".equals(text(job, R.id.activity_renwuxiangqing_textView14)));
		click(job, R.id.activity_renwuxiangqing_buttonquerengongzuo);
		waitFor("the step", () -> "工作中".equals(text(job, R.id.activity_renwuxiangqing_textView14)));
		job.finish();
		returnTo(toConfirm);
		// The same ListView object is checked, so the page must refill its list in place on
		// return.
		waitFor("the emptied list", () -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void openingAMessageMarksItRead() throws Exception {
		MainActivity main = centre(DEMO_MOBILE, DEMO_PASSWORD, "小海豚");
		click(main, R.id.fragment_geren_wodexiaoxi);
		ActivityWoDeXiaoXi messages = follow(main, ActivityWoDeXiaoXi.class);
		ListView list = list(messages, R.id.activity_wodexiaoxi_ListView);
		waitFor("the messages", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("罗湖区地铁口派单员:已通过 南山区初中数学家教:工作中 宝安区展会礼仪:已付款", labels(list));
		// The marker is visible on the first message and gone on the second; opening the first
		// should clear it.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.fragmentfujin_list_item_imageView_xiaoxi).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.fragmentfujin_list_item_imageView_xiaoxi).getVisibility());
		shadowOf(list).performItemClick(0);
		ActivityRenWuXiangQing job = follow(messages, ActivityRenWuXiangQing.class);
		// The clicked message passes its job id "3" to the details page as a string extra.
		assertEquals("3", job.getIntent().getStringExtra("jid"));
		// Lets the details page finish what it sends on opening before it is closed; the marker
		// check below depends on that.
		settle();
		job.finish();
		returnTo(messages);
		waitFor("the marker to go", () -> list.getAdapter().getView(0, null, list)
				.findViewById(R.id.fragmentfujin_list_item_imageView_xiaoxi).getVisibility() == View.GONE);
		messages.finish();
		returnTo(main);
		waitFor("the count to drop", () -> badge(main, R.id.fragment_geren_title_TextView_xinxi) == 1);
	}

	@Test
	public void theResumeIsSavedWithANewAvatarAndTheCentreReloadsThenAndLater() throws Exception {
		MainActivity main = centre(DEMO_MOBILE, DEMO_PASSWORD, "小海豚");
		click(main, R.id.fragment_geren_relativeLayout_shezhijianli);
		// The resume page is started asynchronously, so follow is called only once an intent is
		// queued.
		waitFor("the resume", () -> shadowOf(main).peekNextStartedActivity() != null);
		ActivityShezhijianli resume = follow(main, ActivityShezhijianli.class);
		assertEquals("小海豚", text(resume, R.id.activity_shezhijianli_EditText_nicheng));
		assertEquals("深圳大学", text(resume, R.id.activity_shezhijianli_EditText_xuexiao));
		assertTrue(((RadioButton) resume.findViewById(R.id.male)).isChecked());
		type(resume, R.id.activity_shezhijianli_EditText_nicheng, "海豚君");
		click(resume, R.id.activity_shezhijianli_touxiang);
		// The avatar pick is answered with a content URI whose stream the shadow resolver serves
		// as an 8x8 JPEG, so the page decodes a real image.
		Intent pick = shadowOf(resume).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(photo,
				new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(resume).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		click(resume, R.id.activity_shezhijianli_button_queding);
		waitFor("the save", resume::isFinishing);
		// Reads uid 1's resume straight from the service to see what the save sent.
		JSONObject saved = post("GetResume", "uid=1&accesstoken=" + Activitychushiye.accesstoken).getJSONArray("result").getJSONObject(0);
		assertEquals("海豚君", saved.getString("nickname"));
		assertNotEquals("", saved.getString("url"));
		returnTo(main);
		waitFor("the reloaded centre", () -> "海豚君".equals(text(main, R.id.fragment_geren_textView_nicheng)));
		// The centre's second user-centre entry must hold the avatar url the service stored.
		assertEquals("http://" + saved.getString("url"), "http://" + FragmentGeRen.usercenter.get(1));
		// Renames the user on the server only. The next visit must reload the centre again, which
		// shows reloads happen on later returns too and not just after a save.
		post("SetResume", "uid=1&accesstoken=" + Activitychushiye.accesstoken + "&nickname=海豚");
		visitMessages(main);
		waitFor("a later reload", () -> "海豚".equals(text(main, R.id.fragment_geren_textView_nicheng)));
	}

	@Test
	public void theResumeFieldsGoOutInTheirPlaces() throws Exception {
		keepSession(DEMO_MOBILE, DEMO_PASSWORD);
		startApp();
		// Sets the uid and the resume data static directly, so the page opens without navigating
		// from the centre.
		FragmentGeRen.uid = "1";
		FragmentGeRen.shezhijianlitrue = new com.dallero.haitun.entity.PersonalCenter().shezhijianli(RuntimeEnvironment.getApplication(), "1");
		ActivityShezhijianli resume = open(ActivityShezhijianli.class, null);
		// ids and keys are parallel arrays. Each field gets "<key>-value" (the qq field gets
		// "qq-value"), so a field sent under the wrong key shows up as a mismatch.
		int[] ids = { R.id.activity_shezhijianli_EditText_nicheng, R.id.activity_TextView_shouji, R.id.activity_shezhijianli_EditText_shengao,
				R.id.activity_TextView_shuchengnianyue, R.id.activity_shezhijianli_EditText_weixin, R.id.activity_shezhijianli_EditText_qq,
				R.id.activity_shezhijianli_renwuyixiang, R.id.activity_shezhijianli_gongzuofanwei, R.id.activity_shezhijianli_shijianbiao,
				R.id.activity_shezhijianli_EditText_xuexiao, R.id.activity_shezhijianli_EditText_ziwojieshao, R.id.activity_shezhijianli_EditText_xingming };
		String[] keys = { "nickname", "mobile", "stature", "birthday", "wechat", "qq", "taskintention", "workscope", "worktime", "school",
				"myintroduce", "truename" };
		for (int i = 0; i < ids.length; i++) {
			type(resume, ids[i], keys[i] + "-value");
		}
		((RadioButton) resume.findViewById(R.id.female)).setChecked(true);
		click(resume, R.id.activity_shezhijianli_button_queding);
		waitFor("the save", resume::isFinishing);
		JSONObject saved = post("GetResume", "uid=1&accesstoken=" + Activitychushiye.accesstoken).getJSONArray("result").getJSONObject(0);
		for (String key : keys) {
			assertEquals(key + "-value", saved.getString(key));
		}
		// The female button is sent as "女". No avatar was chosen, so url stays "".
		assertEquals("女", saved.getString("sex"));
		assertEquals("", saved.getString("url"));
	}

	@Test
	public void feedbackIsSentOrRefusedWhenEmpty() throws Exception {
		MainActivity main = centre(DEMO_MOBILE, DEMO_PASSWORD, "小海豚");
		click(main, R.id.fragment_geren_TextView_yijianfankui);
		ActivityYijianfankui feedback = follow(main, ActivityYijianfankui.class);
		// An empty submission is refused with a toast, and the page stays open.
		click(feedback, R.id.activity_yijianfankui_Button_queding);
		waitForToast("反馈内容不能为空");
		assertFalse(feedback.isFinishing());
		type(feedback, R.id.activity_yijianfankui_EditText_neirong, "希望多一些周末的兼职");
		click(feedback, R.id.activity_yijianfankui_Button_queding);
		waitForToast("反馈成功，谢谢您的宝贵意见，我们将根据您反馈的意见作出改正！");
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void aboutUsOpensAndItsBackArrowCloses() throws Exception {
		MainActivity main = centre(DEMO_MOBILE, DEMO_PASSWORD, "小海豚");
		click(main, R.id.AboutUs);
		ActivityGuanyuwomen about = follow(main, ActivityGuanyuwomen.class);
		// The title image acts as the back arrow.
		click(about, R.id.guanyuwomen_iamgeview_title);
		assertTrue(about.isFinishing());
	}

	@Test
	public void aNewerVersionIsOfferedAndItsPackageDownloadedForInstall() throws Exception {
		MainActivity main = centre(DEMO_MOBILE, DEMO_PASSWORD, "小海豚");
		// The update dialog shown at start-up is dismissed with its negative button; idleSoon lets
		// the dismissal run before the check.
		AlertDialog atStart = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(atStart).getMessage().toString().contains("新增附近兼职地图"));
		atStart.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleSoon();
		assertFalse(atStart.isShowing());
		click(main, R.id.fragment_geren_TextView_banbengengxin1);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		// The positive button starts the download. A dialog holding update_progress appears, then
		// an install intent for a package archive follows, and its file must be exactly 20000
		// bytes.
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleSoon();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.update_progress) != null);
		waitFor("the install request", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(20000, new File(install.getData().getPath()).length());
	}

	@Test
	public void theNewestVersionIsSaidToBeCurrent() throws Exception {
		// Setting the installed versionName to "1.1" before start leaves updateversion with a
		// single entry, and the version button then toasts instead of opening a dialog.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.dallero.haitun").versionName = "1.1";
		MainActivity main = centre(DEMO_MOBILE, DEMO_PASSWORD, "小海豚");
		assertEquals(1, MainActivity.updateversion.size());
		click(main, R.id.fragment_geren_TextView_banbengengxin1);
		assertEquals("已是最新版本！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePushSwitchIsKeptAcrossStartsAndClearCacheSaysSo() throws Exception {
		MainActivity main = centre(DEMO_MOBILE, DEMO_PASSWORD, "小海豚");
		// Push starts enabled with huadong1. A click disables it, swaps the drawable to huadong2
		// and stores 0 under "push".
		PushAgent push = PushAgent.getInstance(main);
		ImageView sw = main.findViewById(R.id.turnOnOrOff);
		assertTrue(push.isEnabled());
		assertEquals(R.drawable.huadong1, shadowOf(sw.getDrawable()).getCreatedFromResId());
		sw.performClick();
		assertFalse(push.isEnabled());
		assertEquals(R.drawable.huadong2, shadowOf(sw.getDrawable()).getCreatedFromResId());
		assertEquals(0, new SharedPreferencesHelper(main, 1).getInt("push"));
		// A fresh start must read the stored 0 and keep push off until the switch is clicked
		// again.
		MainActivity again = startApp();
		click(again, R.id.activity_main_ImageView_GeRen);
		idleSoon();
		assertFalse(push.isEnabled());
		ImageView sw2 = again.findViewById(R.id.turnOnOrOff);
		sw2.performClick();
		assertTrue(push.isEnabled());
		assertEquals(R.drawable.huadong1, shadowOf(sw2.getDrawable()).getCreatedFromResId());
		click(again, R.id.ClearHuan);
		assertEquals("缓存已清空！", ShadowToast.getTextOfLatestToast());
	}
}
