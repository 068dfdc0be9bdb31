/*
 * Shows one address on a Baidu map. The address arrives in the intent extra "ditu", is split into
 * city and street and is geocoded. When a location comes back, mapUpdate centres the map there at
 * zoom 18 and adds a marker. Tapping the marker toggles an info window showing the full address
 * text. The map view follows the activity's resume, pause and destroy, and the geocoder is
 * released on destroy.
 */
package com.dallero.haitun.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dallero.haitun.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 此类是地图页面
 */
public class ActivityDitu extends Activity {
	MapView mMapView;
	BaiduMap mBaidumap;
	GeoCoder gc;
	String city;
	String address;
	ImageView iv;
	private final String mPageName = "ActivityDitu";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK is initialised before setContentView inflates the layout that holds the
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_ditu);
		mMapView=(MapView)findViewById(R.id.bmapView);
		iv=(ImageView) findViewById(R.id.ditu_imageview_title);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBaidumap=mMapView.getMap();		
		Intent intent=getIntent();
		try{
			// dizhi keeps the whole unsplit text for the marker's info window.
			dizhi=intent.getExtras().getString("ditu");
			// The text before the first 市 becomes the city and the next part the address: "A市B路"
			// gives city "A", address "B路", and "A市B市C" drops "C". Without 市, parts[1] throws, city
			// keeps the whole string and address stays null. With no extras, both stay null and
			// dizhi stays "".
			String[] parts=intent.getExtras().getString("ditu").split("市");// 截取一个字符串
			city=parts[0];
			address=parts[1];
		}catch (Exception e) {
		}
		/*** 使用GeoCoder模块 ***/
		gc=GeoCoder.newInstance();
		// If the lookup fails or finds nothing, the error branch below does nothing, so the map
		// keeps its default view and no marker is added.
		gc.geocode(new GeoCodeOption().city(city).address(address));
		gc.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(
					ReverseGeoCodeResult arg0) {

			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult arg0) {
                if (arg0 == null || arg0.error != SearchResult.ERRORNO.NO_ERROR) { 
                	//未找到相关结果？？？				
				}else{	
					//获取地理编码结果
			        System.out.println("lat:"+arg0.getLocation().latitude);
			        System.out.println("lon"+arg0.getLocation().longitude);
			        // Only a successful result moves the map, centring it on the found point at
			        // zoom level 18.
			        mapUpdate(arg0.getLocation().latitude,arg0.getLocation().longitude,18);
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计页面
		MobclickAgent.onPageStart(mPageName); //统计页面
		MobclickAgent.onResume(this);
		mMapView.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计页面
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
		mMapView.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放地图和地理编码
		mMapView.onDestroy();
		// The geocoder is released here together with the map view.
		gc.destroy();
	}
	private InfoWindow mInfoWindow;
	/**
	 * True means the next marker tap shows the info window; each tap flips it.
	 */
	boolean ShowOrHide=true;
	/**
	 * Starts empty, so with no "ditu" extra the info window shows empty text.
	 */
	String dizhi="";
	public void mapUpdate(double lat,double lon,int zoom){
		//代表地图状态的实体   
		LatLng cenpt = new LatLng(lat, lon);//地图的移动  
		MapStatus mMapStatus = new MapStatus.Builder()
		    .target(cenpt)  	    
		    .zoom(zoom)
		    .build();
//		地图中心点显示的图标  
		BitmapDescriptor myBitmapDescriptor2=BitmapDescriptorFactory.fromResource(R.drawable.dingwei);//实例化一个描述对象   
		 
		//构建MarkerOption用于在地图上添加Marker    
		OverlayOptions myOverlayOptions2 = new MarkerOptions().position(cenpt).icon(myBitmapDescriptor2).zIndex(9);
		
		   // The marker added here is the one the click listener below positions the info window
		   // against.
		   final Marker marker = (Marker) mBaidumap.addOverlay(myOverlayOptions2);
		 // Each call replaces the map's marker listener; it always anchors to the marker captured
		 // above, not to clickedMarker.
		 mBaidumap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {  
 
			 public boolean onMarkerClick(Marker clickedMarker) {  
	            //创建InfoWindow展示的view  
	            TextView location = new TextView(getApplicationContext());  
	            location.setBackgroundResource(R.drawable.location_tips);  
	            location.setPadding(30, 20, 30, 50);  
	            location.setText(dizhi); 
	            //将marker所在的经纬度的信息转化成屏幕上的坐标  
	            final LatLng ll = marker.getPosition();LatLng llInfo;  
	            // The anchor is moved 47 screen pixels above the marker and converted back to map
	            // coordinates, so a marker drawn at (200, 500) gets its window anchored at (200,
	            // 453).
	            Point p = mBaidumap.getProjection().toScreenLocation(ll);  
	            p.y -= 47;  
	            llInfo = mBaidumap.getProjection().fromScreenLocation(p);  
	            
	            InfoWindow mInfoWindow = new InfoWindow(location, llInfo, 0); 
	            if(ShowOrHide){
	            	//显示InfoWindow  
	            	mBaidumap.showInfoWindow(mInfoWindow);  
	            	ShowOrHide=false;
	            }else{
	            	mBaidumap.hideInfoWindow();  
	            	ShowOrHide=true;
	            }

	            // Returning true marks the tap as handled by this listener.
	            return true;  
			 }  
		});  
		// The camera moves after the marker is added, centring on the same point at the requested
		// zoom.
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaidumap.setMapStatus(mMapStatusUpdate);
	}
}
