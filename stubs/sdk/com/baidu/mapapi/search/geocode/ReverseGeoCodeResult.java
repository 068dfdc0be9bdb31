// Stand-in for the Baidu map SDK: a reverse geocoding result (never made here).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
