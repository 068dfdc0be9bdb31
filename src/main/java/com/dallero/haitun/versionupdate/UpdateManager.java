/*
 * Checks the server for a newer version, offers it in a dialog, downloads the package under a
 * progress dialog and hands the file to the system installer. updateVersion makes the query;
 * showNoticeDialog leads to showDownloadDialog, whose worker thread runs download and posts
 * progress and the result through the main-looper handler. mProgress, mDownloadDialog and
 * cancelUpdate are shared between the dialogs on the main thread and the download thread.
 */
package com.dallero.haitun.versionupdate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.dallero.haitun.R;
import com.dallero.haitun.helper.HTTPClientHelper;
import com.dallero.haitun.helper.JSONHelper;
import com.dallero.haitun.helper.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

/**
 * 版本更新：查询最新版本，提示更新，下载安装包并交给系统安装。
 */
public class UpdateManager {
	/**
	 * Bound to the main looper so that updates coming from the download thread touch views on the
	 * UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	/**
	 * Set by the cancel button and checked by the download loop before each chunk.
	 */
	private boolean cancelUpdate = false;

	public UpdateManager(Context context) {
	}

	/**
	 * 获取已安装的版本名
	 */
	public String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// An empty name is then sent to the server as the installed version.
			return "";
		}
	}

	/**
	 * 查询最新版本。没有返回时为null；已是最新版本时只有一项[版本号]；
	 * 否则为[最新版本号, 安装包地址, 更新说明]。
	 */
	public ArrayList<String> updateVersion(Context context) {
		String version = getVersion(context);
		String rs = HTTPClientHelper.HttpClientHelper("Version", version, "android");
		if (rs == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		Map<String, Object> map = JSONHelper.jsonStringToMap(rs, new String[] { "code", "result" }, null);
		// result is the nested object's JSON text, so it is parsed again. Example: code "0" with
		// versionnum, url and content gives three entries; any other code, a missing key or
		// unparseable text gives one entry, the installed version.
		Map<String, Object> result = map == null || !"0".equals(map.get("code")) ? null
				: JSONHelper.jsonStringToMap(map.get("result").toString(), new String[] { "versionnum", "url", "content" }, null);
		if (result == null) {
			list.add(version);
		} else {
			list.add(result.get("versionnum").toString());
			list.add(result.get("url").toString());
			list.add(result.get("content").toString());
		}
		return list;
	}

	/**
	 * 显示更新提示：content为更新说明，url为安装包地址（不带http://）
	 */
	public void showNoticeDialog(String content, final String url, final Context context) {
		new AlertDialog.Builder(context).setTitle(R.string.soft_update_title)
				.setMessage(context.getString(R.string.soft_update_info) + "\n" + content)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog(url, context);
					}
				}).setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void showDownloadDialog(final String url, final Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(context).setTitle(R.string.soft_updating).setView(v)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelUpdate = true;
					}
				}).create();
		mDownloadDialog.show();
		new Thread() {
			public void run() {
				final File apk = download(url, context);
				handler.post(new Runnable() {
					@Override
					public void run() {
						mDownloadDialog.dismiss();
						// A null file, from a cancel or a failure, only closes the dialog.
						if (apk != null) {
							installApk(apk, context);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 下载安装包，有SD卡时存到外部缓存目录，否则存到应用缓存目录；取消或失败时返回null
	 */
	private File download(String url, Context context) {
		try {
			File dir = Tools.hasSdcard() ? context.getExternalCacheDir() : context.getCacheDir();
			// The file name is the last path segment, for example host/app/a.apk gives a.apk; a
			// url with no slash is used whole.
			File apk = new File(dir, url.substring(url.lastIndexOf('/') + 1));
			HttpURLConnection conn = (HttpURLConnection) new URL("http://" + url).openConnection();
			// getContentLength returns -1 when the size is unknown, and progress then stays 0.
			final int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apk);
			byte[] buf = new byte[1024];
			int count = 0;
			int n;
			while (!cancelUpdate && (n = is.read(buf)) > 0) {
				fos.write(buf, 0, n);
				count += n;
				// The long product avoids int overflow: 30,000,000 bytes times 100 exceeds
				// Integer.MAX_VALUE. Example: 5,120,000 of 10,240,000 bytes gives 50.
				final int progress = length > 0 ? (int) (count * 100L / length) : 0;
				handler.post(new Runnable() {
					@Override
					public void run() {
						mProgress.setProgress(progress);
					}
				});
			}
			fos.close();
			is.close();
			// After a cancel the partial file stays on disk, but null is returned.
			return cancelUpdate ? null : apk;
		} catch (Exception e) {
			return null;
		}
	}

	private void installApk(File apk, Context context) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Required because context may not be an Activity, and starting an activity from a
		// non-activity context needs a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
