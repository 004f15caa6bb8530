/*
 * Covers the app's first start with the guide and region choice, the later start, the tab bar and
 * back handling, the home tab's region, weather and periodicals, the home shortcuts and the
 * version check. Tests that change the location property or the backend's app version are reset in
 * @After, so later tests start from version 1.0 with no location override. Preferences are read
 * through prefs() to check what the region pickers saved, and tab() returns the fragment in the
 * main container to check which tab is showing. The periodical ordering test calls the adapter
 * directly, with no device.
 */
package com.torrelio.asfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.RadioButton;

import com.torrelio.asfp.adapter.PeriodicalAdapter;
import com.torrelio.asfp.fragment.Find_fragment;
import com.torrelio.asfp.fragment.Main_fragment;
import com.torrelio.asfp.fragment.My_fragment;
import com.torrelio.asfp.fragment.Waybi_fragment;
import com.torrelio.asfp.host.Device;
import com.torrelio.asfp.vo.Periodical;

/** First start, the main screen and its home tab, the version check. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	@Rule
	public AppRule app = new AppRule();

	/**
	 * Runs after each test even when it fails, so neither the location override nor a raised
	 * version reaches later tests.
	 */
	@After
	public void reset() {
		System.clearProperty("asfp.location");
		AppRule.backend().setAppVersion("1.0");
	}

	static SharedPreferences prefs(String name) {
		// A name with no stored file gives an empty SharedPreferences, so reads return their
		// defaults.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static Fragment tab(Device d) {
		// Casts d.current(), so it fails unless a FragmentActivity is showing.
		return ((FragmentActivity) d.current()).getSupportFragmentManager().findFragmentById(R.id.lin_fragment);
	}

	@Test
	public void firstStartGuideAndRegionThenASecondStartGoesStraightHome() {
		Device d = app.start();
		assertEquals(4, ((ViewPager) d.find("lead_page")).getAdapter().getCount());
		d.item("lead_page", 3);
		d.tap("come_into");
		// The guide's last button saves version 1.0 in the "frist" preferences; the second start
		// below skips the guide.
		assertEquals("1.0", prefs("frist").getString("versionName", null));
		assertEquals(OptCityActivity.class, d.current().getClass());
		// the geocoder's answer for the chosen region
		System.setProperty("asfp.location", "38.87,115.46,,,,");
		d.item("city_gridView", 1);
		d.item("city_gridView", 1);
		// The ok button shows at this level, but one level up it is gone, as the next check
		// proves.
		assertTrue(d.describe().contains("city_ok: 确定"));
		d.tap("city_back");
		String s = d.describe();
		assertTrue(s.contains("city_name: 河北\n") && !s.contains("city_ok"));
		d.item("city_gridView", 2);
		d.tap("city_ok");
		SharedPreferences a = prefs("address");
		// The location property lists latitude first, so 38.87 is saved as latitude and 115.46 as
		// longitude.
		assertEquals("130000 130600 河北 河北省 保定 保定市 115.46 38.87", a.getString("cityPCode", "") + " " + a.getString("cityCCode", "") + " "
				+ a.getString("currentPName", "") + " " + a.getString("currentProvinceName", "") + " " + a.getString("currentDistrictName", "") + " "
				+ a.getString("currentDistrictFullName", "") + " " + a.getString("longitude", "") + " " + a.getString("latitude", ""));
		// A pick that stops at a city saves no district code at all.
		assertFalse(a.contains("cityDCode"));
		s = d.describe();
		assertTrue(s, s.contains("main_location: 保定\nweather_info: 多云 / -1℃~9℃"));
		d.back();
		d.back();
		// Two backs leave the app, so no activity is current.
		assertNull(d.current());

		// second start: no guide, and the saved region is used, with or without a fix
		System.clearProperty("asfp.location");
		// Device.start starts the app again without the guide, and the region saved above still
		// shows.
		d = Device.start();
		assertEquals(MainActivity.class, d.current().getClass());
		assertTrue(d.describe().contains("main_location: 保定"));
	}

	@Test
	public void tabsAskForALoginOnlyForTheWaybillAndBackTwiceLeaves() {
		Device d = app.startAtMain();
		d.tap("tabbar_find");
		assertTrue(tab(d) instanceof Find_fragment);
		d.tap("tabbar_waybi");
		assertEquals(LoginActivity.class, d.current().getClass());
		d.back();
		assertTrue(tab(d) instanceof Find_fragment);
		// Dismissing the login screen leaves the waybill radio unchecked, so the previous tab
		// stays selected.
		assertFalse(((RadioButton) d.find("radio_waybi")).isChecked());
		d.tap("tabbar_my");
		assertTrue(tab(d) instanceof My_fragment);
		d.tap("tabbar_home");
		assertTrue(tab(d) instanceof Main_fragment);
		app.login("13800000001", "123456");
		d.tap("tabbar_waybi");
		assertTrue(tab(d) instanceof Waybi_fragment);
		d.back();
		// The first back on the main screen only warns; the second finishes it.
		assertEquals("[再按一次退出程序]", d.toasts().toString());
		d.back();
		assertNull(d.current());
	}

	@Test
	public void homeShowsTheRegionWeatherAndPeriodicalsAndTheHeaderChangesTheRegion() {
		Device d = app.startAtMain();
		assertTrue(d.describe().contains("main_location: 路南\nweather_info: 多云 / -1℃~9℃"));
		// the server's four periodicals (three are bundled)
		assertEquals(4, ((ViewPager) d.find("gallery")).getAdapter().getCount());
		d.tap("periodical_image");
		assertEquals(WebInfoActivity.class, d.current().getClass());
		assertTrue(d.current().getIntent().getStringExtra("url").startsWith("http://www.freight-server.example:9090/asfp-server/base/data/periodical.jsp?periodicalNo=2016"));
		d.tap("periodical_back");
		d.tap("main_ll");
		// The header opens the region picker at the saved city.
		assertTrue(d.describe().contains("city_name: 唐山"));
		d.tap("city_back");
		d.tap("city_back");
		d.item("city_gridView", 0);
		d.item("city_gridView", 0);
		d.item("city_gridView", 0);
		// Three picks from the top level lead down to the 东城 district, whose weather then shows.
		assertTrue(d.describe().contains("main_location: 东城\nweather_info: 晴 / -3℃~8℃"));
		SharedPreferences a = prefs("address");
		// With getString's null default, a missing cityDCode would print "null"; the single
		// trailing space shows CCode is 110101 and DCode was saved as an empty string.
		assertEquals("110000 110101 ", a.getString("cityPCode", "") + " " + a.getString("cityCCode", "") + " " + a.getString("cityDCode", null));
		// A new view of the kept home fragment listens with one receiver.
		Fragment home = tab(d);
		home.getFragmentManager().beginTransaction().detach(home).commit();
		home.getFragmentManager().executePendingTransactions();
		home.getFragmentManager().beginTransaction().attach(home).commit();
		home.getFragmentManager().executePendingTransactions();
		// After the detach and attach, only one receiver is registered for the weather action.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.torrelio.weather.success")).size());
	}

	@Test
	public void periodicalsTakeTheirIndexOrder() {
		List<Periodical> list = new ArrayList<Periodical>();
		for (String n : new String[] { "2", "3", "4", "1" }) {
			Periodical p = new Periodical();
			p.setIndexNo(n);
			p.setAttRefId("00" + n);
			list.add(p);
		}
		// setList sorts the passed list in place by indexNo: the same object, handed in as 2, 3,
		// 4, 1, is read back as 1 to 4.
		new PeriodicalAdapter(RuntimeEnvironment.getApplication()).setList(list);
		for (int i = 0; i < 4; i++) {
			assertEquals("" + (i + 1), list.get(i).getIndexNo());
		}
	}

	@Test
	public void theHomeRegionPickerHasNoUnlimitedCityAfterTheRunCityPicker() {
		Device d = app.startAtMain();
		app.login("13800000001", "123456");
		d.tap("tabbar_home");
		d.tap("run_city");
		// Picks the last entry of gridView2, whatever its count.
		d.item("gridView2", ((AdapterView<?>) d.find("gridView2")).getCount() - 1);
		d.item("city_gridView", 1);
		d.back();
		d.back();
		d.tap("main_ll");
		d.tap("city_back");
		String s = d.describe();
		assertTrue(s, s.contains("city_name: 河北\ncity_gridView: (list, 3 rows: item city_gridView N)\ncity_name: 石家庄"));
	}

	@Test
	public void shortcutsOpenTheirScreensAskingForALoginWhereTheCodeDoes() {
		Device d = app.startAtMain();
		// The two arrays are parallel: once logged in, gated[i] must open screens[i].
		String[] gated = { "mycar", "options", "backhaul", "collection", "run_city" };
		Class<?>[] screens = { ShowCarActivity.class, OptionsActivity.class, BackhaulActivity.class, MyFavoriteActivity.class, RunCityActivity.class };
		d.tap("nominate");
		assertEquals(ShowGoodsActivity.class, d.current().getClass());
		d.back();
		d.tap("service");
		assertEquals(ServiceActivity.class, d.current().getClass());
		d.back();
		for (String id : gated) {
			d.tap(id);
			// The id is the failure message, so a failure names the shortcut that did not ask for
			// a login.
			assertEquals(id, LoginActivity.class, d.current().getClass());
			d.back();
		}
		d.tap("custom_service");
		assertTrue(d.describe().contains("dialog_message: 400-000-0000"));
		d.tap("dialog_confirm");
		// The dial intent is the last one sent out, with a tel URI of the shown number.
		assertEquals("tel:400-000-0000", d.outside.get(d.outside.size() - 1).getData().toString());
		app.login("13800000001", "123456");
		for (int i = 0; i < gated.length; i++) {
			d.tap(gated[i]);
			assertEquals(screens[i], d.current().getClass());
			// a loading dialog may take the first back
			for (int n = 0; n < 3 && !(d.current() instanceof MainActivity); n++) {
				d.back();
			}
		}
	}

	@Test
	public void aNewerVersionIsOfferedAtStartAndFromSettings() {
		// A backend version above 1.0 makes the start show the update dialog; @After sets it back.
		AppRule.backend().setAppVersion("1.1");
		Device d = app.startAtMain();
		assertTrue(d.describe().contains("dialog_message: 发现新版本， / 是否更新为最新版本？"));
		d.tap("dialog_confirm");
		DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		// Each confirm enqueues one download request, so the count is 1 here and 2 after the
		// settings check.
		assertEquals(1, shadowOf(dm).getRequestCount());
		d.tap("tabbar_my");
		d.tap("my_setting");
		d.tap("sett_checkversion");
		assertTrue(d.describe().contains("dialog_message: 发现新版本"));
		d.tap("dialog_confirm");
		assertEquals(2, shadowOf(dm).getRequestCount());
		// leaving settings lets its download receiver go
		d.back();
		// Once settings is left, none of the still-registered receivers is its CompleteReceiver.
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(w.getBroadcastReceiver() instanceof SettingActivity.CompleteReceiver);
		}
	}
}
