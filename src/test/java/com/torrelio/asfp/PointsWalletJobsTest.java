/*
 * Drives the points shop, points records, gift exchange, rules pages and wallet through a
 * simulated device, and checks each screen against figures the backend holds. Static helpers query
 * the backend over HTTP, fetching a new access token for every query, and build fresh certified
 * users whose points come from repeated certification. Screen helpers read a view's text, the URL
 * a WebView last loaded, or the record rows of one points tab, found by its total's label. Each
 * test logs in and then taps through screens in order, because every tap and lookup acts on
 * whatever activity is current.
 */
package com.torrelio.asfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrelio.asfp.host.Device;
import com.torrelio.asfp.util.MD5;
import com.torrelio.asfp.vo.IntegrationShop;

import billing.Billing;

/** Points shop, points records, gift exchange, rules pages, wallet and top-up. */
@RunWith(RobolectricTestRunner.class)
public class PointsWalletJobsTest {

	/**
	 * Gives each test a new app and device; login drives startAtMain and login on this rule and
	 * hands back its device field.
	 */
	@Rule
	public AppRule app = new AppRule();

	/**
	 * An account the backend already holds. The first test reads the shop figures of user 1001 and
	 * expects this account's screen to show them, so both name one user.
	 */
	private static final String AGENT = "13800000001";

	/** A request to the backend stand-in, token first, as the app makes it. */
	private static JsonObject call(String query) throws Exception {
		// Makes two requests: a token from the token endpoint, then the query with the token added
		// after an ampersand. The query must therefore already carry a question mark and at least
		// one parameter, as "user/score/scoreGifts.do?userId=1001" does.
		return get(query + "&accessToken=" + get("base/token/getAccessToken.do?").get("accessToken").getAsString());
	}

	private static JsonObject get(String query) throws Exception {
		// The path is appended to a fixed base URL, and the body is read as UTF-8 because the
		// replies carry Chinese text. A body that is not a JSON object makes getAsJsonObject
		// throw; the stream is closed even then.
		try (InputStream in = new URL("http://api.example:9090/app-server/" + query).openStream()) {
			return JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
		}
	}

	/** A fresh certified user with a filled-in profile (login returns to the main screen), 150 + 50 * more points; {phone, userId}. */
	private static String[] user(int more) throws Exception {
		String phone = AppRule.newPhone();
		// Registers with the MD5 of the same password that every login in these tests types, and
		// keeps the userId the backend assigns.
		String id = AppRule.backend().addUser(phone, MD5.GetMD5Code("123456")).get("userId").getAsString();
		AppRule.backend().certify(phone);
		// Each round clears the certification and certifies again, which earns another credit. For
		// example, user(34) starts at 150 + 34 * 50 = 1850 points.
		for (int i = 0; i < more; i++) {
			AppRule.backend().setAuthStatus(phone, "0", "");
			AppRule.backend().certify(phone);
		}
		// Sets the nickname to the phone number through the same token-bearing call the app makes;
		// the reply is not checked.
		call("user/updateUserInfo.do?userId=" + id + "&nickName=" + phone);
		return new String[] { phone, id };
	}

	private static List<IntegrationShop.Kind> gifts(String userId) throws Exception {
		// Gson maps the reply onto IntegrationShop, and the gift kinds come back in the server's
		// order. The tests rely on index 0 being a 10元 phone credit costing 1000 points, and on
		// index 2 asking for a delivery address.
		return new Gson().fromJson(call("user/score/scoreGifts.do?userId=" + userId), IntegrationShop.class).getScoreGifts();
	}

	private static Intent gift(Device d, IntegrationShop.Kind k, int position) {
		// Opens the detail screen directly, with the gift under "kinddetail" and its list position
		// under "position", so the shop list is skipped.
		return new Intent(d.current(), ExChangeDetailsActivity.class).putExtra("kinddetail", k).putExtra("position", position);
	}

	private static String text(Device d, String id) {
		return ((TextView) d.find(id)).getText().toString();
	}

	private static String loaded(Device d, String id) {
		// Robolectric's shadow keeps the last URL passed to loadUrl, and returns null when nothing
		// was loaded.
		return shadowOf((WebView) d.find(id)).getLastLoadedUrl();
	}

