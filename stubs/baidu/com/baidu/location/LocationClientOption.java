// Stand-in for Baidu's LocationClientOption: holds the options LocationService sets. Only the
// scan span is used by the LocationClient stand-in; the others are accepted and ignored.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Battery_Saving
	}

	int scanSpan;

	/**
	 * These setters are ignored here, unlike Baidu's SDK.
	 */
	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int span) {
		scanSpan = span;
	}

	public void setIsNeedAddress(boolean need) {
	}

	public void setAddrType(String addrType) {
	}

	public void SetIgnoreCacheException(boolean ignore) {
	}
}
