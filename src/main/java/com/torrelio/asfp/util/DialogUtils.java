/*
 * Wraps one AlertDialog created from the given context at construction and forwards the
 * cancelable, view, show and dismiss calls to it.
 */
package com.torrelio.asfp.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class DialogUtils {
	private AlertDialog dialog;
	private Context context;

	public DialogUtils(Context context) {
		this.context = context;
		if (dialog == null) {
			this.dialog = new AlertDialog.Builder(this.context).create();
		}
	}

	public void setCancelable(boolean flag) {
		this.dialog.setCancelable(flag);
	}

	public void setView(View v) {
		// Zero spacing leaves no padding around the supplied view.
		this.dialog.setView(v, 0, 0, 0, 0);
	}

	public void dismiss() {
		this.dialog.dismiss();
	}

	public void show() {
		this.dialog.show();
	}

}
