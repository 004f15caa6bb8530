package com.torrelio.asfp;

import org.junit.rules.ExternalResource;

import com.torrelio.asfp.host.Device;

import backend.Backend;

/** Test helper: the backend stand-in on 127.0.0.1:9090 (once per JVM) and the app started from its launcher. */
public class AppRule extends ExternalResource {

	private static Backend backend;
	private static int users;
	public Device device;

	public static Backend backend() {
		// Started lazily and never stopped, so every test in the JVM shares one backend and its
		// data.
		if (backend == null) try {
			backend = Backend.start(9090);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return backend;
	}

	@Override
	protected void before() {
		backend();
	}

	/** A phone number no test has used yet. */
	public static String newPhone() {
		// The counter is static, so numbers stay unique across tests in one JVM. For example, the
		// third call gives 13912340003. Past 9999 the number gets longer.
		return String.format("1391234%04d", ++users);
	}

	public Device start() {
		// Each test is a new app process, but Robolectric keeps static fields: the region picker singleton would
		// still hold an earlier test's activity and its window manager, so its popups would not show.
		org.robolectric.util.ReflectionHelpers.setStaticField(com.torrelio.asfp.view.CityPopupWindow.class, "window", null);
		device = Device.start();
		return device;
	}

	/** Starts the app and goes through the guide and the home-region choice (河北 唐山 路南) to the main screen. */
	public Device startAtMain() {
		start();
		// Item 1 at province, city and district level.
		device.tap("lead_skip");
		device.item("city_gridView", 1);
		device.item("city_gridView", 1);
		device.item("city_gridView", 1);
		return device;
	}

	/** From the main screen: the waybill tab asks for a login; logs in there and comes back to the main screen. */
	public Device login(String phone, String password) {
		// Assumes the main screen, where the waybill tab is gated behind login.
		device.tap("tabbar_waybi");
		device.type("login_number", phone);
		device.type("login_pwd", password);
		device.tap("login_btn");
		return device;
	}

	/** A new user made on the backend (password 123456), for tests that change a user's state. */
	public static String newUser() {
		String phone = newPhone();
		backend().addUser(phone, com.torrelio.asfp.util.MD5.GetMD5Code("123456"));
		return phone;
	}
}
