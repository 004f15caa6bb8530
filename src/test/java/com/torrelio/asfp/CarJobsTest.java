package com.torrelio.asfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.NumberPicker;

import com.torrelio.asfp.host.Device;

/** My cars, return trips, choosing the car for a post, often-run cities. */
@RunWith(RobolectricTestRunner.class)
public class CarJobsTest {

	@Rule
	public AppRule app = new AppRule();

	/** A fresh certified driver (with that car, if any) logged in with the profile filled in, at the main screen. */
	static Device driver(AppRule app, String carNo) {
		String phone = AppRule.newUser();
		// Certified, so login skips certification. The profile form still comes first.
		AppRule.backend().certify(phone);
		if (carNo != null) {
			AppRule.backend().addCar(phone, carNo, "03", "9.6", "15");
		}
		Device d = app.startAtMain();
		app.login(phone, "123456");
		d.type("edi_person_name", "王师傅");
		d.tap("btn_infosure");
		if (carNo == null) {
			// With no car, the app offers to add a car after the profile.
			d.tap("addcar_back"); // the app offers to add a car after the profile
		}
		return d;
	}

	/** Taps the button and expects that one message. */
	static void says(Device d, String button, String message) {
		d.tap(button);
		// Exactly that one toast. Any extra or different message fails.
		assertEquals(Arrays.asList(message), d.toasts());
	}

	/** Row n of the list in the topmost popup (these lists have no id). */
	static void row(Device d, int n) {
		List<View> w = d.windows();
		// Clicks through the adapter with no view, the same as a tap on row n.
		find(w.get(w.size() - 1), AdapterView.class).performItemClick(null, n, 0);
		d.pump();
	}

