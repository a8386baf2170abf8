/*
 * Reports task completions to the server and asks whether the user has signed in, relaying each
 * answer to registered listeners. requestTask posts doMyTask as request type 1, with the task type
 * as the extra. onResult hands that task type back together with the exp and beans the server
 * returned. requestSignInStatus posts checkSignIn as type 2, and its answer goes out through
 * onSignInChecked. One lazily created shared instance holds the listener list.
 */
package com.quavovo.kushow.api;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.http.RequestSender;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskManager implements RequestSender.ResultCallback {

	private static TaskManager instance = null;
	private ArrayList<TaskListener> listeners = null;

	/**
	 * 支援回報的監聽者
	 * 
	 */
	public interface TaskListener {
		public void onTaskDone(boolean result, String taskType, int exp, int beans);

		public void onSignInChecked(boolean signed);
	}

	/**
	 * 取得TaskManager
	 * 
	 * @return instance
	 */
	public static TaskManager getInstance() {
		if (null == instance) {
			synchronized (TaskManager.class) {
				if (null == instance) {
					instance = new TaskManager();
				}
			}
		}

		return instance;
	}

	private TaskManager() {
		listeners = new ArrayList<TaskManager.TaskListener>();
	}

	@Override
	public void onResult(int statusCode, String response, int requestType, Object extra) {
		// These defaults are sent on any failure: not done, zero exp and zero beans.
		boolean result = false;
		int exp = 0;
		int beans = 0;

		switch (requestType) {
		case 1:
			// The task type given to requestTask comes back here, so listeners know which task the
			// reply belongs to.
			String taskType = (String) extra;

			if (statusCode == 200) {
				try {
					JSONObject json = new JSONObject(response);
					JSONObject content = null;

					if (ResponseParser.isSuccess(json)) {
						content = ResponseParser.getResponseData(json);
						if (null != content) {
							result = true;

							exp = content.getInt("exp");
							beans = content.getInt("beans");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// This is needed because result is set true before exp and beans are read;
					// without it, a missing field would be reported as success.
					result = false;
				}
			}

			for (TaskListener listener : listeners) {
				listener.onTaskDone(result, taskType, exp, beans);
			}
			break;

		case 2:
			boolean signed = false;

			if (statusCode == 200) {
				try {
					JSONObject json = new JSONObject(response);

					if (ResponseParser.isSuccess(json)) {
						// response_data itself is the boolean here. A value that is not a boolean
						// throws, which leaves signed false.
						signed = json.getBoolean("response_data");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			for (TaskListener listener : listeners) {
				listener.onSignInChecked(signed);
			}
			break;
		}
	}

	/**
	 * 加入TaskListener
	 * 
	 * @param listener
	 */
	public void addListener(TaskListener listener) {
		// Duplicate registrations are ignored, so each listener is called once per reply.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * 移除TaskListener
	 * 
	 * @param listener
	 */
	public void removeListener(TaskListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 依任務類型，通知伺服器任務完成
	 * 
	 * @param type
	 */
	public void requestTask(String type) {
		RequestParams params = new RequestParams();
		params.put("action", "doMyTask");
		params.put("taskType", type);

		RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, this, 1, type);
	}

	/**
	 * 詢問是否已簽到
	 */
	public void requestSignInStatus() {
		RequestParams params = new RequestParams();
		params.put("action", "checkSignIn");

		RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, this, 2, null);
	}
}
