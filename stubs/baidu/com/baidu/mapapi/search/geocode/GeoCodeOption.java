// Stand-in for Baidu's GeoCodeOption: the address and city of a geocode request (the GeoCoder
// stand-in does not look them up).
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {
	String address, city;

	public GeoCodeOption address(String address) {
		this.address = address;
		return this;
	}

	public GeoCodeOption city(String city) {
		this.city = city;
		return this;
	}
}
