/*
 * Sends API requests and adapts their callbacks. queueRequest checks connectivity, showing a toast
 * when offline, and runs a RequestRunnable on ExecutorManager's long-task executor; the
 * sendRequest overloads without properties go that way. The overload with properties does the send
 * itself: it adds uid and token, moves uid and action pairs into the query string and posts
 * through HttpHelper on the calling thread. ResponseHandler moves loopj callbacks to the main
 * thread. The error text table is filled from string resources when the class loads, so
 * HSingApplication.getInstance() must already return a context.
 */
package com.quavovo.kushow.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.task.ExecutorManager;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.views.MessageToast;

import java.util.HashMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.apache.http.Header;

public class RequestSender {
	/**
	 * Only the most recent upload is kept; each submitTask call overwrites it.
	 */
	static FutureTask pendingTask;
	/**
	 * Bound to the main looper at class load, so work posted to it from any thread runs on the
	 * main thread.
	 */
	static Handler mainHandler = new Handler(Looper.getMainLooper());
	private static SparseArray<String> errorMessages = new SparseArray<String>();
	
	static{
		init();
	}

	public enum HttpMethod {

		GET("GET"), POST("POST"), PUT("PUT");
		private String value;

		HttpMethod(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public interface ProgressCallback extends ResultCallback {
		void onUploadProgress(long total, long progress);

		void onStarted();
	}

	public interface ResultCallback {
		void onResult(int successState, String message, int requestType, Object useObj);
	}

	public static abstract class ResponseHandler extends AsyncHttpResponseHandler {
		/**
		 * When true, callbacks run on whatever thread loopj calls them on instead of being posted
		 * to the main thread.
		 */
		private boolean runInline;

		public ResponseHandler() {
			this(false);
		}

		/**
		 * Each final callback below goes through here; a null runnable is ignored.
		 */
		@Override
		protected void postRunnable(Runnable runnable) {
			if (runnable != null) {
				if (runInline) {
					runnable.run();
				} else {
					mainHandler.post(runnable);
				}
			}
		};

		public ResponseHandler(boolean runOnCurrentThread) {
			this.runInline = runOnCurrentThread;
		}

		@Override
		public final void onStart() {
			postRunnable(new Runnable() {
				
				@Override
				public void run() {
					onRequestStart();
				}
			});
		}

		public void onRequestStart() {

		}

		public void onProgressChanged(int current, int total) {

		}

		/**
		 * Progress is narrowed to int, so values above Integer.MAX_VALUE bytes do not fit in
		 * onProgressChanged's arguments.
		 */
		@Override
		public final void onProgress(final long current, final long total) {
			postRunnable(new Runnable() {	
				@Override
				public void run() {
					onProgressChanged((int) current, (int) total);
				}
			});
		}

		public abstract void onSuccessData(int statusCode, Header[] headers, byte[] responseBody);

		public abstract void onFailureData(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

		@Override
		public final void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
			postRunnable(new Runnable() {	
				@Override
				public void run() {
					onSuccessData(statusCode, headers, responseBody);
				}
			});
		}

		@Override
		public final void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody,
				final Throwable error) {
			postRunnable(new Runnable() {
				@Override
				public void run() {
					onFailureData(statusCode, headers, responseBody, error);
				}
			});
		}

	}

	/**
	 * The upload runs on ExecutorManager's upload executor; the returned Future can be used to
	 * wait on or cancel it.
	 */
	public static Future submitTask(String serverUrl, HttpMethod post, String sessionId, byte[] data,
			ResultCallback callback, int type, Object useObj, HashMap<String, String> properties) {
		pendingTask = new FutureTask<>(new UploadTask(post, serverUrl, sessionId, data, callback,
				properties, useObj, type));
		return ExecutorManager.getInstance().submitUpload(pendingTask);
	}

	public static void sendAsync(String url, String params, HashMap<String, String> properties,
			ResultCallback callback, int type, Object useObj) {
		ExecutorManager.getInstance().executeLong(
				new PostTask(url, properties, params, callback, type, useObj));
	}

