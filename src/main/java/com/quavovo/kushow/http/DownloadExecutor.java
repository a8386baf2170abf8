/*
 * Downloads a URL to a file on AsyncTasks, resuming a partial "<name>.temp" file beside the target
 * with an HTTP Range header, and writes the target only after the whole body has arrived. All
 * instances share one static map from task id to its current task. download() reports an existing
 * file at once, hands a URL that has a ProxyCache entry to the cache, restarts a known task for
 * the same id and url, or builds and runs a new one. The worker's result code (0 done, 1 failed, 2
 * retry) decides in handleResult whether the task is removed and its listeners told, or a fresh
 * copy is run later through the Handler.
 */
package com.quavovo.kushow.http;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.proxy.cache.ProgressListener;
import com.proxy.cache.ProxyCache;
import com.quavovo.kushow.task.ExecutorManager;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.util.WorksCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;

public class DownloadExecutor implements Handler.Callback {
	/**
	 * Built in the constructor with this object as its callback, so it is bound to the looper of
	 * the constructing thread, and delayed retries start there.
	 */
	private Handler handler = null;
	/**
	 * Holds, per task id, the task now responsible for that id; a retry replaces the entry with
	 * its copy. It is null until the first download() and again after cancelAll().
	 */
	private static ConcurrentHashMap<Long, DownloadTask> downloadTasks;
	private static ArrayList<DownloadListener> listeners;
	/**
	 * Delay in milliseconds before each retry, indexed by retryCount: 15 s, then 30 s, then 60 s.
	 * Once retryCount reaches 3 the download returns failure instead of a fourth retry, so the
	 * index never passes 2.
	 */
	private static int[] retryDelays = new int[] { 15000, 30 * 1000, 60 * 1000 };

	public DownloadExecutor() {
		handler = new Handler(this);
	}

