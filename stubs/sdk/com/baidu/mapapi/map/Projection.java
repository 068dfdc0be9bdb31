// Stand-in for the Baidu map SDK's projection: a flat projection around the map's centre, in
// which a zoom step doubles the scale, so screen points and coordinates convert both ways.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final LatLng center;
	private final double pixelsPerDegree;
	private final int width;
	private final int height;

	Projection(MapStatus status, int width, int height) {
		center = status.target;
		pixelsPerDegree = 256 * Math.pow(2, status.zoom) / 360;
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng latLng) {
		return new Point((int) Math.round(width / 2.0 + (latLng.longitude - center.longitude) * pixelsPerDegree),
				(int) Math.round(height / 2.0 - (latLng.latitude - center.latitude) * pixelsPerDegree));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(center.latitude - (point.y - height / 2.0) / pixelsPerDegree,
				center.longitude + (point.x - width / 2.0) / pixelsPerDegree);
	}
}
