/*
 * Shows small popup dialogs over an Activity, dimming the Activity's window to 0.8 alpha and
 * restoring full opacity on dismissal. The general showDialog(Context, DialogViewListener) creates
 * a LoadDialog and asks the listener to build its content view, passing the dialog so that buttons
 * can dismiss it. It then attaches DialogDismissListener for the restore step and shows the
 * dialog; the phone-call and failure-reason dialogs are built on it. The two
 * showDialog(Activity...) overloads inline the same steps for a one-button message dialog. Every
 * path casts the context to an Activity or requires one.
 */
package com.torrelio.asfp.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrelio.asfp.R;

public class DialogHint {
	
	public static void showMobileDialog(final Context context,final String mobile){
		showDialog(context, new DialogViewListener() {
			
			@Override
			public View showView(final LoadDialog dialog) {
				// The dim is applied while the view is being built; only the dismiss listener
				// attached in showDialog resets it.
				WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
				lp.alpha = 0.8f;
				((Activity) context).getWindow().setAttributes(lp);
				View v = LayoutInflater.from(context).inflate(R.layout.dialog_phone_layout, null);
				TextView message = (TextView) v.findViewById(R.id.dialog_message);
				TextView confirm = (TextView) v.findViewById(R.id.dialog_confirm); 
				TextView cancal = (TextView) v.findViewById(R.id.dialog_cancal); 
				message.setText(""+mobile);
				confirm.setText("呼叫");
				cancal.setText("取消");
				confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_CALL dials straight away instead of opening the dialer, which
						// Android permits only when the CALL_PHONE permission is granted.
						Intent callintent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:"+mobile));
						context.startActivity(callintent);
						dialog.dismiss();
					}
				});
				cancal.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				return v;
			}
		});
	}
	
	public static void showAuthmarkDialog(final Context context,final String authmark){
		showDialog(context, new DialogViewListener() {
			
			@Override
			public View showView(final LoadDialog dialog) {
				WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
				lp.alpha = 0.8f;
				((Activity) context).getWindow().setAttributes(lp);
				View v = LayoutInflater.from(context).inflate(R.layout.authmark_dialog, null);
				TextView message = (TextView) v.findViewById(R.id.dialog_message);
				TextView confirm = (TextView) v.findViewById(R.id.dialog_confirm); 
				message.setText("失败原因："+authmark);
				confirm.setText("确定");
				confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				return v;
			}
		});
	}
	
	
	public static LoadDialog showDialog(Context context,DialogViewListener listener){
		LoadDialog dialog = new LoadDialog(context, R.style.dialog);
		// The listener builds the view before the dismiss listener is attached and before show, so
		// its view and button handlers exist when the dialog first appears.
		dialog.setView(listener.showView(dialog));
		dialog.setOnDismissListener(new DialogDismissListener(context));
		dialog.show();
		return dialog;
	}
	
	/**
	 * Puts the host window's alpha back to 1 whenever the dialog closes, whether through a button
	 * or any other dismissal.
	 */
	static class DialogDismissListener implements DialogInterface.OnDismissListener{
		private Context context;

		public DialogDismissListener(Context context) {
			this.context = context;
		}
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
			lp.alpha = 1f;
			((Activity) context).getWindow().setAttributes(lp);
		}
		
	}
	
	/**
	 * Builds a dialog's content view; it receives the dialog itself so click handlers inside the
	 * view can dismiss it.
	 */
	public interface DialogViewListener{
		public View showView(LoadDialog dialog);
	}
	
	public static void showDialog(Activity context){
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = 0.8f;
		context.getWindow().setAttributes(lp);
		View v = LayoutInflater.from(context).inflate(R.layout.layout_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_layout);
		TextView message = (TextView) v.findViewById(R.id.dialog_message);
		TextView button = (TextView) v.findViewById(R.id.dialog_ok); 
		button.setVisibility(View.VISIBLE);
		// Only the single OK button is shown and the dialog_layout row is hidden; the fixed
		// message says the picture is not available locally and asks for a new photo or a
		// different one.
		layout.setVisibility(View.GONE);
		message.setText("亲，抱歉，该图片不存在本地请您进行拍照或选择其他照片");
		final LoadDialog dialog = new LoadDialog(context, R.style.dialog);
		dialog.setView(v);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				WindowManager.LayoutParams lp = context.getWindow().getAttributes();
				lp.alpha = 1f;
				context.getWindow().setAttributes(lp);
			}
		});
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();	
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Same as the fixed-message overload, except that the caller supplies the text.
	 */
	public static void showDialog(Activity context,String msg){
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = 0.8f;
		context.getWindow().setAttributes(lp);
		View v = LayoutInflater.from(context).inflate(R.layout.layout_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_layout);
		TextView message = (TextView) v.findViewById(R.id.dialog_message);
		TextView button = (TextView) v.findViewById(R.id.dialog_ok); 
		button.setVisibility(View.VISIBLE);
		layout.setVisibility(View.GONE);
		message.setText(msg);
		final LoadDialog dialog = new LoadDialog(context, R.style.dialog);
		dialog.setView(v);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				WindowManager.LayoutParams lp = context.getWindow().getAttributes();
				lp.alpha = 1f;
				context.getWindow().setAttributes(lp);
			}
		});
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();	
			}
		});
		
		dialog.show();
	}
}
