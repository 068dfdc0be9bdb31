// Stand-in for the Baidu map SDK (a map renderer and geocoding service, not rebuilt here).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