	private static Class<?> at(Device d) {
		return d.current().getClass();
	}

	/** The points page (income or spend tab) whose total starts with label. */
	private static View page(Device d, String label) {
		// Searches the pager's children instead of indexing them, because a page is known only by
		// its total text, such as "收入积分  : 150" on the income page. A missing page fails with an
		// AssertionError that names the label.
		ViewGroup pager = (ViewGroup) d.find("integral_viewpager");
		for (int i = 0; i < pager.getChildCount(); i++) {
			View p = pager.getChildAt(i);
			if (((TextView) p.findViewById(R.id.integral_num)).getText().toString().startsWith(label)) {
				return p;
			}
		}
		throw new AssertionError("no page " + label);
	}

	private static String total(Device d, String tab) {
		return ((TextView) page(d, tab).findViewById(R.id.integral_num)).getText().toString();
	}

	private static int rows(View page) {
		// Subtracts one adapter entry that is not a record. For example, an income tab filtered
		// down to a single 50-point record reads 1.
		return ((ListView) page.findViewById(R.id.sub_sorcelist)).getAdapter().getCount() - 1;
	}

	/** Scrolls a pull list to its end, where it asks for the next page. */
	private static int scrollDown(Device d, String id) {
		ListView l = (ListView) d.find(id);
		// Scrolling to the last entry makes the list ask for its next page, and pump lets that
		// request finish. The count again leaves out the one non-record entry, so 11 records over
		// a page of 10 read 11.
		l.smoothScrollToPosition(l.getCount() - 1);
		d.pump();
		return l.getCount() - 1;
	}

	private Device login(String phone) {
		// Ends on the personal tab, where my_score and my_moey sit.
		app.startAtMain();
		app.login(phone, "123456");
		app.device.tap("tabbar_my");
		return app.device;
	}

	@Test
	public void agentSeesScoreAndCashInTheShopAndItsThreeEntries() throws Exception {
		// Reads the expected score and cash from the backend before the app starts, so the screen
		// is compared with the source the app reads.
		JsonObject cash = call("user/score/scoreGifts.do?userId=1001");
		String score = cash.get("currentUserScore").getAsString();
		Device d = login(AGENT);
		d.tap("my_score");
		assertEquals(IntegralShopActivity.class, at(d));
		// The balance line joins score and cash as "<score>积分 = <cash>元".
		assertEquals(score + "积分 = " + cash.get("currentUnExchangeCash").getAsString() + "元", text(d, "shop_sorcenum"));
		assertEquals("http://shop-portal.example/page/pisp/reception/support/scoreShoppingManage.jsp", loaded(d, "web_info"));
		d.tap("shop_srocedetail");
		assertEquals("收入积分  : " + score, total(d, "收入"));
		d.tap("sub_back");
		d.tap("exchange_record");
		assertEquals(ForRecordActivity.class, at(d));
		// The agent has made no exchanges, so the records screen shows its empty text.
		assertTrue(d.describe().contains("暂无兑换记录"));
		d.tap("record_back");
		d.tap("integrationrule");
		assertEquals("积分规则", text(d, "web_name"));
		assertEquals("http://shop-portal.example/page/pisp/reception/support/score_rule.jsp", loaded(d, "rule_web"));
	}

	@Test
	public void pointsRecordsShowTotalsBothListsAndFilterIncomeByRule() {
		Device d = login(AGENT);
		d.tap("my_score");
		d.tap("shop_srocedetail");
		String all = total(d, "收入");
		// describe prints each field as "id: text" on its own line; this block is the agent's
		// 50-point certification record.
		assertTrue(d.describe().contains("item_name: 实名认证\ntiem: 2016-01-12 14:30:00\nvalue: +50"));
		assertEquals("支出积分  : 0", total(d, "支出"));
		// Opens the rule filter and picks its third entry. Only certification records remain, so
		// the income total drops to 50 and one row shows.
		d.tap("integral_tv_layout");
		d.item("phrase_listview", 2);
		assertEquals("实名认证", text(d, "integral_tv"));
		assertEquals("收入积分  : 50", total(d, "收入"));
		assertEquals(1, rows(page(d, "收入")));
		d.tap("integral_tv_layout");
		// The first entry removes the filter and restores the full total read earlier.
		d.item("phrase_listview", 0);
		assertEquals(all, total(d, "收入"));
		// Tapping the spend header turns the pager to its second page.
		d.tap("integral_spend_layout");
		assertEquals(1, ((android.support.v4.view.ViewPager) d.find("integral_viewpager")).getCurrentItem());
	}

