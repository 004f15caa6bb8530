/*
 * Walks the app on Robolectric through AppRule and a Device, which taps, types and reads views by
 * their id names. The app runs against a backend whose users, cars, codes and files the tests
 * seed, and sometimes read through reflection. Each test starts the app anew, usually already at
 * the main screen. After every step it asserts on the first toast, the foreground activity, view
 * text, drawable resource ids or saved preferences. The photo helpers act as the camera or the
 * gallery: they write a small JPEG where the app will look for it and hand back an activity
 * result. Most users get a fresh number from AppRule.newPhone, while 13800000001 is expected to
 * exist and be certified already.
 */
package com.torrelio.asfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.torrelio.asfp.host.Device;
import com.torrelio.asfp.util.MD5;

/** Register, log in (password, SMS code), passwords, log out, the My tab, certification and profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * AppRule.before starts the backend once per JVM, so every test here talks to the same backend
	 * and relies on fresh phone numbers to keep its users apart.
	 */
	@Rule
	public AppRule app = new AppRule();

	/**
	 * This is the same application context the app writes its SharedPreferences into, so tests can
	 * read "islogin" and "userinfo" directly.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** A new certified user with no profile form pending, who lands on the main screen after a login. */
	private static JsonObject readyUser() {
		String phone = AppRule.newPhone();
		// The backend stores the MD5 hash while the tests type the plain "123456". The record
		// returned is the backend's own, so properties added to it later reach what the app is
		// sent.
		JsonObject u = AppRule.backend().addUser(phone, MD5.GetMD5Code("123456"));
		u.addProperty("isJumpPage", "0");
		AppRule.backend().certify(phone);
		return u;
	}

	private static String text(Device d, String id) {
		// Casts to TextView, so the id must name a TextView or a subclass such as EditText or
		// Button; any other view throws ClassCastException.
		return ((TextView) d.find(id)).getText().toString();
	}

	private static String toast(Device d) {
		// Only the first toast in the list is compared, and null stands for no toast at all.
		List<String> t = d.toasts();
		return t.isEmpty() ? null : t.get(0);
	}

	private boolean loggedIn() {
		// Returns false when the key was never written, so a fresh install reads as logged out.
		return ctx.getSharedPreferences("islogin", Context.MODE_PRIVATE).getBoolean("is_login", false);
	}

	private static Class<?> at(Device d) {
		return d.current().getClass();
	}

	private static int image(Device d, String id) {
		// Robolectric's shadow records the resource id a drawable was loaded from, so a drawable
		// decoded from downloaded bytes is told apart from R.drawable.photo.
		return shadowOf(((ImageView) d.find(id)).getDrawable()).getCreatedFromResId();
	}

	private static File jpeg(File f) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		// Writes a real 40x30 JPEG at quality 90, so code that decodes or uploads the file gets
		// valid image data rather than an empty file.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/** The camera app writes its picture where the request asked and returns OK. */
	private static void takePhoto(Device d, String button, int requestCode) throws Exception {
		d.tap(button);
		d.tap("btn_take_photo");
		// The newest outside intent is the one the photo button just sent out of the app.
		Intent camera = d.outside.get(d.outside.size() - 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes the picture to the path of the EXTRA_OUTPUT Uri the app put in its request, as a
		// camera app would.
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// No result data is needed because the image is already at the requested path. The
		// requestCode must match the one the screen asked with, for example 2 for approve_camera.
		d.result(requestCode, Activity.RESULT_OK, null);
	}

	/** The gallery returns a picture whose media row names a file on the device. */
	private void pickPhoto(Device d, String button, int requestCode) throws Exception {
		final File f = jpeg(new File(ctx.getCacheDir(), "gallery.jpg"));
		Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
		// Every column index is 0, moveToFirst succeeds and every string is the JPEG's path, so
		// whichever column the app queries for the picked Uri, it resolves to that file.
		shadowOf(ctx.getContentResolver()).setCursor(picked, new BaseCursor() {
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			public boolean moveToFirst() {
				return true;
			}

			public String getString(int column) {
				return f.getPath();
			}
		});
		d.tap(button);
		d.tap("btn_pick_photo");
		assertEquals(Intent.ACTION_GET_CONTENT, d.outside.get(d.outside.size() - 1).getAction());
		// The picked Uri comes back as the result data; it must equal the Uri the cursor was
		// registered for.
		d.result(requestCode, Activity.RESULT_OK, new Intent().setData(picked));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void registerLogsInSendsThePushIdAndGoesOnToCertification() {
		String phone = AppRule.newPhone();
		Device d = app.startAtMain();
		// The waybill tab requires a login, so it opens LoginActivity, and the register link is
		// taken from there.
		d.tap("tabbar_waybi");
		d.tap("login_toResgiter");
		d.type("resgiter_number", phone);
		// Asks for a code first, so the backend has one for lastCode to return.
		d.tap("resgiter_btn_ver");
		d.type("resgiter_pwd", "abcdef");
		d.type("resgiter_ver", AppRule.backend().lastCode(phone));
		// An 11-digit number passes the invite code check, and the final assertion checks that it
		// was stored as recommendCode.
		d.type("resgiter_Invitecode", "13800000001");
		d.tap("resgiter_cb_read");
		d.tap("resgiter_btn");
		assertEquals("注册,登陆成功", toast(d));
		assertEquals(ApproveActivity.class, at(d));
		// After registration the certification screen hides its back button, and the next step
		// shows that a back press keeps the screen open as well.
		assertFalse(d.current().findViewById(R.id.approve_back).isShown());
		d.back();
		assertEquals(ApproveActivity.class, at(d));
		assertTrue(loggedIn());
		assertEquals(phone, ctx.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("accountName", ""));
		JsonObject user = null;
		// Reads the backend's private "db" map through reflection; if the number appeared twice,
		// the loop would keep the last matching user.
		for (JsonObject u : ((Map<String, List<JsonObject>>) ReflectionHelpers.getField(AppRule.backend(), "db")).get("users")) {
			if (phone.equals(u.get("accountName").getAsString())) {
				user = u;
			}
		}
		// The push client id the app holds must be the value registration sent as cId.
		assertEquals(PushManager.getInstance().getClientid(ctx), user.get("cId").getAsString());
		assertEquals("13800000001", user.get("recommendCode").getAsString());
	}

	@Test
	public void registerChecksEachInputInTurn() {
		Device d = app.startAtMain();
		d.tap("tabbar_waybi");
		d.tap("login_resgiter");
		// Each submit stops at the first failing check, so the steps fill the fields in the order
		// the checks run. The order is: phone present, phone 11 digits, password length, code
		// present, invite code format, agreement ticked, and then the server's reply.
		d.tap("resgiter_btn_ver");
		assertEquals("请输入手机号", toast(d));
		d.type("resgiter_number", "1380000");
		d.tap("resgiter_btn");
		assertEquals("手机号输入有误", toast(d));
		d.type("resgiter_number", "13800000001");
		// Four characters is too short for the password, while six passes.
		d.type("resgiter_pwd", "abcd");
		d.tap("resgiter_btn");
		assertEquals("密码输入有误", toast(d));
		d.type("resgiter_pwd", "abcdef");
		d.tap("resgiter_btn");
		assertEquals("验证码不能为空", toast(d));
		d.type("resgiter_ver", "123456");
		// "138" fails the invite code check, while an empty invite code passes.
		d.type("resgiter_Invitecode", "138");
		d.tap("resgiter_btn");
		assertEquals("推荐码格式错误", toast(d));
		d.type("resgiter_Invitecode", "");
		d.tap("resgiter_btn");
		assertEquals("您还未同意服务协议", toast(d));
		d.tap("resgiter_cb_read");
		d.tap("resgiter_btn");
		// 13800000001 is already registered, so the server's refusal appears as a dialog rather
		// than a toast.
		assertEquals("该手机号已注册，请直接登录", text(d, "dialog_message"));
		d.back();
		// Clearing the "address" preferences removes the saved location, so the same form now
		// fails on location.
		ctx.getSharedPreferences("address", Context.MODE_PRIVATE).edit().clear().commit();
		d.tap("resgiter_btn");
		assertEquals("定位信息有误", toast(d));
		// Only one window is left: back closed the dialog, and the location failure opened none.
		assertEquals(1, d.windows().size());
	}

	@Test
	public void passwordLoginComesBackToTheGatedActionAndKeepsOrClearsThePassword() {
		String phone = readyUser().get("accountName").getAsString();
		Device d = app.startAtMain();
		d.tap("tabbar_find");
		// A goods item is gated: when logged out, tapping it opens LoginActivity, and after login
		// the same tap opens the detail screen.
		d.item("goods_list", 0);
		assertEquals(LoginActivity.class, at(d));
		// The login checks run in this order: empty fields, phone format, password length 5 to 25,
		// then the server's credential check; each step fixes one of them.
		d.tap("login_btn");
		assertEquals("手机号、密码不能为空", toast(d));
		d.type("login_number", "1380000");
		d.type("login_pwd", "123456");
		d.tap("login_btn");
		assertEquals("手机号输入错误", toast(d));
		d.type("login_number", phone);
		d.type("login_pwd", "1234");
		d.tap("login_btn");
		assertEquals("密码长度为5-25位", toast(d));
		d.type("login_pwd", "654321");
		d.tap("login_btn");
		assertEquals("用户名或密码错误", toast(d));
		d.type("login_pwd", "123456");
		// Ticking remember password makes the form refill both fields after logout, and unticking
		// it later leaves them empty.
		d.tap("login_rember_pwd");
		d.tap("login_btn");
		assertEquals(MainActivity.class, at(d));
		// Only the remember-password box keeps the password; the login itself stores none.
		assertFalse(ctx.getSharedPreferences("userinfo", Context.MODE_PRIVATE).contains("pwd"));
		d.item("goods_list", 0);
		assertTrue(at(d).getSimpleName().startsWith("DetailGoods"));
		d.back();
		d.tap("tabbar_my");
		d.tap("my_setting");
		d.tap("btn_loginout");
		// When logged out, user_info leads to LoginActivity, whose fields show whatever was
		// remembered.
		d.tap("user_info");
		assertEquals(phone, text(d, "login_number"));
		assertEquals("123456", text(d, "login_pwd"));
		d.tap("login_rember_pwd");
		d.tap("login_btn");
		d.tap("my_setting");
		d.tap("btn_loginout");
		d.tap("user_info");
		assertEquals("", text(d, "login_number"));
		assertEquals("", text(d, "login_pwd"));
	}

	@Test
	public void smsCodeLoginAlsoComesBackToTheGatedAction() {
		String phone = readyUser().get("accountName").getAsString();
		AppRule.backend().addCar(phone, "冀B12345", "03", "03", "10");
		Device d = app.startAtMain();
		d.tap("tabbar_find");
		d.item("goods_list", 0);
		d.tap("Nopwd_login");
		d.type("login_number", phone);
		d.tap("resgiter_btn_ver");
		// Any code other than the last one sent is wrong: "000000" is used, unless that happens to
		// be the real code, in which case "111111" is used.
		d.type("resgiter_ver", "000000".equals(AppRule.backend().lastCode(phone)) ? "111111" : "000000");
		d.tap("login_btn");
		assertEquals("验证码错误或已失效", toast(d));
		d.type("resgiter_ver", AppRule.backend().lastCode(phone));
		d.tap("login_btn");
		assertEquals(MainActivity.class, at(d));
		assertTrue(loggedIn());
		d.item("goods_list", 0);
		assertTrue(at(d).getSimpleName().startsWith("DetailGoods"));
	}

	@Test
	public void aTouchBesideTheFieldsWithNoneFocusedIsTaken() {
		Device d = app.start();
		for (Class<?> screen : new Class<?>[] { ResgiterActivity.class, ForgetpwdActivity.class, ChangepwdActivity.class,
				DeliveryInforActivity.class, FeedBackActivity.class, FillInforActivity.class, ComplainActivity.class }) {
			d.open(new Intent(ctx, screen));
			// Each screen opens with nothing focused, which is the case where a touch outside the
			// fields has no view to clear.
			assertNull(d.current().getCurrentFocus());
			// No assertion follows, so the check is only that an ACTION_DOWN at (5, 5) is handled
			// without throwing.
			d.current().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		}
	}

	@Test
	public void changedThenForgottenPasswordsReplaceTheOldOne() {
		String phone = readyUser().get("accountName").getAsString();
		Device d = app.startAtMain();
		app.login(phone, "123456");
		d.tap("tabbar_my");
		d.tap("my_setting");
		d.tap("sett_changepwd");
		// The server's old-password check comes last, after the local checks on new password
		// length and on the confirmation matching.
		d.type("edi_old_pwd", "654321");
		d.type("edi_new_pwd", "abcd");
		d.tap("btn_surepwd");
		assertEquals("新密码位数应为5-25位", toast(d));
		d.type("edi_new_pwd", "abcdef");
		d.type("edi_sure_pwd", "abcdeg");
		d.tap("btn_surepwd");
		assertEquals("两次密码输入不一致", toast(d));
		d.type("edi_sure_pwd", "abcdef");
		d.tap("btn_surepwd");
		assertEquals("原密码错误", toast(d));
		d.type("edi_old_pwd", "123456");
		d.tap("btn_surepwd");
		assertEquals("修改密码成功", toast(d));
		// Changing the password logs the user out and shows LoginActivity.
		assertEquals(LoginActivity.class, at(d));
		assertFalse(loggedIn());

		d.tap("login_forget_pwd");
		d.type("forgetpwd_number", AppRule.newPhone());
		// An unregistered number is refused before any code is sent.
		d.tap("getym");
		assertEquals("该手机号未注册", toast(d));
		d.back();
		d.tap("login_forget_pwd");
		d.type("forgetpwd_number", phone);
		d.tap("getym");
		d.type("forgetpwd_ym", AppRule.backend().lastCode(phone));
		d.type("forgetpwd_newpwd", "qwerty");
		d.tap("forgetpwd_save");
		assertEquals("修改成功", toast(d));
		d.type("login_number", phone);
		d.type("login_pwd", "abcdef");
		d.tap("login_btn");
		// The password set by the change no longer works; only the one set through forgot password
		// does.
		assertEquals("用户名或密码错误", toast(d));
		d.type("login_pwd", "qwerty");
		d.tap("login_btn");
		// Login returns to SettingActivity, the screen beneath the login after the password
		// change.
		assertEquals(SettingActivity.class, at(d));
		assertTrue(loggedIn());
	}

	@Test
	public void logoutFromSettingsBlanksTheMyTab() throws Exception {
		JsonObject u = readyUser();
		u.addProperty("headImage", "h1");
		// The backend's private "files" map, read through reflection, serves stored bytes by key,
		// so putting a JPEG under "h1" gives the head image a real picture.
		Map<String, byte[]> files = ReflectionHelpers.getField(AppRule.backend(), "files");
		files.put("h1", java.nio.file.Files.readAllBytes(jpeg(new File(ctx.getCacheDir(), "h1.jpg")).toPath()));
		Device d = app.startAtMain();
		app.login(u.get("accountName").getAsString(), "123456");
		d.tap("tabbar_my");
		// The head image shown is not the default photo drawable, so it came from the stored file.
		assertTrue(image(d, "headImage") != R.drawable.photo);
		d.tap("my_setting");
		d.tap("btn_loginout");
		assertEquals(MainActivity.class, at(d));
		assertFalse(loggedIn());
		// After logout each My tab field falls back: the name shows the login prompt, the balance
		// and car count are empty, and the badge shows uncertified.
		assertEquals("点击登录", text(d, "my_number1"));
		assertEquals("", text(d, "my_tv_moey"));
		assertEquals("", text(d, "tv_carnum"));
		assertEquals(R.drawable.no_approve, image(d, "my_approve_img"));
		// When logged out, the car entry is gated and opens LoginActivity.
		d.tap("my_car");
		assertEquals(LoginActivity.class, at(d));
		// The next user, with no head image, gets the default one.
		d.type("login_number", readyUser().get("accountName").getAsString());
		d.type("login_pwd", "123456");
		d.tap("login_btn");
		d.back();
		assertEquals(MainActivity.class, at(d));
		assertEquals(R.drawable.photo, image(d, "headImage"));
	}

	@Test
	public void myTabShowsTheServersFiguresAndOpensEachEntry() {
		JsonObject u = readyUser();
		String phone = u.get("accountName").getAsString();
		u.addProperty("nickName", "王师傅");
		u.addProperty("realName", "王五");
		u.addProperty("isAgent", "1");
		AppRule.backend().addCar(phone, "冀B12345", "03", "03", "10");
		Device d = app.startAtMain();
		app.login(phone, "123456");
		d.tap("tabbar_my");
		assertEquals("王师傅", text(d, "my_number"));
		// A zero balance is shown with two decimals and the 元 suffix.
		assertEquals("0.00元", text(d, "my_tv_moey"));
		assertEquals("150", text(d, "score_num"));
		assertEquals("1", text(d, "tv_carnum"));
		assertEquals("0", text(d, "tv_goods_collect"));
		assertEquals(R.drawable.certified, image(d, "my_approve_img"));
		d.tap("user_info");
		assertEquals("王五", text(d, "personal_realname"));
		assertEquals(phone, text(d, "personal_phone"));
		assertEquals("已认证", text(d, "personal_auth"));
		d.back();
		// Pairs each My tab view id with the simple name of the activity its tap should open; the
		// id also serves as the failure message.
		String[][] entries = { { "my_moey", "MoeyActivity" }, { "my_score", "IntegralShopActivity" }, { "my_approve", "ApproveActivity" },
				{ "my_car", "ShowCarActivity" }, { "my_collect", "MyFavoriteActivity" }, { "Recommend_friends", "ShareActivity" },
				{ "my_setting", "SettingActivity" } };
		for (String[] e : entries) {
			d.tap(e[0]);
			assertEquals(e[0], e[1], at(d).getSimpleName());
			// Up to three back presses return to MainActivity, and the loop ends as soon as it
			// gets there, so an entry that opens one screen needs only one press.
			for (int i = 0; i < 3 && at(d) != MainActivity.class; i++) {
				d.back();
			}
		}
	}

	@Test
	public void certificationUploadsBothPhotosThenTheProfileFormLeadsOnByCarCount() throws Exception {
		// This user is created without certify or readyUser, so login leads to the certification
		// screen instead of the main one.
		JsonObject u = AppRule.backend().addUser(AppRule.newPhone(), MD5.GetMD5Code("123456"));
		String phone = u.get("accountName").getAsString();
		AppRule.backend().addCar(phone, "冀B12345", "03", "03", "10");
		Device d = app.startAtMain();
		app.login(phone, "123456");
		assertEquals(ApproveActivity.class, at(d));
		assertEquals("实名认证(未认证)", text(d, "approve_status"));
		d.type("approve_realname", "李四");
		d.type("approve_IDcard", "11010119800101123X");
		// The request codes differ by slot: 2 for the camera on the first photo and 3 for the
		// gallery on the second.
		takePhoto(d, "approve_camera", 2);
		pickPhoto(d, "approve_camera2", 3);
		// Tapping the second photo shows it large, and the check is only that a drawable was
		// loaded.
		d.tap("approve_imgrel2");
		assertNotNull(((ImageView) d.find("shoew_big_img")).getDrawable());
		d.back();
		d.tap("approve_save");
		assertEquals("申请成功", toast(d));
		assertEquals(FillInforActivity.class, at(d));
		// The profile form comes prefilled with the account's phone, so only the name is missing.
		assertEquals(phone, text(d, "edi_person_phone"));
		d.tap("btn_infosure");
		assertEquals("姓名不能为空", toast(d));
		d.type("edi_person_name", "老李");
		d.tap("btn_infosure");
		assertEquals(MainActivity.class, at(d));
		d.tap("tabbar_my");
		assertEquals("老李", text(d, "my_number"));
		assertEquals(R.drawable.certifing, image(d, "my_approve_img"));

		// Sets status "3" with a reason, so reopening certification shows the failed state and
		// gives the reason in a dialog.
		AppRule.backend().setAuthStatus(phone, "3", "照片不清晰");
		d.tap("my_approve");
		assertEquals("实名认证(未通过)", text(d, "approve_status"));
		assertEquals("失败原因：照片不清晰", text(d, "dialog_message"));
	}

	@Test
	public void idNumberTakesAnXOnlyAtTheEndAndSaveChecksEachField() throws Exception {
		Device d = app.startAtMain();
		app.login(AppRule.newUser(), "123456");
		// Input is cut at the first refused character. An X after 14 digits is kept, but nothing
		// after it is. An X after 15 digits is refused along with the rest. A letter stops the
		// entry at "1101011980".
		d.type("approve_IDcard", "12345678901234X567");
		assertEquals("12345678901234X", text(d, "approve_IDcard"));
		d.type("approve_IDcard", "110101198001011X3");
		assertEquals("110101198001011", text(d, "approve_IDcard"));
		d.type("approve_IDcard", "1101011980a1");
		assertEquals("1101011980", text(d, "approve_IDcard"));
		d.tap("approve_save");
		// Save checks these in order, one missing item per step: name, phone present, phone
		// format, ID length, ID card photo, and licence photo.
		assertEquals("请填写姓名", toast(d));
		d.type("approve_realname", "李四");
		// The phone field is emptied so that the empty-phone check can be reached.
		d.type("approve_phone", "");
		d.tap("approve_save");
		assertEquals("请填写手机号码", toast(d));
		d.type("approve_phone", "1380000");
		d.tap("approve_save");
		assertEquals("手机号码输入有误", toast(d));
		d.type("approve_phone", "13800000009");
		// Ten characters fails the ID check, while the full 18-character number passes it.
		d.type("approve_IDcard", "1101011980");
		d.tap("approve_save");
		assertEquals("身份证输入错误", toast(d));
		d.type("approve_IDcard", "11010119800101123X");
		d.tap("approve_save");
		assertEquals("请上传身份证", toast(d));
		takePhoto(d, "approve_camera", 2);
		d.tap("approve_save");
		assertEquals("请上传驾驶证", toast(d));
	}

	@Test
	public void certifiedUserSeesTheFormLocked() {
		Device d = app.startAtMain();
		// This number is expected to be registered and certified on the backend before any test
		// runs.
		app.login("13800000001", "123456");
		d.tap("tabbar_my");
		d.tap("my_approve");
		assertEquals("实名认证(已认证)", text(d, "approve_status"));
		assertFalse(d.find("approve_realname").isEnabled());
		assertFalse(d.find("approve_IDcard").isEnabled());
		assertFalse(d.current().findViewById(R.id.approve_save).isShown());
		// The camera button on a locked form opens nothing, so only the activity window remains.
		d.tap("approve_camera");
		assertEquals(1, d.windows().size());
	}
}
