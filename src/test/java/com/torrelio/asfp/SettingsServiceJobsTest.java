/*
 * Checks feedback, the settings screen and the roadside service pages by tapping through a
 * simulated device. The PostedWebView shadow is installed for every test through @Config. It keeps
 * the URL and body of the latest postUrl call, which is how the nearby searches send their query.
 * Tests that need a saved location set a system property before the app starts, and the @After
 * method clears it so the other tests run without one.
 */
package com.torrelio.asfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.torrelio.asfp.host.Device;

/** Feedback, the settings screen and the roadside services. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsServiceJobsTest.PostedWebView.class)
public class SettingsServiceJobsTest {

	/** Records what the app POSTs in a WebView (Robolectric's WebView fetches nothing). */
	@Implements(WebView.class)
	public static class PostedWebView extends ShadowWebView {
		/**
		 * Null until the app posts; each post overwrites it, so only the latest is kept.
		 */
		String posted;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			// Joins the URL and the UTF-8 body with "?", like a GET URL, so one pattern can check
			// both together.
			posted = url + "?" + new String(postData, StandardCharsets.UTF_8);
		}
	}

	@Rule
	public AppRule app = new AppRule();

	@After
	public void noLocation() {
		// Runs after every test, so a location set by one test never reaches the next.
		System.clearProperty("asfp.location");
	}

	private static String loaded(Device d, String id) {
		return shadowOf((WebView) d.find(id)).getLastLoadedUrl();
	}

	@Test
	public void feedbackFromSettingsIsSentWithTheCertifiedNameAndPhone() {
		Device d = app.startAtMain();
		app.login("13800000001", "123456");
		d.tap("tabbar_my");
		d.tap("my_setting");
		d.tap("feedback");
		d.type("idea", "唐山路南区加油站信息有误");
		d.tap("feedback_save");
		assertEquals(SettingActivity.class, d.current().getClass());
		assertTrue(d.toasts().contains("提交成功"));
		// Reads the backend's stored feedback rows through its rows method by reflection; the last
		// row is the one this test sent.
		@SuppressWarnings("unchecked")
		List<JsonObject> sent = (List<JsonObject>) ReflectionHelpers.callInstanceMethod(AppRule.backend(), "rows",
				ClassParameter.from(String.class, "feedbacks"));
		JsonObject last = sent.get(sent.size() - 1);
		assertEquals("唐山路南区加油站信息有误", last.get("opinion").getAsString());
		// The name is the certified real name held on the account, not anything typed into the
		// form.
		assertEquals("张三", last.get("userRealName").getAsString());
		assertEquals("13800000001", last.get("userMobile").getAsString());
	}

	@Test
	public void feedbackRefusesEmptyTextAndKeeps200Characters() {
		Device d = app.start();
		d.open(new Intent(d.current(), FeedBackActivity.class));
		// Reading the toasts here empties them, so the exact check below sees only the empty-text
		// message.
		d.toasts();
		d.tap("feedback_save");
		assertEquals(FeedBackActivity.class, d.current().getClass());
		assertEquals("[请输入您的建议]", d.toasts().toString());
		// Types 250 characters, but the field keeps 200 and its counter reads 200/200.
		d.type("idea", new String(new char[250]).replace('\0', '路'));
		assertEquals(200, ((android.widget.TextView) d.find("idea")).length());
		assertTrue(d.describe().contains("maxinputnum: 200/200"));
	}

	@Test
	public void settingsShowsTheVersionAndOpensItsEntries() {
		Device d = app.startAtMain();
		app.login("13800000001", "123456");
		d.tap("tabbar_my");
		d.tap("my_setting");
		String screen = d.describe();
		assertTrue(screen.contains("version_number: 1.0"));
		assertTrue(screen.contains("btn_loginout: 退出登录"));
		// The version check finds nothing newer and only shows a toast.
		d.tap("sett_checkversion");
		assertEquals("[当前已是最新版本]", d.toasts().toString());
		d.tap("Aboutus");
		assertTrue(d.describe().contains("web_name: 关于我们"));
		assertEquals("http://company-site.example/page/pisp/reception/support/about_us.jsp?flag=app", loaded(d, "rule_web"));
		d.tap("rule_back");
		d.tap("disclaimer");
		assertTrue(d.describe().contains("web_name: 免责声明"));
		assertEquals("http://company-site.example/page/pisp/reception/support/mzsm.jsp?flag=app", loaded(d, "rule_web"));
		d.tap("rule_back");
		d.tap("feedback");
		assertEquals(FeedBackActivity.class, d.current().getClass());
		d.tap("feedback_back");
		d.tap("sett_changepwd");
		assertEquals(ChangepwdActivity.class, d.current().getClass());
		d.back();
		d.tap("btn_loginout");
		assertEquals(MainActivity.class, d.current().getClass());
		// The default passed is true, so the assertion holds only if logout stored false under
		// is_login.
		assertFalse(d.current().getSharedPreferences("islogin", Context.MODE_PRIVATE).getBoolean("is_login", true));
	}

	@Test
	public void roadsideServicesOpenCheckedPagesAndNearbyNeedsALocation() {
		Device d = app.startAtMain();
		d.tap("service");
		d.item("service_list", 0);
		assertTrue(d.describe().contains("web_info_title: 违章查询"));
		// The violation search loads its URL with an access token appended.
		assertTrue(loaded(d, "web_info_web").startsWith("http://www.app-server.example:9090/asfp-server/base/service/queryViolation.do?accessToken="));
		d.tap("periodical_back");
		d.item("service_list", 1);
		// The weather URL carries a source, a city code and a word-character token.
		assertTrue(loaded(d, "web_info_web").matches(".*/base/service/weatherInfo\\.do\\?source=02&cityCode=130202&accessToken=\\w+"));
		d.tap("periodical_back");
		// Clears earlier toasts so that the check below sees only the location message.
		d.toasts();
		d.item("service_list", 2);
		assertEquals(ServiceActivity.class, d.current().getClass());
		assertEquals("[亲，抱歉，未能获取到您的位置，请确保打开定位功能，稍后再试!]", d.toasts().toString());
	}

	@Test
	public void nearbySearchesPostTheSavedCoordinates() {
		// Comma-separated values; the nearby searches post the first two as latitude and
		// longitude.
		System.setProperty("asfp.location", "39.61,118.19,河北省,唐山市,路北区,河北省唐山市路北区");
		Device d = app.start();
		d.tap("lead_skip");
		d.tap("service");
		String[] types = { "高速", "加油站", "住宿", "餐饮", "银行", "汽车维修" };
		for (int i = 0; i < types.length; i++) {
			// From the third entry on, the list holds the nearby searches in the order of types.
			d.item("service_list", i + 2);
			assertTrue(d.describe().contains("web_info_title: 附近" + types[i]));
			PostedWebView web = Shadow.extract(d.find("web_info_web"));
			// The post must carry the saved coordinates, the entry's type name and a token.
			assertTrue(web.posted, web.posted.matches("http://api\\.freight\\.example:9090/server/base/service/searchNear\\.do\\?latitude=39\\.61&longitude=118\\.19&typeName="
					+ types[i] + "&accessToken=\\w+"));
			d.tap("periodical_back");
		}
	}

	@Test
	public void aPageThatDoesNotAnswerIsNotLoaded() {
		Device d = app.start();
		Intent intent = new Intent(d.current(), WebInfoActivity.class);
		// An address the backend does not answer. The screen shows its failure toast and loads
		// nothing, so the last loaded URL stays null.
		intent.putExtra("url", "http://www.app-server.example:9090/asfp-server/base/service/noSuchPage.do?accessToken=");
		intent.putExtra("title", "违章查询");
		intent.putExtra("get", "1");
		d.open(intent);
		assertTrue(d.describe().contains("toast: 访问失败"));
		assertNull(loaded(d, "web_info_web"));
	}
}
