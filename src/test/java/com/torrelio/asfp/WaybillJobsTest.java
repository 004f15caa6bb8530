/*
 * Tests a driver's waybill screens: grabbing a load, the list of the driver's own waybills, the
 * shipper deal list, deal details and calls to the shipper. Every test first calls driver(), which
 * creates a certified driver with a car, logs in, fills the profile and stores the device in a
 * field. grab and get act on the backend directly and read the user id the app saved at login, so
 * they only work after driver(). Fragments are also hosted in a bare FragmentActivity, so their
 * lists can be read and driven without the main screen.
 */
package com.torrelio.asfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.torrelio.asfp.fragment.WaybiMy_fragment;
import com.torrelio.asfp.fragment.WaybiShipper_fragment;
import com.torrelio.asfp.host.Device;
import com.torrelio.asfp.util.DataBufferUtils;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.vo.DealWaybill;
import com.torrelio.asfp.view.PullListView;
import com.torrelio.asfp.vo.ShipperWaybill;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** Waybills, for a logged-in driver who has grabbed loads. */
@RunWith(RobolectricTestRunner.class)
public class WaybillJobsTest {

	@Rule
	public AppRule app = new AppRule();

	/**
	 * Set by driver() and null until then; every test calls driver() first.
	 */
	private Device d;

	/** A fresh certified driver with a car, logged in (profile filled) and back at the main screen. */
	private void driver() {
		// The new user is certified and given one car before the app starts.
		String phone = AppRule.newUser();
		AppRule.backend().certify(phone);
		AppRule.backend().addCar(phone, "冀B12345", "01", "9.6", "20");
		d = app.startAtMain();
		app.login(phone, "123456");
		// After this first login the app asks for the profile; filling in the name and confirming
		// lands on the main screen.
		d.type("edi_person_name", "张师傅");
		d.tap("btn_infosure");
	}

	/** Precondition: the logged-in driver grabs these goods straight on the backend (as the detail screen's grab does). */
	private static void grab(String... goodsIds) throws Exception {
		for (String id : goodsIds) {
			// The path ends in userId= so that get can append the id. Only the success text in the
			// raw body is checked.
			assertTrue(get("order/transport/grabWaybill.do?infoId=" + id + "&userId=").contains("抢单成功"));
		}
	}