	@Test
	public void giftsExchangeForPointsWithDeliveryChecksAndShowInTheRecords() throws Exception {
		// 1850 points covers the 1000-point phone credit and the gift at index 2.
		String[] u = user(34);
		Device d = login(u[0]);
		List<IntegrationShop.Kind> gifts = gifts(u[1]);
		d.open(gift(d, gifts.get(0), 0));
		assertEquals("10元话费", text(d, "exchange_name"));
		// This gift needs no delivery form, so the exchange goes through at once and the app
		// returns to the main screen.
		d.tap("btn_exchange_state");
		assertEquals("[兑换成功]", d.toasts().toString());
		assertEquals(MainActivity.class, at(d));
		d.open(gift(d, gifts.get(2), 2));
		d.tap("btn_exchange_state");
		assertEquals(DeliveryInforActivity.class, at(d));
		// Each row holds a field id, a value, and the message shown while that field is empty. The
		// rows follow the order in which the form checks its fields.
		String[][] form = { { "delivery_persion", "王五", "收货人不能为空" }, { "delivery_phone", "13700000000", "联系电话不能为空" },
				{ "delivery_Zipcode", "100000", "邮编不能为空" }, { "delivery_address", "北京市东城区", "收货地址不能为空" } };
		// Each pass taps confirm while the current field is still empty, expects that field's
		// message, then fills the field. The final tap therefore sends a complete form.
		for (String[] f : form) {
			d.tap("sure_exchange");
			assertEquals("[" + f[2] + "]", d.toasts().toString());
			d.type(f[0], f[1]);
		}
		d.tap("sure_exchange");
		assertEquals("[兑换成功]", d.toasts().toString());
		assertEquals(MainActivity.class, at(d));
		d.open(new Intent(d.current(), IntegralShopActivity.class));
		// Opens the shop directly; the 50 points left after both exchanges read as 0.50元.
		assertEquals("50积分 = 0.50元", text(d, "shop_sorcenum"));
		d.tap("exchange_record");
		String records = d.describe();
		assertTrue(records, records.contains("getmoney: 10元\npoints: 1000积分"));
	}

	@Test
	public void registerAgreementAndNonAgentShopOpenTheirPages() throws Exception {
		// A plain user with 150 points, not the agent, so the points button leads to a different
		// screen.
		String[] u = user(0);
		Device d = app.startAtMain();
		// Tapping the waybill tab while logged out leads to the login screen, and from there to
		// the register screen and its agreement link.
		d.tap("tabbar_waybi");
		d.tap("login_toResgiter");
		d.tap("resgiter_text");
		assertEquals("服务协议", text(d, "web_name"));
		assertEquals("http://www.cargo-info.example/page/pisp/reception/register/register_service.jsp?flag=2", loaded(d, "rule_web"));
		// Backs out of the agreement and the register screen to the login form, where the user
		// logs in by hand.
		d.tap("rule_back");
		d.back();
		d.type("login_number", u[0]);
		d.type("login_pwd", "123456");
		d.tap("login_btn");
		d.tap("tabbar_my");
		d.tap("my_score");
		// For a non-agent the points button opens the rules-style page with the shop image, not
		// IntegralShopActivity.
		assertEquals(IntegrationRuleActivity.class, at(d));
		assertEquals("积分商城", text(d, "web_name"));
		assertEquals("http://www.freight-shop.example/page/pisp/reception/support/scoreShoppingImage.jsp", loaded(d, "rule_web"));
	}

