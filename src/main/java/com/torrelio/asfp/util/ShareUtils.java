package com.torrelio.asfp.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Sends a text through Android's share intents to SMS, QQ, WeChat friends or WeChat Moments.
 * When the target app is missing, the system chooser is offered instead.
 */
public class ShareUtils {
	private Activity activity;

	private ShareUtils(Activity activity) {
		this.activity = activity;
	}

	public static ShareUtils instance(Activity activity) {
		return new ShareUtils(activity);
	}

	public void shareSMS(String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", text);
		start(intent);
	}

	public void shareQQ(String text) {
		Intent intent = send(text, false);
		intent.setPackage("com.tencent.mobileqq");
		start(intent);
	}

	public void shareWechat(String text, boolean isApp) {
		Intent intent = send(text, isApp);
		intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		start(intent);
	}

	public void shareCircle(String text, boolean isApp) {
		Intent intent = send(text, isApp);
		intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
		start(intent);
	}

	// isApp: true when the text recommends the app itself; the app's name then goes along as the subject.
	private Intent send(String text, boolean isApp) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (isApp) {
			intent.putExtra(Intent.EXTRA_SUBJECT, activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
		}
		return intent;
	}

	private void start(Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setComponent(null);
			intent.setPackage(null);
			activity.startActivity(Intent.createChooser(intent, null));
		}
	}
}
