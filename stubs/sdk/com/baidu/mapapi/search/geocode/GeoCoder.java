// Stand-in for the Baidu geocoding service: it knows only the places that the stand-in job
// service's seed jobs name, in 深圳, and answers RESULT_NOT_FOUND for any other address. Like the
// service, it answers later on the main thread, so a listener set after geocode() still hears.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {
	private static final String CITY = "深圳";
	private static final String[] PLACES = { "南山区科技园", "福田区华强北", "罗湖区东门", "南山区海岸城", "宝安区西乡",
			"龙华区民治", "福田区会展中心", "南山区蛇口" };
	private static final double[][] POINTS = { { 22.5405, 113.9520 }, { 22.5455, 114.0880 },
			{ 22.5480, 114.1210 }, { 22.5170, 113.9370 }, { 22.5760, 113.8600 }, { 22.6250, 114.0400 },
			{ 22.5340, 114.0590 }, { 22.4860, 113.9160 } };
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	/** Drops the listener, so an answer still on its way is not delivered. */
	public void destroy() {
		listener = null;
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult(find(option.city, option.address));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	private static LatLng find(String city, String address) {
		if (!CITY.equals(city) || address == null) {
			return null;
		}
		for (int i = 0; i < PLACES.length; i++) {
			if (address.startsWith(PLACES[i])) {
				return new LatLng(POINTS[i][0], POINTS[i][1]);
			}
		}
		return null;
	}
}
