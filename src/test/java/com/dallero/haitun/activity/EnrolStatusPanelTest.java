/*
 * Feeds ActivityRenWuXiangQing.initEnroll a hand-made enrol reply and records the status label
 * plus which of five panels show. show() sets FragmentGeRen.uid and mapEnroll, clears iskebaoming,
 * then calls initEnroll, so each case starts from the same inputs on one reused page.
 */
package com.dallero.haitun.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.dallero.haitun.AppTestBase;
import com.dallero.haitun.R;
import com.dallero.haitun.fragment.FragmentGeRen;

import org.junit.Test;

import java.util.HashMap;

/** Which panel and label each enrolment status gives on the details page. */
public class EnrolStatusPanelTest extends AppTestBase {
	/**
	 * The order of these panels fixes each digit's position in show()'s code string.
	 */
	private static final int[] PANELS = { R.id.activity_renwuxiangqing_linearLayout1, R.id.activity_renwuxiangqing_linearLayout2,
			R.id.activity_renwuxiangqing_linearLayout3, R.id.activity_renwuxiangqing_linearLayout4,
			R.id.activity_renwuxiangqing_linearLayout5 };

	private String show(ActivityRenWuXiangQing page, String uid, String result) {
		FragmentGeRen.uid = uid;
		page.mapEnroll = new HashMap<>();
		page.mapEnroll.put("result", result);
		page.iskebaoming = false;
		page.initEnroll();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < PANELS.length; i++) {
			// Digit i is i+1 when the panel is visible and 0 otherwise, so "02000" means only the
			// second panel shows.
			shown.append(page.findViewById(PANELS[i]).getVisibility() == View.VISIBLE ? i + 1 : 0);
		}
		return text(page, R.id.activity_renwuxiangqing_textView14) + " " + shown;
	}

	@Test
	public void eachStatusGivesItsPanelAndLabel() {
		ActivityRenWuXiangQing page = open(ActivityRenWuXiangQing.class, new Intent().putExtra("jid", "1"));
		// Waits for the page's own load to fill the label, so it cannot overwrite mapEnroll after
		// the test sets it.
		waitFor("the page", () -> !text(page, R.id.activity_renwuxiangqing_textView14).isEmpty());
		String[] expected = { "可报名 10000", "已报名 00000", "已通过 02000", "工作中 00300", "待付款 00000", "已付款 00040",
				"待评价 00005", "不合适 00000", "已拒绝 00000", "已结束 00000" };
		for (int s = 0; s <= 9; s++) {
			// Enrol statuses 0 to 9 for the current user, with the expected labels in order.
			assertEquals(expected[s], show(page, "1", "[{\"uid\":\"1\",\"nickname\":\"a\",\"enrollstatus\":\"" + s + "\"}]"));
		}
		// An entry for another uid is ignored and gives the default.
		assertEquals("可报名 10000", show(page, "1", "[{\"uid\":\"2\",\"nickname\":\"b\",\"enrollstatus\":\"3\"}]"));
		assertEquals("可报名 10000", show(page, "1", ""));
		// uid "0" gives 无状态 with no panel, whatever the result holds.
		assertEquals("无状态 00000", show(page, "0", ""));
		assertEquals("无状态 00000", show(page, "0", "[{\"uid\":\"2\",\"nickname\":\"b\",\"enrollstatus\":\"3\"}]"));
	}
}
