/*
 * Handles broadcasts from the push SDK, branching on the integer "action" extra. A pass-through
 * message is acknowledged to the SDK through PushManager, then its payload is parsed as JSON into
 * GeTuiVo. When that has content, it posts a notification with the fixed id 100 that opens
 * MainActivity. Any intent whose action is CLEAR_NOTI_ACTION, the action set on that
 * notification's own intent, cancels id 100.
 */
package com.torrelio.asfp.getui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.igexin.sdk.PushManager;
import com.torrelio.asfp.MainActivity;
import com.torrelio.asfp.R;
import com.torrelio.asfp.vo.GeTuiVo;

public class PushDemoReceiver extends BroadcastReceiver {
	private static final String CLEAR_NOTI_ACTION = "com.torrelio.asfp.CLEAR_NOTI_ACTION";
	private Notification notification;
	private NotificationManager notM;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {

		case 10001:
			// 获取透传数据

			byte[] payload = bundle.getByteArray("payload");

			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

			// A null payload skips the notification but still reaches the cancel check at the end.
			if (payload != null) {
				// The bytes are decoded with the platform default charset before Gson parses them.
				String data = new String(payload);
				
				 Gson gson=new Gson();
				 GeTuiVo gt;
				 try {
					 gt=gson.fromJson(data, GeTuiVo.class);
				 } catch (JsonSyntaxException e) {
					 gt=null;// 不是预期的 JSON，不通知
				 }
				 // Malformed JSON or a missing content field returns from onReceive here, so the
				 // cancel check at the end is skipped too.
				 if(gt!=null&&gt.getContent()!=null){
				
				notM=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent it = new Intent(context, MainActivity.class);
				//自定义参数
				it.putExtra("getuijump", "1");
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.setAction(CLEAR_NOTI_ACTION);
				// With request code 0 and flags 0, a matching PendingIntent that already exists is
				// returned with its original extras.
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, it, 0);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
				builder.setContentTitle("绿蜘蛛找货").setContentText(gt.getContent())
						.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true).setContentIntent(contentIntent);
				notification = builder.build();
				notification.defaults = Notification.DEFAULT_SOUND;
				notification.when = System.currentTimeMillis();
				// The cancel below uses the same id 100, and each new message replaces the
				// previous notification.
				notM.notify(100, notification);
				 }else{
					 return;
				 }
			}

			break;

		case 10002:
			// 获取ClientID(CID)
			bundle.getString("clientid");
			break;

		default:
			break;
		}
		if(CLEAR_NOTI_ACTION.equals(intent.getAction().toString())){
			notM.cancel(100);
		}
	}
}
