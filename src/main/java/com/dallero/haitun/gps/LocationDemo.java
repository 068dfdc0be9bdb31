/*
 * Fills the static longitude and Latitude strings from the location service. The first enabled
 * provider with a last known fix sets them at once; otherwise each enabled provider is asked for
 * one fresh update, and every update that arrives overwrites the values.
 */
package com.dallero.haitun.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * 定位：经纬度取得之前为""。取不到位置（没有定位服务或没有权限）时保持""，且从不抛出异常。
 */
public class LocationDemo {
	public static String longitude = "";
	public static String Latitude = "";

	public void getlocation(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null) {
					save(location);
					return;
				}
			}
			// Reached only when no provider had a cached fix. Updates are delivered on the main
			// looper, so a calling thread without a looper still works; whichever update arrives
			// last decides the stored values.
			for (String provider : lm.getProviders(true)) {
				lm.requestSingleUpdate(provider, new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						save(location);
					}

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}
				}, Looper.getMainLooper());
			}
		} catch (Exception e) {
		}
	}

	private static void save(Location location) {
		Latitude = String.valueOf(location.getLatitude());
		longitude = String.valueOf(location.getLongitude());
	}
}
