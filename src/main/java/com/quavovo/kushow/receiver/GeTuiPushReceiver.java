/*
 * Handles push broadcasts of two kinds. An action_get_payload intent carries a string that
 * ActivityUtil.openShowOrRoute opens, and its task id is reported with 1. Any other intent is
 * switched on its integer action extra; for 10001, the byte payload is parsed as JSON, reported
 * with 0 and shown as a notification.
 */
package com.quavovo.kushow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.util.MessageNotifier;
import com.quavovo.kushow.util.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class GeTuiPushReceiver extends BroadcastReceiver {

	private Context context;
	public static StringBuilder sharedLog = new StringBuilder();
	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;
		Bundle bundle = intent.getExtras();
		
		if ("action_get_payload".equals(intent.getAction())) {
			// 获取payload
			String data = bundle.getString("extra_data");
			if (data != null) {
				handlePayload(data);
			}
			
			// Bundle.getInt gives 0 when extra_task_id is absent, and the report is sent even when
			// extra_data was null.
			int taskID = bundle.getInt("extra_task_id");
			StatsReporter.reportGeTuiCount(taskID, 1);
			
		} else {
			switch (bundle.getInt("action")) {

				case 10001 :
					String appid = bundle.getString("appid");
					String taskid = bundle.getString("taskid");
					String messageid = bundle.getString("messageid");

					byte[] payload = bundle.getByteArray("payload");

					if (payload != null) {

						// Decoded with the platform default charset. title, content and data are
						// required: if one is missing, the exception comes before the report, so
						// nothing is reported or shown. taskId is optional and defaults to 0.
						String data = new String(payload);
						//取出透傳消息
						try {
							JSONObject obj = new JSONObject(data);
							
							String title = obj.getString("title");
							String notificationContent  = obj.getString("content");
							String payloadText =  obj.getString("data");
							int taskID = obj.optInt("taskId");
							
							StatsReporter.reportGeTuiCount(taskID, 0);
							
							MessageNotifier.showPayloadNotification(title, notificationContent, notificationContent, payloadText, taskID);
								
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					break;
					
				default :
					
					break;
			}
		}
	}

	/**
	 * 处理payload
	 */
	private void handlePayload(final String data) {
		ActivityUtil.openShowOrRoute(data);
	}
}
