/*
 * Robolectric tests that start the app through the AppRule and drive its screens with a Device
 * handle. They check what the background work leaves behind: the "address" shared preferences,
 * user rows held by AppRule.backend(), the notification posted under id 100, toast texts and the
 * page count of the periodical carousel. Network changes are faked by setting the shadow
 * ConnectivityManager's active network and broadcasting CONNECTIVITY_ACTION. Pushes are faked by
 * broadcasting the receiver's action with a byte payload. Each broadcast is followed by d.pump(),
 * so the app's queued work has run before anything is asserted.
 */
package com.torrelio.asfp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.torrelio.asfp.AppRule;
import com.torrelio.asfp.LoginActivity;
import com.torrelio.asfp.MainActivity;
import com.torrelio.asfp.OptCityActivity;
import com.torrelio.asfp.R;
import com.torrelio.asfp.fragment.Waybi_fragment;
import com.torrelio.asfp.host.Device;
import com.torrelio.asfp.util.MD5;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.ReadOrWriteData;

/** Background location, base-data and periodical sync, push; and how they and the start cope without network or with bad data. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

	@Rule
	public AppRule app = new AppRule();

	private final Application ctx = RuntimeEnvironment.getApplication();
	/**
	 * The helpers change and read the shadows of these two service instances, both taken from the
	 * test's application.
	 */
	private final ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	private final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

	@After
	public void noLocation() {
		// Tests that want a fix set this property, so it is cleared after every test; otherwise a
		// later test such as the offline start would find a location it did not set.
		System.clearProperty("asfp.location");
	}

	/**
	 * This is the preferences file the tests read the saved fix from.
	 */
	private SharedPreferences address() {
		return ctx.getSharedPreferences("address", Context.MODE_PRIVATE);
	}

	private int periodicals(Device d) {
		// The number of periodicals shown is read as the page count of the adapter behind the
		// ViewPager with id gallery.
		return ((ViewPager) d.find("gallery")).getAdapter().getCount();
	}

	/** The device's network goes (null) or comes back, with the system's broadcast. */
	private void network(Device d, NetworkInfo net) {
		// The active network is changed first and the broadcast sent afterwards, so receivers that
		// query the manager see the new state; pump then lets them finish.
		shadowOf(cm).setActiveNetworkInfo(net);
		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		d.pump();
	}

	/** A push as Getui hands it to the app: the receiver's action with the payload. */
	private Notification push(Device d, String payload) {
		// All earlier notifications are cancelled, so the lookup by id 100 at the end sees only
		// what this push posted, and null means this push posted nothing.
		nm.cancelAll();
		Intent it = new Intent("com.igexin.sdk.action.asfp");
		it.putExtra("action", 10001);
		// The payload travels as UTF-8 bytes, not as a String extra.
		it.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
		ctx.sendBroadcast(it);
		d.pump();
		return shadowOf(nm).getNotification(100);
	}

	@Test
	public void aFixSavesTheRegionUploadsItWhenLoggedInAndTheHeaderFollows() {
		Device d = app.startAtMain();
		String phone = AppRule.newPhone();
		JsonObject user = AppRule.backend().addUser(phone, MD5.GetMD5Code("123456"));
		// a certified driver whose profile is filled in: the login comes back to the main screen
		AppRule.backend().certify(phone);
		// The login lands on the main screen only when the profile flag is "0" on the backend row
		// the hook returned.
		user.addProperty("isJumpPage", "0");
		app.login(phone, "123456");
		assertEquals(MainActivity.class, d.current().getClass());
		// The fix is given as latitude, longitude, province, city, district and address. The
		// assertions below show 39.915 coming back as latitude and 116.404 as longitude.
		System.setProperty("asfp.location", "39.915,116.404,北京市,北京市,东城区,北京市东城区东长安街");
		// the network goes and comes back: the location client starts again and reports
		NetworkInfo net = cm.getActiveNetworkInfo();
		network(d, null);
		network(d, net);
		SharedPreferences a = address();
		// Ten preference values are joined with single spaces; cityDCode is empty, which is why
		// "110101" is followed by two spaces.
		assertEquals("110000 110101  北京 北京市 东城 东城区 116.404 39.915 北京市东城区东长安街", a.getString("cityPCode", "") + " " + a.getString("cityCCode", "") + " "
				+ a.getString("cityDCode", "") + " " + a.getString("currentPName", "") + " " + a.getString("currentProvinceName", "") + " "
				+ a.getString("currentDistrictName", "") + " " + a.getString("currentDistrictFullName", "") + " " + a.getString("longitude", "") + " "
				+ a.getString("latitude", "") + " " + a.getString("address", ""));
		// The upload runs asynchronously, so the main looper is pumped up to 20 times until the
		// backend's user row has a longitude.
		for (int i = 0; i < 20 && !user.has("longitude"); i++) {
			d.pump();
		}
		assertEquals("116.404 39.915 北京市东城区东长安街", user.get("longitude").getAsString() + " " + user.get("latitude").getAsString() + " "
				+ user.get("locationName").getAsString());
		String s = d.describe();
		assertTrue(s, s.contains("main_location: 东城\nweather_info: 晴 / -3℃~8℃"));
	}

	@Test
	public void theSyncBringsNewBaseDataAndPeriodicalsAndTheCarouselReloads() throws Exception {
		Device d = app.start();
		d.tap("lead_skip");
		// the server's base data has two provinces more than the bundled copy
		assertTrue(d.describe().contains("city_name: 广东"));
		// Three selections of grid item 1 take the fresh start from city choice to the main
		// screen, where the carousel is counted.
		d.item("city_gridView", 1);
		d.item("city_gridView", 1);
		d.item("city_gridView", 1);
		assertEquals(4, periodicals(d));
		// an older local copy (the bundled one): the home tab shows it until the next sync
		ReadOrWriteData.saveToSDCard(ctx, NetWorkUtils.readPeridicalData(ctx), BaseDataService.PERIODICAL);
		d.tap("tabbar_my");
		d.tap("tabbar_home");
		assertEquals(3, periodicals(d));
		// Earlier toasts are discarded here; the later isEmpty check relies on each toasts() call
		// emptying the list.
		d.toasts();
		// create() alone runs the service's onCreate, which starts the version check against the
		// backend.
		Robolectric.buildService(BaseDataService.class).create();
		d.pump();
		assertEquals("[期刊内容已更新]", d.toasts().toString());
		assertEquals(4, periodicals(d));
		// same versions: nothing is fetched again
		Robolectric.buildService(BaseDataService.class).create();
		d.pump();
		assertTrue(d.toasts().isEmpty());
	}

	@Test
	public void aPushOpensTheWaybillTabWhenLoggedInElseTheLogin() {
		Device d = app.startAtMain();
		Notification n = push(d, "{\"content\":\"您有新的运单\"}");
		assertEquals("绿蜘蛛找货 您有新的运单", shadowOf(n).getContentTitle() + " " + shadowOf(n).getContentText());
		// The saved intent inside the notification's PendingIntent is opened as if the user had
		// tapped the notification.
		d.open(shadowOf(n.contentIntent).getSavedIntent());
		assertEquals(LoginActivity.class, d.current().getClass());
		d.back();
		// This number is a user that the seeded backend data already holds.
		app.login("13800000001", "123456");
		n = push(d, "{\"content\":\"您有新的运单\"}");
		d.open(shadowOf(n.contentIntent).getSavedIntent());
		assertEquals(MainActivity.class, d.current().getClass());
		assertTrue(((FragmentActivity) d.current()).getSupportFragmentManager().findFragmentById(R.id.lin_fragment) instanceof Waybi_fragment);
		assertTrue(((RadioButton) d.find("radio_waybi")).isChecked());
		// a payload without content, or not JSON, posts nothing
		assertNull(push(d, "{}"));
		assertNull(push(d, "您有新的运单"));
	}

	@Test
	public void withoutNetworkTheStartUsesTheBundledDataAndFetchesNothing() {
		// The network is removed before the app starts, so the start itself already runs offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		System.setProperty("asfp.location", "39.915,116.404,北京市,北京市,东城区,北京市东城区东长安街");
		Device d = app.start();
		d.tap("lead_skip");
		assertEquals(OptCityActivity.class, d.current().getClass());
		assertFalse(d.describe().contains("广东"));
		d.item("city_gridView", 1);
		d.item("city_gridView", 1);
		// Toasts from the first two selections are dropped, so only the offline message from the
		// third one is compared.
		d.toasts();
		d.item("city_gridView", 1);
		assertEquals("[网络连接异常]", d.toasts().toString());
		String s = d.describe();
		assertTrue(s, s.contains("main_location: 路南\nperiodical_image"));
		assertEquals(3, periodicals(d));
		// no fix was taken
		assertFalse(address().contains("address"));
		d.tap("tabbar_my");
		d.tap("my_setting");
		d.tap("sett_checkversion");
		assertEquals("[网络连接异常]", d.toasts().toString());
	}

	@Test
	public void badRepliesAndEmptyDataLeaveTheLocalCopies() throws Exception {
		Device d = app.start();
		// The stored base data is snapshotted so the test can show that the bad replies below
		// leave it unchanged.
		String base = ReadOrWriteData.readSDCard(ctx, BaseDataService.BASEDATA);
		BaseDataService s = Robolectric.buildService(BaseDataService.class).get();
		// Replies are posted straight to the service's private handler with what 2, bypassing
		// HTTP, so malformed bodies can be fed in.
		Handler h = ReflectionHelpers.getField(s, "handler");
		// a version reply without versions, and one that is no JSON
		h.obtainMessage(2, "{\"code\":\"1\",\"msg\":\"系统繁忙\"}").sendToTarget();
		h.obtainMessage(2, "<html>").sendToTarget();
		d.pump();
		assertEquals(base, ReadOrWriteData.readSDCard(ctx, BaseDataService.BASEDATA));
		// a periodical copy without items: the carousel shows the bundled ones
		ReadOrWriteData.saveToSDCard(ctx, "{\"code\":\"0\",\"periodicals\":[]}", BaseDataService.PERIODICAL);
		d.tap("lead_skip");
		d.item("city_gridView", 1);
		d.item("city_gridView", 1);
		d.item("city_gridView", 1);
		assertEquals(3, periodicals(d));
	}
}
