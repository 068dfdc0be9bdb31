/*
 * Shows the first-run guide as a ViewPager over three prebuilt pages: two stretched images and an
 * inflated layout whose text button records that the app has run, opens MainActivity and closes
 * the guide.
 */
package com.dallero.haitun.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallero.haitun.R;
import com.dallero.haitun.config.MyConfig;
import com.dallero.haitun.helper.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

/*
 * 第一次启动时的引导页：三页，最后一页的按钮进入主页
 */
public class GuideActivity extends Activity {
	/**
	 * Built once in onCreate; the adapter only attaches and detaches these views, so list index
	 * equals page position.
	 */
	List<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_viewpager);
		for (int res : new int[] { R.drawable.guideone, R.drawable.guidetwo }) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(res);
			views.add(iv);
		}
		View three = getLayoutInflater().inflate(R.layout.activity_guide_viewpager_three, null);
		three.findViewById(R.id.activity_guide_viewpager_three_textview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 记录已经运行过，下次启动直接进入主页
				new SharedPreferencesHelper(GuideActivity.this, 1).putInt(MyConfig.IS_FIRST_RUN, MyConfig.NOT_FIRST);
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				finish();
			}
		});
		views.add(three);
		ViewPager viewPager = (ViewPager) findViewById(R.id.ViewPager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself as the page key, so identity comparison
				// is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The view must be removed before it is attached again, because a view can have
				// only one parent.
				container.removeView((View) object);
			}
		});
	}
}
