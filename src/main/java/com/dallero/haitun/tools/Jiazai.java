package com.dallero.haitun.tools;

import android.app.Activity;
import android.app.Dialog;

import com.dallero.haitun.R;

public class Jiazai {
	/**
	 * Holds only the latest dialog, so calling jiazai twice leaves the earlier one open.
	 */
	static Dialog dialog;

	public static void jiazai(Activity activity) {
		dialog = new Dialog(activity);
		dialog.setContentView(R.layout.jiazai);
		dialog.setTitle("提交设置中...");
		dialog.show();
	}
	public static void jiazaiclose()
	{
		// Does nothing if jiazai was never called.
		if(dialog!=null)
		{
			dialog.cancel();
			
		}
	}
}
