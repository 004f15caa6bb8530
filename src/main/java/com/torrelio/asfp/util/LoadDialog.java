package com.torrelio.asfp.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Dialog whose content is a layout resource or a ready view.
 */
public class LoadDialog extends Dialog {

	public LoadDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setView(int layoutResID) {
		setContentView(layoutResID);
	}

	public void setView(View view) {
		setContentView(view);
	}
}