	/** A GET of the backend for the logged-in driver (the path ends in userId=), with a new access token. */
	private static String get(String path) throws Exception {
		String base = "http://api.freight.example:9090/freight-server/";
		// Read from the app's own storage, so this only works once a user is logged in.
		String uid = NetWorkUtils.getuserID(RuntimeEnvironment.getApplication());
		String token = read(base + "base/token/getAccessToken.do").replaceAll(".*\"accessToken\":\"(\\w+)\".*", "$1");
		return read(base + path + uid + "&accessToken=" + token);
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole reply and decodes it as UTF-8, since the replies carry Chinese text.
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Hosts a fragment in a plain FragmentActivity, as Android would host it. */
	private static FragmentActivity host(Fragment f) {
		// setup takes the host through create, start and resume. The transaction then runs at
		// once, so the fragment's views exist when this returns.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	private static String text(FragmentActivity host, int row) {
		ListView list = (ListView) host.findViewById(R.id.waybi_shipper_list);
		// Builds a fresh row view for the given adapter position. Row 1 is the first waybill,
		// because the header sits at position 0.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.goods_departure_place)).getText().toString();
	}

	private void calls(String mobile) {
		// The dialog must show the number, and after confirming, the last intent in d.outside must
		// be an ACTION_CALL to that number.
		assertTrue(d.describe().contains("dialog_message: " + mobile));
		d.tap("dialog_confirm");
		Intent call = d.outside.get(d.outside.size() - 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + mobile, call.getDataString());
	}

	@Test
	public void aLoadGrabbedInFindIsListedUnderMyWaybillsAndItsDetailCallsTheShipper() {
		driver();
		d.tap("tabbar_find");
		// Opens the first load in the find tab and keeps its contact and departure to check the
		// waybill screens against.
		d.item("goods_list", 0);
		String man = ((TextView) d.find("goods_info_linkMan")).getText().toString();
		String from = ((TextView) d.find("goods_info_from")).getText().toString();
		d.tap("goods_details_loot");
		assertEquals(Arrays.asList("抢单成功"), d.toasts());
		d.back();
		// The grabbed load now shows in the my-waybills list with its contact.
		d.tap("tabbar_waybi");
		assertTrue(d.describe().contains("goods_person: 联系人：" + man));
		d.item("waybi_my_list", 0);
		assertEquals(WayBillMyActivity.class, d.current().getClass());
		String shown = d.describe();
		assertTrue(shown, shown.contains("my_startplace: " + from) && shown.contains("my_linkMan: " + man));
		d.tap("waybill_my_call");
		calls(((TextView) d.find("my_linkMobile")).getText().toString());
	}

	@Test
	public void confirmingADealDropsTheShippersRowAndTheWaybillShowsAsCompleted() throws Exception {
		driver();
		// Two grabs give the shipper list two rows.
		grab("3001", "3002");
		FragmentActivity host = host(new WaybiShipper_fragment());
		// pump lets the fragment's first request finish.
		d.pump();
		ListView list = (ListView) host.findViewById(R.id.waybi_shipper_list);
		assertEquals(2, list.getAdapter().getCount() - 1);
		String first = text(host, 1), last = text(host, 2);
		// The last row (a header sits at position 0) opens the deal screen.
		list.performItemClick(null, 2, 0);
		d.pump();
		assertEquals(WayBillShipperActivity.class, d.current().getClass());
		// Confirming the deal removes that row and leaves the first one at the top.
		d.tap("waybill_shipper_success");
		assertEquals(Arrays.asList("成交成功"), d.toasts());
		assertEquals(1, list.getAdapter().getCount() - 1);
		assertEquals(first, text(host, 1));
		d.back();
		d.tap("tabbar_waybi");
		d.tap("waybi_deal");
		// The deal tab turns red when selected.
		assertEquals(host.getResources().getColor(R.color.option_red), ((TextView) d.find("waybi_deal")).getCurrentTextColor());
		// The underline ends under the second tab.
		Animation line = d.find("lines").getAnimation();
		// Runs the underline's animation by hand: initialise it, take a frame at time 0, then one
		// far past its end to read the final translation. That value must equal half the pager's
		// width, which is where the second of two tabs starts.
		line.initialize(0, 0, 0, 0);
		Transformation t = new Transformation();
		line.getTransformation(0, t);
		line.getTransformation(Long.MAX_VALUE / 2, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		assertEquals(d.find("waybi_viewpager").getWidth() / 2, m[Matrix.MTRANS_X], 0.5f);
		String shown = d.describe();
		// The completed page lists the confirmed load, and the description shows no shipper rows.
		assertTrue(shown, shown.contains("deal_fromPlace: " + last) && !shown.contains("goods_departure_place"));
		d.item("waybi_deal_list", 0);
		assertEquals(WayBillMyActivity.class, d.current().getClass());
	}

	@Test
	public void shipperListsNewViewCatchesEachDealOnceAndPagesOnAfterAFailedLoad() throws Exception {
		driver();
		// Eleven grabs, one more than a first page of 10.
		grab("3001", "3002", "3004", "3005", "3007", "3008", "3010", "3011", "3003", "3006", "3009");
		WaybiShipper_fragment f = new WaybiShipper_fragment();
		FragmentActivity host = host(f);
		// The loop below runs the main looper one task per pass, sleeping 1 ms each time, for at
		// most 5000 passes. It stops once the adapter holds 11 entries (10 waybills plus the
		// header), and captures the first loading dialog by reflection along the way.
		Dialog first = null;
		ListView list = (ListView) host.findViewById(R.id.waybi_shipper_list);
		// Task by task until page 1 shows, so the next request starts before its dialog's delayed close.
		for (int i = 0; i < 5000 && (list.getAdapter() == null || list.getAdapter().getCount() < 11); i++) {
			Thread.sleep(1);
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			first = first != null ? first : (Dialog) ReflectionHelpers.getField(f, "loadDialog");
		}
		// A new view at once: the first loading dialog still closes, and a deal drops one row.
		host.getSupportFragmentManager().beginTransaction().detach(f).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		host.getSupportFragmentManager().beginTransaction().attach(f).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// idle, the 600 ms wait and pump give the first dialog's delayed close time to run.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(600);
		d.pump();
		assertFalse(first.isShowing());
		list = (ListView) host.findViewById(R.id.waybi_shipper_list);
		// A deal broadcast for position 0 drops one row: 10 - 1 = 9.
		host.sendBroadcast(new Intent("com.torrelio.shipper.success").putExtra("position", 0));
		d.pump();
		assertEquals(9, list.getAdapter().getCount() - 1);
		// An offline load-more loads nothing; the next one loads page 2.
		PullListView.OnRefreshListener more = ReflectionHelpers.getField(list, "listener");
		GoodsJobsTest.online(false);
		// The listener is called with false, asking for the next page. Offline it loads nothing;
		// online it brings the 11th waybill: 9 + 1 = 10.
		more.onRefresh(false);
		GoodsJobsTest.online(true);
		more.onRefresh(false);
		d.pump();
		assertEquals(10, list.getAdapter().getCount() - 1);
	}

	@Test
	public void dealSuccessAndDealFailDetailsOpenWithTheWaybillTheBackendSends() throws Exception {
		driver();
		grab("3001");
		// Fetches the backend's first page of this driver's grabbed waybills, raw, so the detail
		// screens are fed exactly what the backend sends.
		String sent = get("order/transport/myGrabWaybill.do?pageNo=1&userId=");
		DealWaybill w = new Gson().fromJson(JsonParser.parseString(sent).getAsJsonObject().getAsJsonArray("waybills").get(0), DealWaybill.class);
		// The first 10 characters are the date part of the load time, as the screens show it.
		String loadDate = w.getLoadDate().substring(0, 10);
		d.open(new Intent(RuntimeEnvironment.getApplication(), WayBillDealSuccessActivity.class).putExtra("dealSuccess", w));
		String shown = d.describe();
		assertTrue(shown, shown.contains("my_startplace: 北京市东城区") && shown.contains("my_arriveplace: 河北省石家庄市长安区")
				&& shown.contains("my_loadDate: " + loadDate) && shown.contains("my_price: 120元/吨") && shown.contains("my_carLengthNeed: 13米"));
		d.tap("waybill_my_call");
		calls("13900000001");
		d.back();
		// The same waybill opens the failed-deal screen, which also shows the car and the remark.
		d.open(new Intent(RuntimeEnvironment.getApplication(), WayBillFailActivity.class).putExtra("dealFail", w).putExtra("position", 0));
		shown = d.describe();
		assertTrue(shown, shown.contains("shipper_waybillNo: " + w.getWaybillNo()) && shown.contains("shipper_sengGoodsDate: " + loadDate)
				&& shown.contains("shipper_price: 120元/吨") && shown.contains("shipper_mark: 需篷布") && shown.contains("shipper_carNo: 冀B12345"));
		d.tap("waybill_shipper_call");
		calls("13900000001");
		d.tap("waybill_shipper_back");
		// Backing out of the failed-deal screen returns to the main screen.
		assertEquals(MainActivity.class, d.current().getClass());
	}

	@Test
	public void myWaybillsShowTheCacheFirstThenPageOnAndRefreshFromPageOne() throws Exception {
		driver();
		grab("3001", "3002", "3004", "3005", "3007", "3008", "3010", "3011", "3003", "3006", "3009");
		d.tap("tabbar_waybi");
		ListView list = (ListView) d.find("waybi_my_list");
		// The first page holds 10 of the 11 grabs.
		assertEquals(10, list.getAdapter().getCount() - 1);
		// (the pager keeps the completed page beside this one, with a footer of its own)
		TextView footer = (TextView) list.findViewById(R.id.footer_click);
		GoodsJobsTest.online(false);
		footer.performClick();
		GoodsJobsTest.online(true);
		footer.performClick();
		d.pump();
		// Page 2 adds the last waybill. The footer then reports that everything is loaded, and the
		// cache holds all 11.
		assertEquals(11, list.getAdapter().getCount() - 1);
		assertEquals("已全部加载", footer.getText().toString());
		assertEquals(11, DataBufferUtils.readMyWayBill(d.current()).size());
		// After a twelfth grab, a refresh from the top drops the list back to page 1's 10 rows,
		// and the footer offers more again.
		grab("3012");
		((PtrFrameLayout) list.getParent()).autoRefresh();
		d.pump();
		assertEquals(10, list.getAdapter().getCount() - 1);
		assertEquals("点击加载更多", footer.getText().toString());
		// A new page shows the cached list before its own request returns.
		DataBufferUtils.writeMyWayBill(d.current(), DataBufferUtils.readMyWayBill(d.current()).subList(0, 3));
		// With the cache cut to its first 3 waybills, a new fragment shows those at once; after
		// pump its own request replaces them with 10.
		FragmentActivity host = host(new WaybiMy_fragment());
		ListView cached = (ListView) host.findViewById(R.id.waybi_my_list);
		assertEquals(3, cached.getAdapter().getCount() - 1);
		d.pump();
		assertEquals(10, cached.getAdapter().getCount() - 1);
	}

	@Test
	public void aFreeTextWaybillOpensTheCompanyDetailAndTheRowIconCalls() throws Exception {
		driver();
		// Load 3003 is the free-text waybill, whose row opens the company detail instead of the
		// usual one.
		grab("3003");
		d.tap("tabbar_waybi");
		d.item("waybi_my_list", 0);
		assertEquals(WayBillMyCompanyActivity.class, d.current().getClass());
		assertTrue(d.describe().contains("my_linkMobile: 13900000003"));
		d.tap("waybill_my_back");
		// The row's phone icon calls the same number without opening the detail.
		d.tap("grab_single_icon");
		calls("13900000003");
	}

	@Test
	public void noCompletedWaybillsSaysSoAndAFailedDealLeavesTheButtonOn() {
		driver();
		d.tap("tabbar_waybi");
		// With no completed waybills, the completed page shows the no-data toast.
		assertTrue(d.toasts().contains("对不起，暂无数据！"));
		// Leaving the tab and coming back builds its pages anew.
		d.tap("tabbar_home");
		d.tap("tabbar_waybi");
		assertTrue(d.toasts().contains("对不起，暂无数据！"));
		// Built with Gson from JSON holding only an id of 0 and a number; the backend refuses a
		// deal on it.
		ShipperWaybill gone = new Gson().fromJson("{waybillId:'0',waybillNo:'YD0'}", ShipperWaybill.class);
		d.open(new Intent(RuntimeEnvironment.getApplication(), WayBillShipperActivity.class).putExtra("shipper", gone).putExtra("position", 0));
		d.tap("waybill_shipper_success");
		assertEquals(Arrays.asList("对不起,成交失败！"), d.toasts());
		// A second tap fails the same way, showing that the button still works after a failure.
		d.tap("waybill_shipper_success");
		assertEquals(Arrays.asList("对不起,成交失败！"), d.toasts());
	}
}