	@SuppressWarnings("unchecked")
	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return (T) v;
		}
		// Depth-first search that returns the first match, or null when there is none.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** Opens the city popup and picks province, city and district there. */
	static void city(Device d, String field, int... picks) {
		d.tap(field);
		for (int n : picks) {
			d.item("city_gridView", n);
		}
	}

	/** The date popup: sets the day that many days from today and confirms. */
	static void date(Device d, int days) {
		d.tap("backcar_rq");
		List<View> w = d.windows();
		// In the popup, child 0 is the confirm button and child 1 holds the year, month and day
		// pickers.
		ViewGroup content = (ViewGroup) find(w.get(w.size() - 1), Button.class).getParent();
		ViewGroup pickers = (ViewGroup) content.getChildAt(1);
		Calendar c = Calendar.getInstance();
		// Calendar months count from 0, so the month picker gets MONTH + 1. A negative days value
		// gives a past date.
		c.add(Calendar.DAY_OF_MONTH, days);
		((NumberPicker) pickers.getChildAt(0)).setValue(c.get(Calendar.YEAR));
		((NumberPicker) pickers.getChildAt(1)).setValue(c.get(Calendar.MONTH) + 1);
		((NumberPicker) pickers.getChildAt(2)).setValue(c.get(Calendar.DAY_OF_MONTH));
		content.getChildAt(0).performClick();
		d.pump();
	}

	/** Shares the (only) post of the list to WeChat; the text handed to the other app, without the site's tag. */
	static String share(Device d) {
		d.tap("backcar_share");
		d.tap("share_wechat");
		Intent i = d.outside.get(d.outside.size() - 1);
		// A chooser wraps the real share intent.
		if (Intent.ACTION_CHOOSER.equals(i.getAction())) {
			i = i.getParcelableExtra(Intent.EXTRA_INTENT);
		}
		String text = i.getStringExtra(Intent.EXTRA_TEXT);
		// Cuts at the first 【, and throws if the text has none.
		return text.substring(0, text.indexOf('【'));
	}

	@Test
	public void myCarsAskToAddOneThenShowTheAddedAndEditedCar() throws Exception {
		Device d = driver(app, null);
		d.tap("mycar");
		assertTrue(d.describe().contains("亲,您还未添加车辆, / 是否添加车辆？"));
		d.tap("dialog_confirm");
		d.tap("addcar_prefix");
		row(d, 1);
		d.type("addcar_number", "C54321");
		d.tap("addcar_type");
		row(d, 3);
		d.tap("addcar_length");
		row(d, 4);
		d.type("addcar_weight", "15");
		d.tap("addcar_img");
		d.tap("btn_take_photo");
		Uri out = d.outside.get(d.outside.size() - 1).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream s = new FileOutputStream(new File(out.getPath()));
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, s);
		s.close();
		d.result(2, Activity.RESULT_OK, null);
		d.tap("addcar_save");
		String list = d.describe();
		assertEquals(ShowCarActivity.class, d.current().getClass());
		assertTrue(list, list.contains("car_number: 津C54321\ncar_type: 厢式\ncar_height: 9.6米\ncar_weight: 15吨"));
		// A car without a photo has a tag starting with 无图.
		assertFalse(String.valueOf(d.find("car_image").getTag()).startsWith("无图")); // the uploaded photo
		d.tap("car_update");
		d.type("addcar_weight", "18");
		d.tap("addcar_save");
		assertTrue(d.describe().contains("car_weight: 18吨"));
	}

	@Test
	public void returnTripIsPublishedSharedEditedClosedRepublishedAndDeleted() throws Exception {
		Device d = driver(app, "冀B12345");
		d.tap("backhaul");
		assertTrue(d.describe().contains("亲,您还未发布回程车"));
		d.tap("dialog_confirm");
		// each check in turn, until the form is right
		says(d, "backcar_button1", "目的地不能为空");
		city(d, "backcar_end", 2, 1, 1);
		says(d, "backcar_button1", "回程日期不能为空");
		// Yesterday passes the empty check. It fails the later time check, which runs only once a
		// car is chosen.
		date(d, -1);
		says(d, "backcar_button1", "车牌号不能为空");
		d.tap("backcar_no");
		d.tap("backcar_mainrel");
		says(d, "backcar_button1", "回程时间应在当前时间之后");
		date(d, 0);
		d.type("option_persion", "");
		says(d, "backcar_button1", "联系人不能为空");
		d.type("option_persion", "王师傅");
		d.type("options_phone", "");
		says(d, "backcar_button1", "联系电话不能为空");
		d.type("options_phone", "1381234567");
		says(d, "backcar_button1", "联系电话输入错误");
		d.type("options_phone", "13812345678");
		d.tap("backcar_Phrase");
		row(d, 2);
		d.tap("backcar_button1");
		String list = d.describe();
		assertEquals(BackhaulActivity.class, d.current().getClass());
		assertTrue(list, list.contains("backcar_number: 冀B12345") && list.contains("back_lin2: 已发布")
				&& list.contains("departure_place: 河北-唐山-路南-->山东-青岛-市南"));
		assertEquals("河北-唐山-路南-->山东-青岛-市南，有9.6米的厢式，回程，求货，可拼车。 联系人：王师傅 13812345678。", share(d));
		// the only car has its post now: the car chooser says there is none to choose
		d.tap("backhaul_add");
		d.tap("backcar_no");
		assertTrue(d.describe().contains("亲，抱歉， / 您没有可供发布的车辆"));
		d.tap("dialog_confirm");
		d.back();
		d.tap("backcar_update");
		date(d, -1);
		says(d, "backcar_button1", "回程时间应在当前时间之后");
		date(d, 0);
		d.type("addbackcar_mark", "新的说明");
		d.tap("backcar_button1");
		assertEquals("新的说明 联系人：王师傅 13812345678。", share(d));
		d.tap("backcar_update");
		d.tap("backcar_button2");
		assertTrue(d.describe().contains("back_lin2: 已关闭"));
		d.tap("backcar_update");
		city(d, "backcar_end", 3);
		d.tap("backcar_button3");
		assertTrue(d.describe().contains("back_lin2: 已发布"));
		// Republishing with a new end district sends that district's code to the backend.
		assertTrue(GoodsJobsTest.table("carSources").contains("\"toTCode\":\"370211\""));
		d.tap("backcar_update");
		// Keeps the trip so a form can be reopened on it after deletion.
		java.io.Serializable gone = org.robolectric.util.ReflectionHelpers.getField(d.current(), "publish");
		d.tap("options_delete");
		d.tap("dialog_confirm");
		list = d.describe();
		assertTrue(list, list.contains("toast: 删除成功") && list.contains("亲,您还未发布回程车"));
		// a form left open on the deleted trip says its delete failed and closes the loading dialog
		d.open(new Intent(d.current(), UpdateBackCarActivity.class).putExtra("publish_again", gone));
		d.tap("options_delete");
		d.tap("dialog_confirm");
		assertTrue(d.toasts().contains("删除失败"));
		assertEquals(1, d.windows().size());
		// a form for a new return trip has nothing to delete
		d.open(new Intent(d.current(), UpdateBackCarActivity.class));
		d.tap("options_delete");
		assertTrue(d.toasts().contains("该信息还未发布"));
	}

	@Test
	public void oftenRunCitiesTakeSixDistinctOnesAndDeleteOnATap() {
		Device d = driver(app, null);
		d.tap("run_city");
		// 河北: 石家庄 长安, 桥西, 新华; 唐山 路南, 路北; again 长安; 保定 竞秀
		int[][] picks = { { 1, 1 }, { 1, 2 }, { 1, 3 }, { 2, 1 }, { 2, 2 }, { 1, 1 }, { 3, 1 } };
		for (int[] p : picks) {
			// The last cell is always the add button.
			d.item("gridView2", ((AdapterView<?>) d.find("gridView2")).getCount() - 1);
			d.item("city_gridView", 1);
			d.item("city_gridView", p[0]);
			d.item("city_gridView", p[1]);
			// The sixth pick repeats the first and is refused, so six distinct cities remain.
			if (p == picks[5]) {
				assertEquals(Arrays.asList("该城市已存在"), d.toasts());
			}
		}
		String grid = d.describe();
		assertTrue(grid, grid.endsWith("add_number: 长安\nadd_number: 桥西\nadd_number: 新华\nadd_number: 路南\nadd_number: 路北\n"
				+ "add_number: 竞秀\nadd_number2: 添加\n"));
		// With six cities held, cell 6 is the add button, and tapping it is refused.
		d.item("gridView2", 6);
		assertEquals(Arrays.asList("最多六条"), d.toasts());
		// Tapping a city removes it at once, and the others move up.
		d.item("gridView2", 0);
		grid = d.describe();
		assertTrue(grid, grid.endsWith("add_number: 桥西\nadd_number: 新华\nadd_number: 路南\nadd_number: 路北\nadd_number: 竞秀\nadd_number2: 添加\n"));
	}
}
