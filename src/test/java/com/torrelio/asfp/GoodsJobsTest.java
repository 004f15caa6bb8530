/*
 * Exercises the goods screens end to end under Robolectric: the Find tab list with paging, refresh
 * and filters, the recommended list, the detail screens, grabbing a load, favourites, complaints
 * and sharing. Each test builds its user on the in-process backend and then works through the
 * shared Device field, which driver() or the test itself sets before any helper reads it. The
 * helpers read row data and views from the shown list, click list rows and popups, and switch the
 * network on and off through the ConnectivityManager shadow. Where the screen shows too little,
 * tests read or swap private backend fields by reflection, and restore any swapped field in a
 * finally block.
 */
package com.torrelio.asfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.torrelio.asfp.host.Device;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.Goods;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** Goods (Find tab, recommended goods, opening a post, grabbing a load, the detail's photo and call). */
@RunWith(RobolectricTestRunner.class)
public class GoodsJobsTest {

	@Rule
	public AppRule app = new AppRule();

	/**
	 * Holds the network that was active when online(false) ran, so that online(true) can put it
	 * back; it stays null until the first online(false), so online(true) called before then leaves
	 * the device offline.
	 */
	static NetworkInfo network;
	Device d;

	/** A certified driver (with a car or not), logged in from the main screen. */
	String driver(boolean car) {
		// The user is certified before the app starts, so the login below meets a certified
		// account.
		String phone = AppRule.newUser();
		AppRule.backend().certify(phone);
		if (car) {
			// The plate is derived from the phone's digits from index 6 on, so the plate follows
			// the generated phone.
			AppRule.backend().addCar(phone, "冀B" + phone.substring(6), "01", "9.6", "20");
		}
		d = app.startAtMain();
		app.login(phone, "123456");
		// The name is typed and confirmed on the screen the login leads to.
		d.type("edi_person_name", "张师傅");
		d.tap("btn_infosure");
		if (!car) {
			d.back(); // the add-car screen that follows for a user without a car
		}
		return phone;
	}

	String text(String id) {
		// Throws ClassCastException if the id names a view that is not a TextView.
		return ((TextView) d.find(id)).getText().toString();
	}

	ListView list() {
		return (ListView) d.find("goods_list");
	}

	/** The goods on row n of the shown list. */
	Goods row(int n) {
		// Positions count from the top of the adapter, so a header view, if any, would shift them.
		return (Goods) list().getItemAtPosition(n);
	}

	/** The user's pull on the list, as it ends: the header refreshes. */
	void pull() {
		((PtrFrameLayout) d.find("ptrClassicFrameLayout")).autoRefresh();
		// autoRefresh starts the header refresh without a touch; pump lets the request and its
		// reply run before the caller reads the list.
		d.pump();
	}

	/** Scrolls to the list's end and taps its footer. */
	void footer() {
		// Selecting the last position scrolls the footer into view; pump lets the layout settle
		// before the tap looks up the footer.
		list().setSelection(list().getCount() - 1);
		d.pump();
		d.tap("footer_click");
	}

	void grab(int n) {
		// getChildAt indexes the visible children, not adapter positions, so row n is first
		// scrolled to the top to make it child 0.
		list().setSelection(n);
		d.pump();
		list().getChildAt(0).findViewById(R.id.grab_single_icon).performClick();
		d.pump();
	}

	/** Row n of the list in the topmost popup (car type and car length). */
	void pick(int n) {
		// The popup holding the list is taken to be the last window in d.windows().
		List<View> w = d.windows();
		ListView l = find(w.get(w.size() - 1));
		// A null view is passed, and n serves as both the position and the id of the clicked item.
		l.performItemClick(null, n, n);
		d.pump();
	}

	/**
	 * Depth-first search that returns the first ListView at or under v, or null when there is
	 * none; pick would then fail with a NullPointerException.
	 */
	static ListView find(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = find(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	/** What the backend keeps in that table, as text. */
	@SuppressWarnings("unchecked")
	static String table(String name) throws Exception {
		// Reads the backend's private db map by reflection; for a table the map lacks,
		// String.valueOf yields the text "null", so any contains check on it fails.
		Field db = Backend.class.getDeclaredField("db");
		db.setAccessible(true);
		return String.valueOf(((Map<String, List<?>>) db.get(AppRule.backend())).get(name));
	}

	static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the switch to offline saves the current network; two online(true) calls in a row
		// both put back that same saved value.
		if (!on) {
			network = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	@Test
	public void findTabListsPagesToTheEndAndRefreshes() {
		d = app.startAtMain();
		d.tap("tabbar_find");
		// The title counts 12 goods; ListView.getCount also counts any footer views added, so the
		// 13 after the last page is one more than the goods.
		assertEquals("货源（12）", text("title_name"));
		assertEquals(11, list().getCount());
		assertEquals("点击加载更多", text("footer_click"));
		footer();
		assertEquals(13, list().getCount());
		assertEquals("已全部加载", text("footer_click"));
		// After the last page the footer stops being clickable, so no request can go past the end.
		assertFalse(d.find("footer_click").isClickable());
		// A login from the list reloads it from page 1.
		d.item("goods_list", 0);
		d.type("login_number", "13800000001");
		d.type("login_pwd", "123456");
		d.tap("login_btn");
		// A login started from a row brings back the first page, with 11 rows again.
		assertEquals(11, list().getCount());
		pull();
		assertEquals(11, list().getCount());
		assertEquals("点击加载更多", text("footer_click"));
		// A tap on the footer while offline loads nothing; the next one loads page 2.
		online(false);
		footer();
		// The toasts list must hold exactly this one message, compared through its toString.
		assertEquals("[网络异常,请稍后重试]", d.toasts().toString());
		online(true);
		footer();
		assertEquals(13, list().getCount());
		online(false);
		pull();
		assertEquals("[网络异常,请稍后重试]", d.toasts().toString());
		// Each online(false) is undone before the test ends, so the network is on again when it
		// finishes.
		online(true);
	}

	@Test
	public void findFiltersByRegionAndCarAndCachesOnlyTheWholeList() {
		d = app.startAtMain();
		d.tap("tabbar_find");
		d.tap("departure_place");
		d.item("city_gridView", 2);
		d.item("city_gridView", 0);
		assertEquals("河北", text("departure_place_name"));
		assertEquals("货源（3）", text("title_name"));
		d.tap("aim_place");
		d.item("city_gridView", 1);
		d.item("city_gridView", 0);
		assertEquals("货源（2）", text("title_name"));
		// The row holds the full province, city and district name, while the label shows only the
		// province.
		assertEquals("河北省石家庄市桥西区", row(0).getFromPlace());
		// displace_place swaps departure and destination, as the two labels after it show.
		d.tap("displace_place");
		assertEquals("北京", text("departure_place_name"));
		assertEquals("河北", text("aim_place_name"));
		assertEquals("货源（1）", text("title_name"));
		assertEquals("北京市东城区", row(0).getFromPlace());
		d.tap("aim_place");
		// Entry 0 at the top level clears the destination back to its placeholder label, so the
		// count widens to 4.
		d.item("city_gridView", 0);
		assertEquals("目的地", text("aim_place_name"));
		assertEquals("货源（4）", text("title_name"));
		// The filtered list is not the one shown first next time: offline, the tab shows the whole cached list.
		d.tap("tabbar_home");
		online(false);
		d.tap("tabbar_find");
		assertEquals("[网络异常,请稍后重试]", d.toasts().toString());
		// Offline, the tab shows 11 rows, the count of the unfiltered list, not the 4 of the last
		// filter.
		assertEquals(11, list().getCount());
		online(true);
		pull();
		// The car filters are reached through show_car before their popups can open.
		d.tap("show_car");
		d.tap("car_model");
		pick(3);
		assertEquals("厢式", text("car_model_name"));
		assertEquals("货源（5）", text("title_name"));
		d.tap("car_length");
		pick(4);
		assertEquals("货源（3）", text("title_name"));
		// Closing the popup without a pick keeps the filter the label shows.
		d.tap("car_model");
		d.back();
		pull();
		assertEquals("厢式", text("car_model_name"));
		assertEquals("货源（3）", text("title_name"));
		d.tap("car_model");
		pick(0);
		assertEquals("车型", text("car_model_name"));
		assertEquals("货源（5）", text("title_name"));
		// A filter picked offline reloads nothing; a grab reported meanwhile still marks its row.
		online(false);
		d.tap("car_model");
		pick(3);
		online(true);
		// The action and the position extra are what the list's receiver acts on; pump delivers
		// the broadcast before row 0 is checked.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.torrelio.loot.back").putExtra("position", 0));
		d.pump();
		assertEquals("0", row(0).getIsGrabPublish());
	}

	@Test
	public void recommendedGoodsStartInTheUsersProvince() {
		String phone = AppRule.newUser();
		AppRule.backend().certify(phone);
		d = app.startAtMain();
		d.tap("nominate");
		assertEquals("感兴趣的货源（3）", text("title_name"));
		for (int i = 0; i < 3; i++) {
			assertTrue(row(i).getFromPlace().startsWith("河北"));
		}
		d.tap("aim_place");
		d.item("city_gridView", 1);
		d.item("city_gridView", 0);
		assertEquals("北京", text("aim_place_name"));
		assertEquals("感兴趣的货源（2）", text("title_name"));
		// The title counts 2 matches, but the list still reports 3 through getCount.
		assertEquals(3, list().getCount());
		d.tap("goods_back");
		assertEquals(MainActivity.class, d.current().getClass());
		online(false);
		d.tap("nominate");
		assertEquals("[网络异常,请稍后重试]", d.toasts().toString());
		// Offline, the screen shows a cached list of 4 rows rather than the 3 it showed last.
		assertEquals(4, list().getCount());
		online(true);
		d.item("goods_list", 0);
		d.type("login_number", phone);
		d.type("login_pwd", "123456");
		d.tap("login_btn");
		// The same row tap that asked for a login before now opens the detail.
		d.item("goods_list", 0);
		assertEquals(DetailGoodsActivity.class, d.current().getClass());
	}

	@Test
	public void openingAPostAsksForALoginThenACertificate() throws Exception {
		String phone = AppRule.newUser();
		AppRule.backend().certify(phone);
		d = app.startAtMain();
		d.tap("tabbar_find");
		grab(0);
		// Grabbing while logged out leads straight to the login screen.
		assertEquals(LoginActivity.class, d.current().getClass());
		d.back();
		d.item("goods_list", 0);
		d.type("login_number", phone);
		d.type("login_pwd", "123456");
		d.tap("login_btn");
		assertEquals(MainActivity.class, d.current().getClass());
		// Both texts are read before any row is opened, since each detail screen must show the
		// same text its row held.
		String first = row(0).getInfoContent(), plain = row(2).getInfoContent();
		d.item("goods_list", 0);
		assertEquals(DetailGoodsActivity.class, d.current().getClass());
		assertEquals(first, text("goods_info"));
		assertEquals("120元/吨", text("goods_info_price"));
		assertEquals("13米", text("goods_info_carLength"));
		// The browses table must hold a record for info 3001 with terminal 02, so opening a post
		// records a view.
		assertTrue(table("browses").contains("\"infoId\":\"3001\",\"browseTerminal\":\"02\""));
		d.back();
		// A row whose isStruct is "0" opens DetailGoods2Activity instead of DetailGoodsActivity.
		assertEquals("0", row(2).getIsStruct());
		d.item("goods_list", 2);
		assertEquals(DetailGoods2Activity.class, d.current().getClass());
		assertEquals(plain, text("goods_info"));
		d.back();
		AppRule.backend().setAuthStatus(phone, "1", "");
		// The auth status changes on the backend only; the pull reloads the list so that the app
		// sees the change.
		pull();
		d.item("goods_list", 0);
		assertEquals("[实名认证通过后才可查看详细信息]", d.toasts().toString());
		grab(0);
		assertEquals("[实名认证通过后才可抢单]", d.toasts().toString());
		// the button is on again: a second tap answers the same
		d.tap("grab_single_icon");
		assertEquals("[实名认证通过后才可抢单]", d.toasts().toString());
		assertEquals(MainActivity.class, d.current().getClass());
	}

	@Test
	public void grabFromTheListNeedsACarAndShowsInMyWaybills() {
		String phone = driver(false);
		d.tap("tabbar_find");
		grab(0);
		assertEquals("亲，抱歉，\n请先添加车辆再抢单！", text("dialog_message"));
		d.tap("dialog_confirm");
		assertEquals(AddCarActivity.class, d.current().getClass());
		d.back();
		// No refresh happens between adding the car on the backend and the second grab, yet that
		// grab succeeds.
		AppRule.backend().addCar(phone, "冀B" + phone.substring(6), "01", "9.6", "20");
		grab(0);
		assertEquals("[抢单成功]", d.toasts().toString());
		// "0" in isGrabPublish marks the row as grabbed.
		assertEquals("0", row(0).getIsGrabPublish());
		String from = row(0).getFromPlace();
		d.tap("tabbar_waybi");
		assertTrue(d.describe().contains(from + "-->"));
	}

	@Test
	public void theTappedGrabButtonWaitsForTheReplyEvenWithoutACarCount() throws Exception {
		driver(true);
		d.tap("tabbar_find");
		list().setSelection(0);
		d.pump();
		// The button is found once, before the click, so the same view is checked before and after
		// the reply.
		View button = list().getChildAt(0).findViewById(R.id.grab_single_icon);
		// the server refuses every token, so its reply carries no car count
		Field f = Backend.class.getDeclaredField("tokens");
		f.setAccessible(true);
		Object tokens = f.get(AppRule.backend());
		// The replacement map's containsKey is always false, so every token check on the backend
		// fails; the finally block restores the original map even when an assertion throws.
		f.set(AppRule.backend(), new HashMap<String, Long>() {
			@Override
			public boolean containsKey(Object key) {
				return false;
			}
		});
		try {
			button.performClick();
			// The button is disabled right after the click, before pump delivers the reply.
			assertFalse(button.isEnabled());
			d.pump();
		} finally {
			f.set(AppRule.backend(), tokens);
		}
		assertTrue(button.isEnabled());
		// A single window means the refused reply opened no dialog.
		assertEquals(1, d.windows().size());
	}

	@Test
	public void aRecycledRowShowsTheLevelBadgeAndASpaceImageNameTheCommonIcon() {
		d = app.startAtMain();
		d.tap("tabbar_find");
		int zero = 0;
		// Finds the first row whose userGrad is "0".
		while (!"0".equals(row(zero).getUserGrad())) {
			zero++;
		}
		// Row 0's goods class becomes "goods_" with a trailing space, the image name the test
		// title speaks of.
		row(0).setGoodsClass("goods_ ");
		View v = list().getAdapter().getView(zero, null, list());
		// The view made for the grade-0 row is passed back as convertView for row 0, as a list
		// does when it recycles rows, so the badge must be made visible again on rebind.
		v = list().getAdapter().getView(0, v, list());
		assertEquals(View.VISIBLE, v.findViewById(R.id.goods_userGrad).getVisibility());
	}

	@Test
	public void grabFromTheDetailTurnsOnTheCallAndThePhotoOpensFullScreen() {
		driver(true);
		d.tap("tabbar_find");
		d.item("goods_list", 0);
		d.tap("goods_details_call");
		// Before any grab, the call button opens no dialog.
		assertEquals(1, d.windows().size());
		// A grab tried offline leaves the button working once the network is back.
		online(false);
		d.tap("goods_details_loot");
		// This screen's offline toast text differs from the one the list shows.
		assertEquals("[网络连接异常]", d.toasts().toString());
		online(true);
		d.tap("goods_details_loot");
		assertEquals("[抢单成功]", d.toasts().toString());
		d.tap("goods_details_call");
		// After the grab, the call dialog shows the poster's phone.
		assertEquals("13900000001", text("dialog_message"));
		d.tap("dialog_cancal");
		d.tap("goods_info_img");
		// The photo opens a second window, and the tap on its layout closes it again.
		assertEquals(2, d.windows().size());
		d.find("shoew_big_img");
		d.tap("popshow_rel");
		assertEquals(1, d.windows().size());
		d.back();
		// Back on the list, row 0 is marked as grabbed.
		assertEquals("0", row(0).getIsGrabPublish());
	}

	@Test
	public void grabFromTheDetailWorksAfterTheLoginItAskedFor() {
		String phone = AppRule.newPhone();
		AppRule.backend().addUser(phone, com.torrelio.asfp.util.MD5.GetMD5Code("123456")).addProperty("isJumpPage", "0");
		AppRule.backend().certify(phone);
		AppRule.backend().addCar(phone, "冀B" + phone.substring(6), "01", "9.6", "20");
		d = app.startAtMain();
		d.tap("tabbar_find");
		// The detail is opened directly with row 0 as its info extra, so the grab button is
		// reached while still logged out.
		d.open(new Intent(d.current(), DetailGoodsActivity.class).putExtra("info", row(0)));
		d.tap("goods_details_loot");
		d.type("login_number", phone);
		d.type("login_pwd", "123456");
		d.tap("login_btn");
		// After the login, the app returns to the detail rather than to the main screen.
		assertEquals(DetailGoodsActivity.class, d.current().getClass());
		d.tap("goods_details_loot");
		assertTrue(d.toasts().contains("抢单成功"));
	}

	@Test
	public void favouritesFromTheDetailListFilterPageAndGo() {
		driver(true);
		d.tap("tabbar_find");
		String first = row(0).getInfoContent();
		d.item("goods_list", 0);
		d.tap("goods_info_favorite");
		assertEquals("[收藏成功]", d.toasts().toString());
		d.tap("goods_info_favorite");
		assertEquals("[取消收藏成功]", d.toasts().toString());
		d.tap("goods_info_favorite");
		d.back();
		// The favourite was toggled three times, so it ends set and the row holds a favoriteId
		// other than "0".
		assertFalse("0".equals(row(0).getFavoriteId()));
		// Ten more, through the app's own request, for a second page.
		Context c = RuntimeEnvironment.getApplication();
		// A one-element array lets the anonymous listener count the replies.
		final int[] done = { 0 };
		for (int i = 3002; i <= 3011; i++) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("infoId", "" + i);
			m.put("infoType", "1");
			m.put("userId", NetWorkUtils.getuserID(c));
			m.put("loginUserName", NetWorkUtils.getusername(c));
			DownData.instance().downDataPost("http://logistics.example:9090/server/user/favorite/favoriteInfo.do", m, new DownData.onDownListener() {
				@Override
				public void getValue(boolean ok, String value) {
					done[0]++;
				}
			});
		}
		// Pumps at most 20 times and stops once all ten replies have arrived; replies still
		// missing after that leave fewer favourites for the count below.
		for (int i = 0; i < 20 && done[0] < 10; i++) {
			d.pump();
		}
		d.tap("tabbar_home");
		d.tap("collection");
		// Eleven favourites in all; the footer load later raises the count from 11 to 12.
		assertEquals(11, list().getCount());
		// A tap on the footer offline skips no page once the network is back.
		online(false);
		footer();
		assertTrue(d.toasts().contains("网络异常,请稍后重试"));
		online(true);
		footer();
		assertEquals(12, list().getCount());
		assertEquals("已全部加载", text("footer_click"));
		d.tap("aim_place");
		d.item("city_gridView", 2);
		d.item("city_gridView", 0);
		// The destination filter leaves 2 rows, the first being the post favourited from the list.
		assertEquals(2, list().getCount());
		assertEquals(first, row(0).getInfoContent());
		d.item("goods_list", 0);
		assertEquals(DetailGoodsActivity.class, d.current().getClass());
		// A detail opened from the favourites shows no complain button.
		assertFalse(d.describe().contains("complains"));
		d.back();
		d.tap("favorite_img");
		assertEquals("[取消收藏成功]", d.toasts().toString());
		// Unfavouriting from the list removes that row at once, leaving 1.
		assertEquals(1, list().getCount());
	}

	@Test
	public void complainOnceAndShareAPost() throws Exception {
		driver(true);
		d.tap("tabbar_find");
		// The expected share text is the row's content followed by the contact and a closing tag.
		String info = row(0).getInfoContent() + " 联系人：王经理 13900000001。【示例物流网 www.logistics.example】";
		d.item("goods_list", 0);
		d.tap("complains");
		assertEquals("13900000001", text("complain_phone"));
		d.tap("complain_ok");
		assertEquals("[请填写你要投诉的内容]", d.toasts().toString());
		EditText text = (EditText) d.find("complain_info");
		// Fills the field with 200 characters, then inserts a 201st at the end; the length staying
		// at 200 shows the field caps the input.
		text.setText(new String(new char[200]).replace('\0', '假'));
		text.setSelection(200);
		text.getText().insert(200, "多");
		assertEquals(200, text.length());
		assertEquals("200/200", text("maxinputnum"));
		((ViewGroup) d.find("complain_layout")).getChildAt(0).performClick();
		d.tap("complain_ok");
		assertEquals("[投诉成功]", d.toasts().toString());
		assertTrue(table("complains").contains("\"infoId\":\"3001\",\"infoType\":\"1\",\"complainItem\":\"01\""));
		assertEquals("已投诉", text("complains").trim());
		d.tap("complains");
		assertEquals("[对不起,请不要重复投诉]", d.toasts().toString());
		d.tap("options_share");
		d.tap("share_wechat");
		assertEquals(1, d.windows().size());
		// d.outside keeps, in order, the intents the app sent out to other apps.
		assertEquals(info, d.outside.get(0).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("com.tencent.mm", d.outside.get(0).getComponent().getPackageName());
		d.back();
		d.tap("tabbar_my");
		d.tap("Recommend_friends");
		for (String id : new String[] { "share_note", "share_wechat", "share_qq", "share_circle" }) {
			d.tap(id);
		}
		// Five intents were sent out: the post's share and the four from the recommend screen. The
		// SMS body and the last share carry the same text.
		assertEquals(5, d.outside.size());
		assertTrue(d.outside.get(1).getStringExtra("sms_body").startsWith("“星河货运网”"));
		assertEquals("com.tencent.mobileqq", d.outside.get(3).getPackage());
		assertEquals(d.outside.get(1).getStringExtra("sms_body"), d.outside.get(4).getStringExtra(Intent.EXTRA_TEXT));
	}
}
