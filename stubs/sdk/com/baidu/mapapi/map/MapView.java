// Stand-in for the Baidu map SDK's map view: a plain View that draws no map. A tap on a marker's
// screen point is handed to the map's marker click listener. It holds nothing native, so the
// lifecycle calls have nothing to pause or release.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
	private static final int TOUCH_SLOP = 48;
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (Overlay overlay : map.getOverlays()) {
				if (overlay instanceof Marker) {
					Point p = map.getProjection().toScreenLocation(((Marker) overlay).getPosition());
					if (Math.abs(p.x - event.getX()) < TOUCH_SLOP && Math.abs(p.y - event.getY()) < TOUCH_SLOP
							&& map.getMarkerClickListener() != null) {
						return map.getMarkerClickListener().onMarkerClick((Marker) overlay);
					}
				}
			}
		}
		return true;
	}
}
