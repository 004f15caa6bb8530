// Stand-in for Baidu's ReverseGeoCodeResult: only named by the listener interface; the GeoCoder
// stand-in never reverse-geocodes.
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {
}
