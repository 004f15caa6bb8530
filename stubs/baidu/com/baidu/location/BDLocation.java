// Stand-in for Baidu's BDLocation: one position report of the LocationClient stand-in, made from
// the fields of the location setting (lat,lng,province,city,district,addrStr); without a setting
// all fields are empty (null strings, 0 coordinates).
package com.baidu.location;

public class BDLocation {
	private double latitude, longitude;
	private String province, city, district, addrStr;

	BDLocation(String[] f) {
		if (f == null) {
			return;
		}
		try {
			latitude = Double.parseDouble(f[0]);
			longitude = Double.parseDouble(f[1]);
		} catch (Exception e) {
		}
		province = f[2];
		city = f[3];
		district = f[4];
		addrStr = f[5];
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
