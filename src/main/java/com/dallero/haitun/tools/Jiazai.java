package com.dallero.haitun.tools;

import android.app.Activity;
import android.app.Dialog;

import com.dallero.haitun.R;

public class Jiazai {
	/**
	 * Holds only the open dialog; a second jiazai closes the earlier one first.
	 */
	static Dialog dialog;

	public static void jiazai(Activity activity) {
		jiazaiclose();
		dialog = new Dialog(activity);
		dialog.setContentView(R.layout.jiazai);
		dialog.setTitle("提交设置中...");
		dialog.show();
	}
	public static void jiazaiclose()
	{
		// Does nothing if no dialog is open.
		if(dialog!=null)
		{
			dialog.cancel();
			dialog = null;
		}
	}
}