	@Test
	public void walletShowsBalanceTotalsRecordsAndADetailAndAnUnpaidTopUpChangesNothing() {
		Device d = login(AGENT);
		d.tap("my_moey");
		// The balance is income minus spending: 500.00 - 120.00 = 380.00. Both totals carry two
		// trailing spaces.
		assertEquals("380.00元", text(d, "moey_number"));
		assertEquals("500.00  ", text(d, "moey_income_num"));
		assertEquals("120.00  ", text(d, "moey_expenditure_num"));
		d.tap("moey_income");
		assertEquals("500.00元", text(d, "income_money"));
		assertEquals("+500.00", text(d, "income_value"));
		// Position 1 is the first record, because position 0 holds the list's header.
		d.item("income_list", 1);
		assertEquals(IncomeDetailsActivity.class, at(d));
		assertEquals("支付宝", text(d, "income_detail_way"));
		assertEquals("P201603010001", text(d, "income_detail_num"));
		assertEquals("成功", text(d, "income_detail_state"));
		// Two backs: from the detail to the income list, then to the wallet.
		d.back();
		d.back();
		d.tap("moey_expenditure");
		assertEquals("支出明细", text(d, "income_title"));
		assertEquals("-120.00", text(d, "income_value"));
		assertEquals("交易成功", text(d, "income_state"));
		// A spend record opens no detail, so the list screen stays current.
		d.item("income_list", 1);
		assertEquals(IncomeActivity.class, at(d));
		// a pull while offline ends its refresh
		GoodsJobsTest.online(false);
		// Calls the list's refresh method by reflection with true, because it is not public. The
		// header's text coming back to its idle hint shows that the refresh ended.
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(d.find("income_list"), "refresh",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
		GoodsJobsTest.online(true);
		assertEquals("下拉刷新", ((TextView) org.robolectric.util.ReflectionHelpers.getField(d.find("income_list"), "header")).getText().toString());
		d.back();
		d.tap("moey_recharge");
		// Billing reports unpaid by default, so the payment comes back incomplete and the balance
		// stays at 380.00元.
		d.type("pay_money", "50");
		d.tap("pay_sure");
		assertEquals("[支付未完成]", d.toasts().toString());
		d.back();
		assertEquals("380.00元", text(d, "moey_number"));
	}

	// ----- rules and error paths -----

	@Test
	public void paidTopUpAddsToBalanceAndIncomeRecordsItsWay() throws Exception {
		Device d = login(user(0)[0]);
		d.tap("my_moey");
		d.tap("moey_recharge");
		// Confirming with no amount typed only shows the prompt for an amount.
		d.tap("pay_sure");
		assertEquals("[请输入充值金额]", d.toasts().toString());
		// setPaid(true) makes the payment succeed. The finally block resets it even if a step
		// throws, so later tests still see the unpaid default.
		Billing.setPaid(true);
		try {
			d.type("pay_money", "20.5");
			// This choice is the payment way that the income detail later shows as 网银支付.
			d.tap("pay_bank");
			d.tap("pay_sure");
		} finally {
			Billing.setPaid(false);
		}
		assertEquals("[充值成功]", d.toasts().toString());
		assertEquals(MoeyActivity.class, at(d));
		// A new user starts at zero, so the 20.5 paid becomes the whole balance, shown with two
		// decimals.
		assertEquals("20.50元", text(d, "moey_number"));
		d.tap("moey_income");
		d.item("income_list", 1);
		assertEquals("网银支付", text(d, "income_detail_way"));
		assertEquals("￥20.50", text(d, "income_detail_money"));
	}

	@Test
	public void recordListsLoadTheirNextPageOnDemand() throws Exception {
		// 150 + 220 * 50 = 11150 points, enough for eleven 1000-point exchanges. The many
		// certifications also give the income tab more than two pages of records.
		String[] u = user(220);
		IntegrationShop.Kind k = gifts(u[1]).get(0);
		// Makes eleven exchanges and eleven top-ups straight on the backend. Each record list then
		// has 11 entries, one more than a first page of 10.
		for (int i = 0; i < 11; i++) {
			call("user/score/exchange.do?userId=" + u[1] + "&giftId=" + k.getId() + "&giftType=01");
			call("pay/recharge.do?userId=" + u[1] + "&tradeMoney=1&payWay=01");
		}
		Device d = login(u[0]);
		d.open(new Intent(d.current(), IntegralSubsidiaryActivity.class));
		// Each pair is a tab label and the row count expected after page 2. Income fills a second
		// full page (20), while spend adds only its 11th record.
		for (String[] tab : new String[][] { { "收入", "20" }, { "支出", "11" } }) {
			assertEquals(10, rows(page(d, tab[0])));
			// An offline tap loads nothing and the next one still loads page 2.
			GoodsJobsTest.online(false);
			page(d, tab[0]).findViewById(R.id.footer_click).performClick();
			GoodsJobsTest.online(true);
			page(d, tab[0]).findViewById(R.id.footer_click).performClick();
			d.pump();
			assertEquals(tab[0], Integer.parseInt(tab[1]), rows(page(d, tab[0])));
		}
		// Eleven exchanges at 1000 points each give 11000.
		assertEquals("支出积分  : 11000", total(d, "支出"));
		d.open(new Intent(d.current(), ForRecordActivity.class));
		assertEquals(11, scrollDown(d, "recordlist"));
		d.open(new Intent(d.current(), IncomeActivity.class).putExtra("title", "1"));
		assertEquals(11, scrollDown(d, "income_list"));
	}

	@Test
	public void aNewIncomeViewPagesOnAndAnOfflineTapOnItsFooterLoadsNothing() throws Exception {
		// 150 + 12 * 50 = 750 points, which is more records than one page holds.
		Device d = login(user(12)[0]);
		d.open(new Intent(d.current(), IntegralSubsidiaryActivity.class));
		FragmentManager fm = ((FragmentActivity) d.current()).getSupportFragmentManager();
		// Detaching and re-attaching the first listed fragment makes it build a new view. Each
		// transaction runs at once, so that view exists before the footer is looked up on it.
		Fragment kept = fm.getFragments().get(0);
		fm.beginTransaction().detach(kept).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(kept).commit();
		fm.executePendingTransactions();
		d.pump();
		View income = page(d, "收入");
		GoodsJobsTest.online(false);
		income.findViewById(R.id.footer_click).performClick();
		GoodsJobsTest.online(true);
		income.findViewById(R.id.footer_click).performClick();
		d.pump();
		// After the offline tap loads nothing, the online tap adds page 2 to the new view, for 14
		// rows.
		assertEquals(14, rows(income));
	}

	@Test
	public void refusedExchangesShowTheServerMessageAndCloseTheLoading() throws Exception {
		// 150 points, below the 1000 that the first gift costs.
		String[] u = user(0);
		Device d = login(u[0]);
		List<IntegrationShop.Kind> gifts = gifts(u[1]);
		// 150 points: the shop offers no exchange of a 1000-point gift
		d.open(gift(d, gifts.get(0), 0));
		d.tap("btn_exchange_state");
		// An empty toast list shows that the tap did nothing.
		assertEquals("[]", d.toasts().toString());
		d.back();
		// a list shown before the points or the stock ran out: the server refuses
		for (IntegrationShop.Kind k : gifts) {
			// Marking every gift as exchangeable on the client makes the detail screen send the
			// request, so any refusal has to come from the server.
			k.setScoreGiftButton("1");
		}
		d.open(gift(d, gifts.get(0), 0));
		d.tap("btn_exchange_state");
		assertEquals("[积分不足]", d.toasts().toString());
		// Only the activity's window is left, so the loading dialog closed after the refusal.
		assertEquals(1, d.windows().size());
		d.open(gift(d, gifts.get(2), 2));
		d.tap("btn_exchange_state");
		for (String f : new String[] { "delivery_persion", "delivery_phone", "delivery_Zipcode", "delivery_address" }) {
			d.type(f, "1");
		}
		d.tap("sure_exchange");
		// Either refusal text is accepted, since the server may give either reason.
		assertTrue(d.toasts().toString().matches("\\[(积分不足|礼品已兑完)\\]"));
		// The delivery form stays open after the refusal.
		assertEquals(DeliveryInforActivity.class, at(d));
		assertEquals(1, d.windows().size());
	}

	@Test
	public void walletWithoutLoginAsksToLogInAgain() {
		Device d = app.startAtMain();
		// With no one logged in, the wallet does not stay open: it shows the login message and the
		// main screen is current again.
		d.open(new Intent(d.current(), MoeyActivity.class));
		assertEquals("[您的登录信息有误,请重新登录]", d.toasts().toString());
		assertEquals(MainActivity.class, at(d));
	}
}
