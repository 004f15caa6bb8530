// Stand-in for Getui's push SDK (com.igexin.sdk), which no registry serves; no push service is
// contacted. The client id is made once per install (a random UUID without dashes), kept in the
// app's SharedPreferences "getui" under "clientid", and returned by getClientid.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		getClientid(context);
	}

	public String getClientid(Context context) {
		SharedPreferences share = context.getSharedPreferences("getui", Context.MODE_PRIVATE);
		String cid = share.getString("clientid", null);
		if (cid == null) {
			cid = UUID.randomUUID().toString().replace("-", "");
			share.edit().putString("clientid", cid).commit();
		}
		return cid;
	}

	/**
	 * Sends nothing and always returns true, unlike Getui.
	 */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return true;
	}
}
