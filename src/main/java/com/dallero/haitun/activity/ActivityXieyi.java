/*
 * Shows the registration agreement from its layout; the return image only closes the screen with
 * finish().
 */
package com.dallero.haitun.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dallero.haitun.R;

/*
 * 注册协议
 */
public class ActivityXieyi extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xieyi);
		// AccountTest expects the page to be finishing right after this click.
		findViewById(R.id.activity_xieyi_fanhui).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