	// 执行延迟的重试任务
	@Override
	public boolean handleMessage(Message msg) {
		// msg.obj is the copy built by handleResult. It runs only if not finished, because an
		// AsyncTask can be executed once, and it uses the original's executor when one was given.
		DownloadTask task = (DownloadTask) msg.obj;
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			if (task.executor != null) {
				task.executeOnExecutor(task.executor);
			} else {
				task.executeOnExecutor(ExecutorManager.getInstance()
						.getDownloadExecutor());
			}
		}
		return true;
	}

	protected boolean download(String url, long taskId, File file,
			DownloadListener listener, boolean isReloadConent,
			boolean isEncrypted, ExecutorService executor) {
		// The target is written only after a complete download, so its presence means done unless
		// a reload is asked for; the listener hears success with the file's length.
		if (file.exists() && !isReloadConent) {
			Logger.info("DownloadExecutor", "TASK FILE ALREADY DOWNLOADED id == "
					+ taskId);
			if (listener != null) {
				listener.onFinish(taskId, true, file.length(), file.getPath());
			}
			return true;
		}

		// Created lazily because cancelAll() drops the map.
		if (downloadTasks == null) {
			downloadTasks = new ConcurrentHashMap<Long, DownloadExecutor.DownloadTask>();
		}
		
		//cache check
		String cachedUrl = ProxyCache.getInstance().getCachedUrl(url);
		// With a cache entry no network task runs: the task is only stored so cancelTask can reach
		// it, and registered with ProxyCache, which then drives onCacheUpdated.
		if (null != cachedUrl) {
			DownloadTask task = new DownloadTask(handler);
			task.url = url;
			task.taskId = taskId;
			task.listener = listener;
			task.file = file;
			downloadTasks.put(taskId, task);
			ProxyCache.getInstance().register(task, cachedUrl);
			return true;
		}
		// Offline: failure is reported with whatever length the file has (0 when absent), and
		// nothing is stored.
		if (!NetworkUtils.isNetworkConnected()) {
			if (listener != null) {
				listener.onFinish(taskId, false, file.length(), file.getPath());
			}
			return false;
		}
		// Same id and same url reuse the stored task, which may be a retry copy waiting in the
		// Handler. A different url under the same id falls through, and the new task replaces the
		// map entry.
		if (downloadTasks.containsKey(taskId)
				&& url.equals(downloadTasks.get(taskId).url)) {
			DownloadTask task = downloadTasks.get(taskId);
			task.listener = listener; // 使用最新的回调
			task.retryCount = 0;
			// 把上次的重试message给去掉
			if (task.handlerRef != null) {
				Handler handler = task.handlerRef.get();
				if (handler != null) {
					// Messages are removed by token, which matches a pending retry message whose
					// obj is this task, so the delayed retry does not run as well.
					handler.removeCallbacksAndMessages(task);
				}
			}
			// A retry copy waiting in the Handler has not been executed yet, so running it here
			// starts the download at once with its retry count reset.
			if (task.getStatus() != AsyncTask.Status.RUNNING) { // 没有在运行时重新执行
				if (executor != null) {
					task.executeOnExecutor(executor);
				} else {
					task.executeOnExecutor(ExecutorManager.getInstance()
							.getDownloadExecutor());
				}
			}
			return true;
		}

		DownloadTask task = new DownloadTask(handler);
		putTask(taskId, task);
		task.url = url;
		task.taskId = taskId;
		task.file = file;
		task.listener = listener;
		task.restart = isReloadConent;
		task.encrypted = isEncrypted;
		task.startTime = System.currentTimeMillis();
		task.executor = executor;

		// Without an executor the shared download executor from ExecutorManager is used; retries
		// reuse the same choice through task.executor.
		if (executor != null) {
			task.executeOnExecutor(executor);
		} else {
			task.executeOnExecutor(ExecutorManager.getInstance()
					.getDownloadExecutor());
		}
		return true;
	}

	private static void putTask(long taskId, DownloadTask task) {
		downloadTasks.put(taskId, task);
	}

	/**
	 * Removing the entry first also stops progress reports, since the worker publishes through the
	 * task found in the map. cancel(true) interrupts the worker, and the read loop checks
	 * isCancelled() on each buffer.
	 */
	protected static void cancelTask(long taskId) {
		if (downloadTasks != null) {
			DownloadTask task = downloadTasks.remove(taskId);
			if (task != null) {
				task.cancel(true);
				ProxyCache.getInstance().unregister(task);
			}
		}
	}

	/**
	 * Leaves downloadTasks null; the next download() creates a new map.
	 */
	public void cancelAll() {
		if (downloadTasks != null) {
			for (DownloadTask task : downloadTasks.values()) {
				task.cancel(true);
				ProxyCache.getInstance().unregister(task);
			}
			downloadTasks.clear();
			downloadTasks = null;
		}
	}

	/**
	 * unregister listener.
	 */
	protected void removeListener(DownloadListener listener) {
		// Clears the listener from every task holding it, so later progress and finish callbacks
		// from those tasks skip it.
		if (downloadTasks != null) {
			for (DownloadTask task : downloadTasks.values()) {
				if (task.listener == listener) {
					task.listener = null;
				}
			}
		}
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	public interface DownloadListener {
		public void onProgress(long taskId, long progress, long max,
				String filePath);

		public void onFinish(long taskId, boolean success, long fileSize,
				String filePath);
	}

	/**
	 * One download attempt, also usable as a ProxyCache progress listener; each retry is a new
	 * instance made by copyTask.
	 */
	private static class DownloadTask extends
			AsyncTask<Object, Long, Integer> implements ProgressListener {
		private String url;
		private long taskId;
		private File file;
		private DownloadListener listener;
		/**
		 * Weak, so a waiting task does not keep the Handler alive; once it is gone, handleResult
		 * schedules no retry.
		 */
		private WeakReference<Handler> handlerRef = null;
		private boolean restart = true;
		private boolean encrypted;
		/**
		 * Retries already made for this download, carried over and raised by one in each copy.
		 */
		private int retryCount;
		private long startTime;
		private ExecutorService executor;

		public DownloadTask(Handler handler) {
			this.handlerRef = new WeakReference<Handler>(handler);
		}

		@Override
		protected Integer doInBackground(Object... params) {
			return doDownload(params);
		}

		@Override
		protected void onPostExecute(Integer status) {
			handleResult(status);
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			notifyProgress(values);
		}

		@Override
		public void onCacheUpdated(File cacheFile, String url, int percentsAvailable) {
			if (percentsAvailable == 100) {
				downloadTasks.remove(taskId);
				ProxyCache.getInstance().finishTask(this, url);
				if (listener != null) {
					listener.onFinish(taskId, true, file.length(), file.getPath());
				}
			} else {
				if (listener != null) {
					listener.onProgress(taskId, percentsAvailable, 100, file.getPath());
				}
			}
		}

		protected Integer doDownload(Object... params) {
			return download(url, taskId, file, listener, restart, encrypted);
		}

		public void publishProgressValues(Long... values) {
			publishProgress(values);
		}

		/**
		 * Runs on the main thread through onProgressUpdate. values[0] is bytes written so far and
		 * values[1] the expected total, both counted from the start of the file.
		 */
		protected void notifyProgress(Long... values) {
			super.onProgressUpdate(values);
			if (null != listener) {
				listener.onProgress(taskId, values[0], values[1], file.getPath());
			}
			if (null != listeners) {
				for (DownloadListener listener : listeners) {
					listener.onProgress(taskId, values[0], values[1], file.getPath());
				}
			}
		}

		protected void handleResult(Integer status) {
			super.onPostExecute(status);
			// Retry: a fresh copy replaces this finished task in the map and is sent to the
			// Handler after retryDelays[retryCount]. For example, retryCount 0 gives a copy with
			// retryCount 1, run after 15 s. Listeners hear nothing yet.
			if (status == 2) { // 延迟后重试
				if (handlerRef != null) {
					Handler handler = handlerRef.get();
					if (handler != null) {
						DownloadTask task = copyTask(this);
						if (task != null) {
							putTask(taskId, task);
							Message msg = Message.obtain();
							msg.obj = task;
							handler.sendMessageDelayed(msg,
									retryDelays[retryCount++]);
						}
					}
				}

				Logger.info("DownloadExecutor", "RETRY " + retryCount);
			} else { // 下载结束，移除任务
				// Status 0 is success; any other value reports failure to the task's listener and
				// to each static listener.
				downloadTasks.remove(taskId);
				if (listener != null) {
					listener.onFinish(taskId, status == 0, file.length(),
							file.getPath());
				}
				if (listeners != null) {
					for (DownloadListener listener : listeners) {
						listener.onFinish(taskId, status == 0, file.length(),
								file.getPath());
					}
				}
			}
		}

		private DownloadTask copyTask(DownloadTask task) {
			// A new instance is needed because a finished AsyncTask cannot be executed again; the
			// higher retryCount counts toward the limit of three retries.
			DownloadTask cTask = new DownloadTask(handlerRef.get());
			cTask.url = task.url;
			cTask.taskId = task.taskId;
			cTask.file = task.file;
			cTask.listener = task.listener;
			cTask.restart = task.restart;
			cTask.encrypted = task.encrypted;
			cTask.retryCount = task.retryCount + 1;
			cTask.startTime = task.startTime;
			cTask.executor = task.executor;

			return cTask;
		}

		/**
		 * @return 0 successful 1
		 *         failed 2 retry
		 */
		protected int download(String url, long taskId, File file,
				DownloadListener listener, boolean isReloadConent,
				boolean encrypted) {
			// Offline counts as failure, not as a retry.
			if (!NetworkUtils.isNetworkConnected()) {
				return 1;
			}

			InputStream input = null;

			RandomAccessFile outputStream = null;
			
			try {
				File tempFile = new File(file.getParent(), file.getName()
						+ ".temp");
				// Resume point is the bytes already in the temp file; 3000 bytes gives the header
				// "bytes=3000-". A reload starts at 0, and setLength truncates the old bytes.
				long skipSize = tempFile.length();
				if (isReloadConent) {
					skipSize = 0;
				}
				outputStream = new RandomAccessFile(tempFile, "rw");// 使用RandomAccessFile，可以自定义跳过length
				outputStream.seek(skipSize);
				outputStream.setLength(skipSize);

				// Checked before connecting, so a task cancelled while queued makes no request.
				if (isCancelled()) {
					Logger.info("DownloadExecutor",
							"Task is cancelled --- taskid " + taskId);
					return 1;
				}

				Logger.debug("DownloadExecutor",
						"execute download. url: " + url + " ,skip " + skipSize);

				URLConnection uc = openConnection(url);
				uc.setRequestProperty("Range", "bytes=" + skipSize + "-");
				uc.connect();

				int responseCode = 200;
				long contentLength = 0;

				if (uc instanceof HttpURLConnection) {
					responseCode = ((HttpURLConnection) uc).getResponseCode();
				} else if (uc instanceof HttpsURLConnection) {
					responseCode = ((HttpsURLConnection) uc).getResponseCode();
				}

				// Both 200 and 206 are accepted. The expected total is the resume offset plus
				// Content-Length, e.g. 3000 + 7000 = 10000.
				if (responseCode == 200 || responseCode == 206) { // 200 OK
					if (responseCode == 200 && skipSize > 0) {
						// The full body is sent, so writing starts again from offset 0.
						skipSize = 0;
						outputStream.setLength(0);
						outputStream.seek(0);
					}
					// 获得文件的长度
					contentLength = skipSize + getContentLength(uc);
					Logger.debug("DownloadExecutor", "url: " + url
								+ ",contentLength: " + contentLength);

					// 获得输入流
					input = uc.getInputStream();

					byte[] buffer = new byte[4096];

					// 读取文件
					for (int length = input.read(buffer); length != -1; length = input
							.read(buffer)) {
						// 如果下载被取消,停止下载
						if (isCancelled()) {
							Logger.info("DownloadExecutor",
									"Task is cancelled --- taskid " + taskId);
							return 1;
						}
						outputStream.write(buffer, 0, length);
						skipSize += length;
						// Progress goes through whichever task the map holds for this id, so it
						// stops once the task is cancelled or removed.
						if (downloadTasks != null) {
							DownloadTask task = downloadTasks.get(taskId);
							if (task != null) {
								task.publishProgressValues(skipSize,
										contentLength);
							}
						}

					}

					// A cancel during the last read keeps the temp file, so a later download
					// resumes from it, and no target is written.
					if (isCancelled()) {
						Logger.info("DownloadExecutor",
								"Task is cancelled --- taskid " + taskId);
						return 1;
					}

					// 成功下载之后,才更新文件
					if (encrypted) {
						WorksCache.getInstance().addBitmapToCache(tempFile);
					} else {
						PathUtils.copyFile(tempFile.getPath(), file.getPath());
					}
						
					// The temp file is deleted after either hand-over, so the next download of
					// this name starts from zero.
					tempFile.delete();

					return 0;
				} else {
					Logger.warn("DownloadExecutor", "execute download response code: "
							+ responseCode);
					if (uc instanceof HttpURLConnection) {
						((HttpURLConnection) uc).disconnect();
					}
					// 416 means the requested range cannot be served, e.g. a temp file at least as
					// long as the resource. One more attempt with reload set starts from offset 0;
					// that call passes true, so it cannot recurse again.
					if (!isReloadConent && 416 == responseCode) { //  断点下载追不上，重置offset再下一次
						return download(url, taskId, file, listener, true,
								encrypted);
					} else {
						return 1;
					}
				}
			} catch (Exception e) {
				Logger.error("DownloadExecutor",
						"execute download error " + e.toString());
				// Any exception, such as a timeout or I/O error, becomes a retry until three
				// retries have been made.
				if (retryCount >= 3) {
					return 1;
				} else {
					return 2; // retry
				}
			} finally {
				// Runs on every return, including the early cancel returns, so both streams are
				// closed.
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Connect timeout 10 s, read timeout 40 s, with caching off.
		 */
		private URLConnection openConnection(String url) throws IOException {
			URL urlObj = new URL(url);
			URLConnection connection = (HttpURLConnection) urlObj
					.openConnection();
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000 * 4);
			return connection;
		}

		private long getContentLength(URLConnection conn) {
			long fileSize = 0;
			try {
				// A missing header makes parseLong fail on null with NumberFormatException, so the
				// length is 0 and the total falls back to the resume offset.
				String data = conn.getHeaderField("content-length");
				fileSize = Long.parseLong(data);
			} catch (NumberFormatException exception) {
				Logger.error("DownloadExecutor",
						"parse response content-length error");
			}
			return fileSize;
		}

	}

}
