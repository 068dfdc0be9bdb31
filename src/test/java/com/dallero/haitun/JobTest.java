/*
 * Drives the job pages through the shared base: the nearby list with paging and its retry panel,
 * the details page through each enrolment status, phone masking, favourites, and the map opened
 * from an address. Most tests store a session with keepSession, then call startApp so the app
 * starts logged in, and then open the details page by job id. Replies come on background threads,
 * so each check polls with waitFor. Progress is read from which action panel is visible and from
 * the status label. Failure cases point MyConfig.API_URL at a dead loopback port or at a server
 * with one canned reply, then put the saved URL back before retrying.
 */
package com.dallero.haitun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.dallero.haitun.activity.ActivityDitu;
import com.dallero.haitun.activity.ActivityRenWuXiangQing;
import com.dallero.haitun.activity.ActivityWoDeShouCang;
import com.dallero.haitun.activity.Activitychushiye;
import com.dallero.haitun.activity.MainActivity;
import com.dallero.haitun.config.MyConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JobTest extends AppTestBase {

	/**
	 * The page counts as loaded only when both conditions hold: the message section is visible and
	 * the status label has text. Visibility alone is not enough to tell that the status has been
	 * filled in.
	 */
	private ActivityRenWuXiangQing details(String jid) {
		ActivityRenWuXiangQing page = open(ActivityRenWuXiangQing.class, new Intent().putExtra("jid", jid));
		waitFor("job " + jid, () -> page.findViewById(R.id.activity_renwuxiangqing_RelativeLayout_msg).getVisibility() == View.VISIBLE
				&& !text(page, R.id.activity_renwuxiangqing_textView14).isEmpty());
		return page;
	}

	/**
	 * The session has to be stored before startApp, so that it is already in file 0 when the app
	 * starts.
	 */
	private ActivityRenWuXiangQing loggedInDetails(String jid) throws Exception {
		keepSession(DEMO_MOBILE, DEMO_PASSWORD);
		startApp();
		return details(jid);
	}

	/**
	 * Gives the 1-based position of the visible action panel, or 0 when none is shown. Each
	 * visible panel overwrites shown, so if several were visible the last one would win. For
	 * example, with only linearLayout3 visible the loop ends with shown = 3.
	 */
	private static int visiblePanel(ActivityRenWuXiangQing page) {
		int[] panels = { R.id.activity_renwuxiangqing_linearLayout1, R.id.activity_renwuxiangqing_linearLayout2,
				R.id.activity_renwuxiangqing_linearLayout3, R.id.activity_renwuxiangqing_linearLayout4,
				R.id.activity_renwuxiangqing_linearLayout5 };
		int shown = 0;
		for (int i = 0; i < panels.length; i++) {
			shown = page.findViewById(panels[i]).getVisibility() == View.VISIBLE ? i + 1 : shown;
		}
		return shown;
	}

	/** Presses a status button and waits for the reloaded enrolment to show the new label. */
	private void step(ActivityRenWuXiangQing page, int button, String label) {
		click(page, button);
		// The wait is on the status label, not on the toast. The toast is read only after the
		// label has changed, so a stale toast cannot pass for this step's reply.
		waitFor(label, () -> label.equals(text(page, R.id.activity_renwuxiangqing_textView14)));
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nearbyListsTheNearestJobsPageByPageAndOpensOne() {
		MainActivity main = startApp();
		click(main, R.id.activity_main_ImageView_FuJin);
		idleSoon();
		ListView list = main.findViewById(R.id.fragment_fujin_listview);
		// The first page holds 8 rows. Waiting on the count as well as on visibility makes sure
		// the adapter is filled, not just shown.
		waitFor("the first page", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 8);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("南山区餐厅服务员", text(first, R.id.fragmentfujin_list_itemTextView1));
		assertEquals("服务", text(first, R.id.fragmentfujin_list_item_TextView_jobtype));
		assertEquals(0xFF43A047, ((GradientDrawable) first.findViewById(R.id.fragmentfujin_list_item_TextView_jobtype).getBackground())
				.getColor().getDefaultColor());
		assertEquals("100", text(first, R.id.fragmentfujin_list_itemTextView5));
		list.setSelection(7);
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// Reports 4 visible rows starting at row 4 of 8, which puts the last row on screen. The
		// idle state that follows is what asks for the next page.
		scroll.onScroll(list, 4, 4, 8);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// A second idle report with the same position must not fetch again. The checks below
		// expect 16 rows, not 24.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("the second page", () -> list.getAdapter().getCount() == 16);
		// Gives a stray repeated request time to arrive before the count is asserted.
		settle();
		// Collects job ids in a set, so a page appended twice would show up as fewer distinct ids
		// than rows.
		Set<Object> jobs = new HashSet<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			jobs.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("jid"));
		}
		assertEquals(16, list.getAdapter().getCount());
		assertEquals(16, jobs.size());
		assertEquals("南山区餐厅服务员", text(list.getAdapter().getView(0, null, list), R.id.fragmentfujin_list_itemTextView1));
		shadowOf(list).performItemClick(9);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityRenWuXiangQing.class.getName(), next.getComponent().getClassName());
		// Takes the jid out of the item map's text form. For example, "{title=x, jid=12, dist=3}"
		// splits to "12", which must match the extra on the intent.
		assertEquals(list.getAdapter().getItem(9).toString().split("jid=")[1].split(",")[0], next.getStringExtra("jid"));
	}

	@Test
	public void nearbyShowsTheFailurePanelWithoutAReplyAndRefreshAsksForThatPageAgain() {
		MainActivity main = startApp();
		// Saves the working URL so it can be restored for the retry. Port 1 on loopback is used as
		// an address that is expected to refuse the connection.
		String api = MyConfig.API_URL;
		MyConfig.API_URL = "http://127.0.0.1:1/Appapi/";
		click(main, R.id.activity_main_ImageView_FuJin);
		idleSoon();
		waitFor("the failure panel",
				() -> main.findViewById(R.id.fragment_fujin_RelativeLayout_loadDefeat).getVisibility() == View.VISIBLE);
		MyConfig.API_URL = api;
		click(main, R.id.fragment_fujin_Button_Refresh);
		ListView list = main.findViewById(R.id.fragment_fujin_listview);
		waitFor("the list", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0);
		assertEquals("南山区餐厅服务员", text(list.getAdapter().getView(0, null, list), R.id.fragmentfujin_list_itemTextView1));
		// Only the request for the second page fails here. The first page is already shown.
		MyConfig.API_URL = "http://127.0.0.1:1/Appapi/";
		shadowOf(list).getOnScrollListener().onScroll(list, 4, 4, 8);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("the failure panel for the next page",
				() -> main.findViewById(R.id.fragment_fujin_RelativeLayout_loadDefeat).getVisibility() == View.VISIBLE);
		MyConfig.API_URL = api;
		click(main, R.id.fragment_fujin_Button_Refresh);
		// A count of 16 rather than 8 shows that refresh asked for the failed second page again,
		// and did not reload from the first.
		waitFor("the next page", () -> list.getAdapter().getCount() == 16);
		assertEquals(View.GONE, main.findViewById(R.id.fragment_fujin_RelativeLayout_loading).getVisibility());
	}

	@Test
	public void nearbyShowsTheServersRefusalOrAReplyOutOfFormWithItsRetryPanel() throws Exception {
		MainActivity main = startApp();
		// Every call now gets the refusal. Its errmsg is expected as the toast, while the loading
		// panel is hidden and the retry panel shown.
		answerEveryCall(REFUSAL);
		click(main, R.id.activity_main_ImageView_FuJin);
		waitFor("the retry panel", () -> main.findViewById(R.id.fragment_fujin_RelativeLayout_loadDefeat).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.fragment_fujin_RelativeLayout_loading).getVisibility());
		assertEquals("服务器繁忙", ShadowToast.getTextOfLatestToast());
		// A second server replaces the first, and the base closes both after the test. A reply
		// that is not JSON must end on the same retry panel.
		answerEveryCall(OUT_OF_FORM);
		click(main, R.id.fragment_fujin_Button_Refresh);
		waitFor("the retry panel again", () -> main.findViewById(R.id.fragment_fujin_RelativeLayout_loadDefeat).getVisibility() == View.VISIBLE);
	}

	@Test
	public void loggedOutDetailsShowTheJobButNoStatusPanelOrFavourites() {
		// No session is stored, so the page shows the job with the status "无状态". No action panel
		// and neither favourite icon is shown, and the description HTML still reaches the web
		// view.
		ActivityRenWuXiangQing page = details("1");
		assertEquals("南山区商场促销员", text(page, R.id.fragmentfujin_list_item_TextView_title));
		assertEquals("海豚促销服务有限公司", text(page, R.id.fragmentfujin_list_item_textView_companyname));
		assertEquals("深圳市南山区科技园1号", text(page, R.id.fragmentfujin_list_item_textView_address));
		assertEquals("123****8901", text(page, R.id.fragmentfujin_list_item_textView_telephone));
		assertEquals("无状态", text(page, R.id.activity_renwuxiangqing_textView14));
		assertEquals(0, visiblePanel(page));
		assertEquals(View.GONE, page.findViewById(R.id.shoucang).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.quxiaoshouchang).getVisibility());
		assertTrue(shadowOf(page.<android.webkit.WebView>findViewById(R.id.webView1)).getLastLoadData().data.contains("<p>工作内容"));
	}

	@Test
	public void aMissingJobShowsTheReasonAndTheRetryPanel() {
		// Job 99 gets the service's refusal. Its reason is toasted, and the page swaps the loading
		// panel for the retry panel.
		ActivityRenWuXiangQing page = open(ActivityRenWuXiangQing.class, new Intent().putExtra("jid", "99"));
		waitForToast("该任务不存在");
		assertEquals(View.VISIBLE, page.findViewById(R.id.activity_renwuxiangqing_RelativeLayout_loadDefeat).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.activity_renwuxiangqing_RelativeLayout_loading).getVisibility());
	}

	@Test
	public void enrollingShowsTheReplyAndTheNewStatus() throws Exception {
		ActivityRenWuXiangQing page = loggedInDetails("1");
		assertEquals("可报名", text(page, R.id.activity_renwuxiangqing_textView14));
		// Before enrolling, panel 1 is visible. Afterwards no panel is shown, and textView15 names
		// the enrolled user.
		assertEquals(1, visiblePanel(page));
		click(page, R.id.activity_renwuxiangqing_buttonbaoming);
		waitFor("已报名", () -> "已报名".equals(text(page, R.id.activity_renwuxiangqing_textView14)));
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, visiblePanel(page));
		assertTrue(text(page, R.id.activity_renwuxiangqing_textView15).contains("小海豚"));
	}

	@Test
	public void eachLaterStepMovesTheEnrolmentOn() throws Exception {
		// Job 3 starts at panel 2 and job 5 at panel 4. Each step reloads the enrolment, so the
		// panels go 2 → 3 → 0, and then 4 → 5 → 0 on the second page.
		ActivityRenWuXiangQing page = loggedInDetails("3");
		assertEquals(2, visiblePanel(page));
		step(page, R.id.activity_renwuxiangqing_buttonquerengongzuo, "工作中");
		assertEquals(3, visiblePanel(page));
		step(page, R.id.activity_renwuxiangqing_buttonquerenwancheng, "待付款");
		assertEquals(0, visiblePanel(page));
		ActivityRenWuXiangQing paid = details("5");
		assertEquals(4, visiblePanel(paid));
		step(paid, R.id.activity_renwuxiangqing_buttonquerenshoukuan, "待评价");
		assertEquals(5, visiblePanel(paid));
		step(paid, R.id.activity_renwuxiangqing_buttonpingjia, "已结束");
		assertEquals(0, visiblePanel(paid));
	}

	@Test
	public void aStepWithoutAReplyCanBeTriedAgainAndKeepsThePhoneMasked() throws Exception {
		ActivityRenWuXiangQing page = loggedInDetails("1");
		String masked = text(page, R.id.fragmentfujin_list_item_textView_telephone);
		assertTrue(masked.contains("****"));
		MyConfig.API_URL = "http://127.0.0.1:1/Appapi/";
		// Clears earlier toasts so that only the toast from this failed request can end the wait.
		ShadowToast.reset();
		click(page, R.id.activity_renwuxiangqing_buttonbaoming);
		waitFor("the network toast", () -> ShadowToast.getTextOfLatestToast() != null);
		// The enrol button is enabled again after the failure, so the user can press it a second
		// time.
		assertTrue(page.findViewById(R.id.activity_renwuxiangqing_buttonbaoming).isEnabled());
		assertEquals(masked, text(page, R.id.fragmentfujin_list_item_textView_telephone));
	}

	@Test
	public void anAcceptedJobCanBeRefused() throws Exception {
		ActivityRenWuXiangQing page = loggedInDetails("3");
		step(page, R.id.activity_renwuxiangqing_buttonjujuegongzuo, "已拒绝");
		assertEquals(0, visiblePanel(page));
	}

	@Test
	public void thePhoneIsMaskedUntilTheUserIsAccepted() throws Exception {
		keepSession(DEMO_MOBILE, DEMO_PASSWORD);
		startApp();
		// Fetches the full number straight from the service. Job 3 shows it unmasked, while jobs 2
		// and 7 keep the first three and last four digits. For example, "12345678901" becomes
		// "123" + "****" + "8901".
		String full = post("JobInfo", "uid=1&jid=3").getJSONArray("result").getJSONObject(0).getString("telephone");
		assertEquals(full, text(details("3"), R.id.fragmentfujin_list_item_textView_telephone));
		for (String jid : new String[] { "2", "7" }) {
			String phone = post("JobInfo", "uid=1&jid=" + jid).getJSONArray("result").getJSONObject(0).getString("telephone");
			assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(details(jid), R.id.fragmentfujin_list_item_textView_telephone));
		}
	}

	@Test
	public void favouritesAreAddedOnTheDetailsPageAndRemovedInMyFavourites() throws Exception {
		ActivityRenWuXiangQing page = loggedInDetails("1");
		assertEquals(View.VISIBLE, page.findViewById(R.id.shoucang).getVisibility());
		click(page, R.id.shoucang);
		waitFor("the remove icon", () -> page.findViewById(R.id.quxiaoshouchang).getVisibility() == View.VISIBLE);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, page.findViewById(R.id.shoucang).getVisibility());

		ActivityWoDeShouCang mine = open(ActivityWoDeShouCang.class, null);
		ListView list = mine.findViewById(R.id.activity_wodeshoucang_ListView);
		// The demo user ends up with 4 favourites once job 1 has been added.
		waitFor("my favourites", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		int row = shadowOf(list).findIndexOfItemContainingText("南山区商场促销员");
		assertEquals("可报名", text(list.getAdapter().getView(row, null, list), R.id.fragmentfujin_list_item_TextView_status));
		shadowOf(list).performItemClick(row);
		// getNextStartedActivity takes the intent off the queue. The null checked after the long
		// press therefore means the press started nothing new.
		assertEquals("1", shadowOf(mine).getNextStartedActivity().getStringExtra("jid"));
		// Presses 5 px inside the row for 1000 ms, well past the platform's long-press timeout,
		// which should bring up the delete question.
		press(list, new Point(5, list.getChildAt(row).getTop() + 5), 1000);
		idleSoon();
		assertNull("a long press opened the job too", shadowOf(mine).getNextStartedActivity());
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定删除吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the row to go", () -> list.getAdapter().getCount() == 3);
		assertEquals(-1, shadowOf(list).findIndexOfItemContainingText("南山区商场促销员"));
		// Asks the service directly, to show that the removal was stored there and not only
		// dropped from the list.
		assertEquals(3, post("Favorite", "uid=1&accesstoken=" + Activitychushiye.accesstoken).getJSONArray("result").length());

		// Job 9 is still a favourite, so its page offers the remove icon, and pressing it brings
		// back the add icon.
		ActivityRenWuXiangQing again = details("9");
		click(again, R.id.quxiaoshouchang);
		waitFor("the add icon", () -> again.findViewById(R.id.shoucang).getVisibility() == View.VISIBLE);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myFavouritesIsEmptyWithNone() throws Exception {
		// This user has no favourites. The list becomes visible but never gets an adapter.
		keepSession("13700137000", "zhang888");
		startApp();
		ActivityWoDeShouCang mine = open(ActivityWoDeShouCang.class, null);
		waitFor("the list", () -> mine.findViewById(R.id.activity_wodeshoucang_ListView).getVisibility() == View.VISIBLE);
		assertNull(((ListView) mine.findViewById(R.id.activity_wodeshoucang_ListView)).getAdapter());
	}

	@Test
	public void theAddressOpensOnTheMapAndTheMarkerTogglesItsWindow() {
		ActivityRenWuXiangQing page = details("1");
		click(page, R.id.fragmentfujin_list_item_linearLayout_ditu);
		ActivityDitu map = follow(page, ActivityDitu.class);
		MapView view = map.findViewById(R.id.bmapView);
		BaiduMap baidu = view.getMap();
		// A single overlay means the geocoder placed the marker. The map then centres at zoom 18
		// on the same coordinates the base simulates as the device position.
		waitFor("the geocoder", () -> baidu.getOverlays().size() == 1);
		assertEquals(18f, baidu.getMapStatus().zoom, 0);
		assertEquals(22.5405, baidu.getMapStatus().target.latitude, 1e-9);
		assertEquals(113.9520, baidu.getMapStatus().target.longitude, 1e-9);
		Marker marker = (Marker) baidu.getOverlays().get(0);
		assertEquals(R.drawable.dingwei, marker.getIcon().resourceId);
		// Turns the marker position into a screen point. Two short presses on that point first
		// open the address window and then close it.
		Point p = baidu.getProjection().toScreenLocation(marker.getPosition());
		press(view, p, 50);
		assertNotNull(baidu.getInfoWindow());
		assertEquals("深圳市南山区科技园1号", ((TextView) baidu.getInfoWindow().view).getText().toString());
		press(view, p, 50);
		assertNull(baidu.getInfoWindow());
	}

	@Test
	public void theAddressIsSplitAtShiAndAnUnknownOneLeavesTheMap() {
		// An address with its city before "市" is placed on the map, here at longitude 114.0880.
		ActivityDitu other = open(ActivityDitu.class, new Intent().putExtra("ditu", "深圳市福田区华强北2号"));
		waitFor("the geocoder", () -> ((MapView) other.findViewById(R.id.bmapView)).getMap().getOverlays().size() == 1);
		assertEquals(114.0880, ((MapView) other.findViewById(R.id.bmapView)).getMap().getMapStatus().target.longitude, 1e-9);
		// One address has no "市" and the other names a city the geocoder here does not place. Both
		// leave the map with no marker at the default zoom 12.
		for (String address : new String[] { "南山区科技园1号", "广州市天河区体育西路" }) {
			ActivityDitu map = open(ActivityDitu.class, new Intent().putExtra("ditu", address));
			BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
			settle();
			assertTrue(baidu.getOverlays().isEmpty());
			assertEquals(12f, baidu.getMapStatus().zoom, 0);
		}
	}

	/** A finger on the view at p, lifted after the given time. */
	private void press(View view, Point p, long millis) {
		// Down and up share the same down time t, and the up event carries t + millis. Advancing
		// the looper in between lets timed callbacks such as long press run.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		advance(millis);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, p.x, p.y, 0));
	}
}
