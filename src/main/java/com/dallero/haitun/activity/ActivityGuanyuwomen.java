/*
 * Shows the about-us page from its layout; the title image acts as the back control and closes the
 * page with finish().
 */
package com.dallero.haitun.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dallero.haitun.R;

/*
 * 关于我们
 */
public class ActivityGuanyuwomen extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guanyuwomen);
		findViewById(R.id.guanyuwomen_iamgeview_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
