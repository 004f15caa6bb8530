// Stand-in for Baidu's location SDK client (com.baidu.location), which only runs with Android
// native libraries and Baidu's servers. It reports the device position that a setting gives:
//   Java system property "asfp.location", or if unset the first line of the file named by the
//   system property "asfp.location.file", in the form
//     lat,lng,province,city,district,addrStr      e.g.
//     39.915,116.404,北京市,北京市,东城区,北京市东城区东长安街
//   (addrStr is the rest of the line; empty fields are allowed).
// The setting is read at each report. Without a setting a BDLocation with no fields is reported,
// as a device without a fix would. start() reports at once and then every scan span (option
// setScanSpan >= 1000 ms) until stop(); requestLocation() reports once while started. Reports
// reach the registered listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;
	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			report();
			if (started && option != null && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	/**
	 * The context is ignored here, unlike Baidu's client, which needs it to run its location
	 * service.
	 */
	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(scan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	public void requestLocation() {
		if (started) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					report();
				}
			});
		}
	}

	private void report() {
		BDLocation location = new BDLocation(setting());
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(location);
		}
	}

	/** The location setting split into its six fields, or null when there is none. Also used by the GeoCoder stand-in. */
	public static String[] setting() {
		String s = System.getProperty("asfp.location");
		String file = System.getProperty("asfp.location.file");
		if (s == null && file != null) {
			try {
				BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				try {
					s = r.readLine();
				} finally {
					r.close();
				}
			} catch (Exception e) {
				s = null;
			}
		}
		if (s == null || s.trim().length() == 0) {
			return null;
		}
		String[] f = new String[6];
		String[] p = s.trim().split(",", 6);
		for (int i = 0; i < p.length; i++) {
			f[i] = p[i].trim();
		}
		return f;
	}
}
