/*
 * Robolectric tests that call DownData's GET and POST against the backend set up by AppRule and
 * against a port where nothing listens. A listener copies each callback's flag and text into a
 * two-slot array. await() then idles the main looper and sleeps until the flag slot is filled, so
 * the request thread can deliver its result to the main thread.
 */
package com.torrelio.asfp.util.down;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

import com.google.gson.Gson;
import com.torrelio.asfp.AppRule;
import com.torrelio.asfp.util.MD5;
import com.torrelio.asfp.vo.AppVersionVo;
import com.torrelio.asfp.vo.LoginVO;

@RunWith(RobolectricTestRunner.class)
public class DownDataTest {

	@Rule
	public AppRule app = new AppRule();

	/**
	 * Slot 0 holds the flag as "true" or "false", and slot 1 holds the returned text; slot 0 stays
	 * null until a callback arrives.
	 */
	private final String[] reply = new String[2];

	private DownData.onDownListener listener() {
		return new DownData.onDownListener() {
			@Override
			public void getValue(boolean flag, String values) {
				reply[0] = String.valueOf(flag);
				reply[1] = values;
			}
		};
	}

	/**
	 * The loop waits at most 500 rounds of 10 ms looper time plus 10 ms real sleep, about 5 s of
	 * wall time, and stops as soon as a callback has set slot 0.
	 */
	private void await() {
		for (int i = 0; i < 500 && reply[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Test
	public void getReachesTheBackendWithAToken() {
		// The URL ends with an empty accessToken, yet a successful version reply is expected, so
		// DownData must obtain and supply a token itself.
		DownData.instance().downDataGet("http://freight.example:9090/app-server/base/server/getAppVersion.do?appCode=ASFP&appSystem=ANDROID&accessToken=", listener());
		await();
		assertEquals("true", reply[0]);
		assertEquals("1.0", new Gson().fromJson(reply[1], AppVersionVo.class).getAppInfo().getAppVersion());
	}

	@Test
	public void postReachesTheBackendWithAToken() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginArea", "110101");
		map.put("accountName", "13800000001");
		map.put("password", MD5.GetMD5Code("123456"));
		map.put("accountType", "1");
		map.put("loginMethod", "02");
		DownData.instance().downDataPost("http://api.freight.example:9090/asfp-server/base/login.do", map, listener());
		await();
		LoginVO vo = new Gson().fromJson(reply[1], LoginVO.class);
		assertEquals(0, vo.getCode());
		assertEquals("13800000001", vo.getUserInfo().getMobilePhone());
	}

	@Test
	public void aHostNobodyAnswersGivesTheFailureText() {
		DownData.instance().downDataGet("http://127.0.0.1:9/x.do?accessToken=", listener());
		await();
		assertEquals("false", reply[0]);
		assertEquals("数据获取失败，请稍后重试", reply[1]);
		// Slot 0 is reset, or await would return at once with the first call's result.
		reply[0] = null;
		DownData.instance().httpNativeToGet("http://127.0.0.1:9/x.do?accessToken=", listener());
		await();
		assertEquals("false", reply[0]);
	}
}
