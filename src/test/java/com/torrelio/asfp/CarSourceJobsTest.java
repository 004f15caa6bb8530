/*
 * Drives one driver through the whole life of a car source in a single Robolectric test, using the
 * driver, row, city, error-check and share helpers statically imported from CarJobsTest. Each step
 * starts from the screen the previous step left, so a failed assertion stops every later stage.
 * After each save, the shared text read back shows what the post now says. The backend's
 * carSources table is read directly for the stored destination code, which the screen does not
 * show.
 */
package com.torrelio.asfp;

import static com.torrelio.asfp.CarJobsTest.city;
import static com.torrelio.asfp.CarJobsTest.row;
import static com.torrelio.asfp.CarJobsTest.says;
import static com.torrelio.asfp.CarJobsTest.share;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.torrelio.asfp.host.Device;

/** Car sources (sourceType 01). */
@RunWith(RobolectricTestRunner.class)
public class CarSourceJobsTest {

	@Rule
	public AppRule app = new AppRule();

	@Test
	public void carSourceNeedsACarThenIsPublishedSharedEditedClosedRepublishedAndDeleted() throws Exception {
		// The null second argument gives a driver without a car, which the prompt asserted next
		// confirms.
		Device d = CarJobsTest.driver(app, null);
		d.tap("options");
		assertTrue(d.describe().contains("亲,抱歉, / 请先添加车辆,再发布车源"));
		d.tap("dialog_confirm");
		d.type("addcar_number", "D11111");
		d.tap("addcar_type");
		row(d, 1);
		d.tap("addcar_length");
		row(d, 2);
		d.type("addcar_weight", "10");
		d.tap("addcar_save");
		assertEquals(OptionsActivity.class, d.current().getClass());
		assertTrue(d.describe().contains("亲,您还未发布车源"));
		d.tap("dialog_confirm");
		// A ten-digit phone is refused before the empty destination is reported, so the error
		// order below pins the order of the publish checks.
		d.type("options_phone", "1381234567");
		says(d, "backcar_button1", "联系电话输入错误");
		d.type("options_phone", "13812345678");
		says(d, "backcar_button1", "目的地不能为空");
		city(d, "backcar_end", 2, 1, 1);
		says(d, "backcar_button1", "车牌号不能为空");
		d.tap("backcar_no");
		d.tap("backcar_mainrel");
		d.tap("backcar_Phrase");
		row(d, 2);
		d.tap("backcar_button1");
		String list = d.describe();
		assertEquals(OptionsActivity.class, d.current().getClass());
		assertTrue(list, list.contains("backcar_number: 京D11111") && list.contains("back_lin2: 已发布")
				&& list.contains("departure_place: 河北-唐山-路南-->山东-青岛-市南"));
		// Without a remark, the shared text is composed from the route, the car and the contact.
		assertEquals("河北-唐山-路南-->山东-青岛-市南，有6.8米的平板，求货，可拼车。 联系人：王师傅 13812345678。", share(d));
		d.tap("backcar_update");
		d.type("options_phone", "138");
		says(d, "backcar_button1", "联系电话输入错误");
		d.type("options_phone", "13812345678");
		d.type("addbackcar_mark", "整车，急");
		d.tap("backcar_button1");
		// Once a remark is saved it replaces the composed route-and-car text in the share, leaving
		// only the remark and the contact.
		assertEquals("整车，急 联系人：王师傅 13812345678。", share(d));
		d.tap("backcar_update");
		d.tap("backcar_button2");
		assertTrue(d.describe().contains("back_lin2: 已关闭"));
		// republishing keeps the post's text and takes the contact as given
		d.tap("backcar_update");
		d.type("option_persion", "李师傅");
		d.tap("backcar_button3");
		assertTrue(d.describe().contains("back_lin2: 已发布"));
		assertEquals("整车，急 联系人：李师傅 13812345678。", share(d));
		// a new destination district goes with the republished post
		d.tap("backcar_update");
		d.tap("backcar_button2");
		d.tap("backcar_update");
		city(d, "backcar_end", 2);
		d.tap("backcar_button3");
		// The district code is not on screen, so the check reads the backend's carSources table as
		// text through GoodsJobsTest.table.
		assertTrue(GoodsJobsTest.table("carSources").contains("\"toTCode\":\"370203\""));
		d.tap("backcar_update");
		// Deleting needs the confirm tap; afterwards the screen falls back to the empty-state
		// prompt seen right after the car was added.
		d.tap("options_delete");
		d.tap("dialog_confirm");
		list = d.describe();
		assertTrue(list, list.contains("toast: 删除成功") && list.contains("亲,您还未发布车源"));
	}
}
