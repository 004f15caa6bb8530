/*
 * Keeps one shared Toast, created on the first makeText call; later calls only change its text and
 * duration, so the first call's context is kept, then show displays it.
 */
package com.torrelio.asfp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

@SuppressLint("ShowToast")
public class ToastManager {

	private static Toast toast;
	private static ToastManager manager;
	
	private ToastManager(){}
	
	public static ToastManager makeText(Context context, String text, int duration){
		if(toast == null){
			toast = Toast.makeText(context, text, duration);
			manager = new ToastManager();
		}
		toast.setText(text);
		toast.setDuration(duration);
		return manager;
	}
	
	public void show(){
		toast.show();
	}
}
