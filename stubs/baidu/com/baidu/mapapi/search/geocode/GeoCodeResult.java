// Stand-in for Baidu's GeoCodeResult: the answer of the GeoCoder stand-in; its location is null
// when no location setting is given.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class GeoCodeResult {
	private final LatLng location;

	GeoCodeResult(LatLng location) {
		this.location = location;
	}

	public LatLng getLocation() {
		return location;
	}
}
