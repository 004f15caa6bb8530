// Stand-in for Baidu's GeoCoder, whose work is done on Baidu's servers. geocode() does not look
// the address up: it answers with the coordinates of the device location setting (see
// com.baidu.location.LocationClient), or with a result without location when there is none.
// The answer is posted to the main thread, so a listener set just after geocode() gets it.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;

public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * The option is ignored here, unlike Baidu's GeoCoder, which looks the address up online.
	 */
	public boolean geocode(GeoCodeOption option) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				LatLng latLng = null;
				String[] f = LocationClient.setting();
				if (f != null) {
					try {
						latLng = new LatLng(Double.parseDouble(f[0]), Double.parseDouble(f[1]));
					} catch (Exception e) {
					}
				}
				if (listener != null) {
					listener.onGetGeoCodeResult(new GeoCodeResult(latLng));
				}
			}
		});
		return true;
	}
}
