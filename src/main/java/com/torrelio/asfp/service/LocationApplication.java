package com.torrelio.asfp.service;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Application object: starts the map, location and push SDKs and the two background services,
 * and holds the state that screens and services share.
 */
public class LocationApplication extends Application {
	/** Last location fix, written by LocationService. */
	public static String latitude;
	public static String longitude;
	public static String address;

	public boolean isLacation;
	public String weatherInfo;
	public String cityInfo;
	/** Built here so that it exists before LocationService.onCreate reads it. */
	public LocationClient mLocationClient;
	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
		mLocationClient = new LocationClient(this);
		PushManager.getInstance().initialize(this);
		// Bugly's CrashReport.initCrashReport is not called: it would report to Bugly's own servers.
		startService(new Intent(this, LocationService.class));
		startService(new Intent(this, BaseDataService.class));
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}
}
