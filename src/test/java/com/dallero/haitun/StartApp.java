/*
 * Walks a first launch and saves a picture of each screen. After the clock advances 2000 ms, the
 * splash page leads to the guide. The guide's pager is jumped to its third page, and tapping that
 * page's text opens the main page, which is captured once its feed list has rows. show() draws
 * each activity's decor view into a bitmap and writes it as a PNG named after the class.
 */
package com.dallero.haitun;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.dallero.haitun.activity.Activitychushiye;
import com.dallero.haitun.activity.GuideActivity;
import com.dallero.haitun.activity.MainActivity;
import com.dallero.haitun.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in its host, Robolectric, on a first run against the stand-in job
 * service, and saves a picture of each screen under target/screens. Run by name:
 * mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		Activitychushiye splash = open(Activitychushiye.class, null);
		show(splash);
		// Moves the clock so the splash page's delayed switch to the guide fires.
		advance(2000);
		GuideActivity guide = follow(splash, GuideActivity.class);
		show(guide);
		((android.support.v4.view.ViewPager) guide.findViewById(R.id.ViewPager)).setCurrentItem(2, false);
		idleSoon();
		guide.findViewById(R.id.activity_guide_viewpager_three_textview).performClick();
		MainActivity main = follow(guide, MainActivity.class);
		waitFor("the sign-up feed", () -> {
			ListView list = main.findViewById(R.id.fragment_shouye_listview);
			return list.getVisibility() == View.VISIBLE && list.getChildCount() > 0;
		});
		// A real sleep followed by idling lets background work land before the main page is drawn.
		Thread.sleep(1500);
		idleSoon();
		show(main);
	}

	private void show(Activity a) throws Exception {
		idleSoon();
		System.out.println("Activity: " + a.getClass().getSimpleName());
		View v = a.getWindow().getDecorView();
		// A view with no layout yet has zero size, and createBitmap rejects zero dimensions, hence
		// the floor of 1.
		Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, a.getClass().getSimpleName() + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