	public static boolean sendRequest(String url, HttpMethod method, RequestParams params, ResultCallback callback,
			int type, Object useObj, ResponseHandler myResponseHandler, int timeoutTime,
			HashMap<String, String> properties) {
		if (!NetworkUtils.isNetworkConnected()) {
			return false;
		} else {
			// Params whose text mentions selfUid get no uid or token added.
			if(params != null && params.toString().indexOf("selfUid") < 0) {
				params.put("uid" ,"" + HSingApplication.getInstance().getUid());
				params.put("token", HSingApplication.getInstance().getToken());
			}

			Logger.info("HttpsUtils", url);

			final String m_url = url;
			
			AsyncHttpResponseHandler responseHandler = null;
			
            if (myResponseHandler == null) {
                responseHandler = new JsonResponseHandler(callback, type,
                        useObj);
            } else {
                responseHandler = myResponseHandler;
            }
			
			String allPrams = "";
			if (params != null) {
				// Split after uid and token were put, so they take part in the filter below.
				String[] param = params.toString().split("&");

				// uid and action leave the body here; the pairs kept in allPrams carry them in the
				// URL instead.
				params.remove("uid");
				params.remove("action");
				
				for (String item : param) {
					if ((item.contains("uid=") || item.contains("action=")) && (! m_url.contains("uid=") || ! item.contains("uid="))) {
						if (allPrams.equals("")) {
							allPrams += item;
						} else {
							allPrams += "&" + item;
						}
					}
				}

				// Joins with "?", "&", or nothing after a trailing "?"; if no pair matched, a bare
				// "?" or "&" is still appended.
				if (m_url.contains("?")) {
					if (m_url.endsWith("?")) {
						url = m_url + allPrams;
					} else {
						url = m_url + "&" + allPrams;
					}
				} else {
					url = m_url + "?" + allPrams;
				}

			}

			// Sent as a POST through HttpHelper, which blocks this thread until the response
			// handler has been called.
			HttpHelper.post(url, params, timeoutTime, responseHandler, properties);
			return true;
		}
	}

	public static boolean sendRequest(String url, HttpMethod method, RequestParams params, ResultCallback callback,
			int type, Object useObj, ResponseHandler myResponseHandler, int timeoutTime) {
		// Runs asynchronously with no extra headers.
		return queueRequest(url, method, params, callback, type, useObj, myResponseHandler, timeoutTime, null);
	}
	
	private static void showNetworkError(){
        // Toasts need the main thread: shown directly there, otherwise posted to mainHandler.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            MessageToast.showResource(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
        } else {
            mainHandler.post(new NetInvalidToast());

        }
	}

	public static boolean queueRequest(String url, HttpMethod method, RequestParams params, ResultCallback callback,
			int type, Object useObj, ResponseHandler myResponseHandler, int timeoutTime, HashMap<String, String> properties) {
		if (!NetworkUtils.isNetworkConnected()) {
            showNetworkError();
			return false;
		}
		ExecutorManager.getInstance().executeLong(
				new RequestRunnable(url, method, params, callback, type, useObj, myResponseHandler, timeoutTime,properties));
		return true;
	}

	public static boolean sendRequest(String url, HttpMethod method, RequestParams params, ResultCallback callback,
			int type, Object useObj) {
		// No custom handler and a timeout of 0.
		return sendRequest(url, method, params, callback, type, useObj, null, 0);
	}

	/**
	 * Maps each of the sixteen codes listed to its localized string; called from the static block,
	 * so the lookups happen at class load.
	 */
	private static void init() {
		Context context = HSingApplication.getInstance();
		errorMessages.put(10001, context.getString(R.string.error_10001));
		errorMessages.put(10002, context.getString(R.string.error_10002));
		errorMessages.put(10003, context.getString(R.string.error_10003));
		errorMessages.put(10004, context.getString(R.string.error_10004));
		errorMessages.put(10005, context.getString(R.string.error_10005));
		errorMessages.put(10006, context.getString(R.string.error_10006));
		errorMessages.put(10007, context.getString(R.string.error_10007));
		errorMessages.put(10008, context.getString(R.string.error_10008));
		errorMessages.put(10009, context.getString(R.string.error_10009));
		errorMessages.put(10010, context.getString(R.string.error_10010));
		errorMessages.put(10011, context.getString(R.string.error_10011));
		errorMessages.put(10012, context.getString(R.string.error_10012));
		errorMessages.put(10013, context.getString(R.string.error_10013));
		errorMessages.put(10020, context.getString(R.string.error_10020));
		errorMessages.put(10021, context.getString(R.string.error_10021));
		errorMessages.put(10022, context.getString(R.string.error_10022));
	}
}
