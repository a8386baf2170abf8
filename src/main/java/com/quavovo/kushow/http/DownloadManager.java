package com.quavovo.kushow.http;

import java.io.File;
import java.util.concurrent.ExecutorService;

/**
 * Process-wide entry point. getInstance creates the single instance under a class lock.
 */
public class DownloadManager extends DownloadExecutor {

	private static DownloadManager instance = null;

	private DownloadManager() {
		
	}

	public static DownloadManager getInstance() {
		if (null == instance) {
			synchronized (DownloadManager.class) {
				if (null == instance) {
					instance = new DownloadManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 
	 * @param url
	 *            下载地址
	 * @param taskID
	 *            任务taskID
	 * @param fileName
	 *            文件名
	 * @param path
	 *            保存路径
	 * @param listener
	 *            回调接口
	 */
	public boolean startDownload(String url, long taskID, String fileName,
			String path, DownloadListener listener, boolean restart,
			boolean encrypted, ExecutorService executor) {

		boolean isReloadContent = restart;
		File file = new File(path, fileName);
		// Parent directories are created first so the temp file next to the target can be opened.
		File parent = file.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}

		return download(url, taskID, file, listener, isReloadContent,
				encrypted, executor);
	}

	public boolean startDownload(String url, long taskID, String fileName,
			String path, DownloadListener listener, boolean restart,
			boolean encrypted) {
		// A null executor makes the task run on the shared download executor.
		return startDownload(url, taskID, fileName, path, listener, restart,
				encrypted, null);
	}

	public void cancelDownload(long taskID) {
		cancelTask(taskID);
	}

	public void unregisterListener(DownloadListener listener) {
		removeListener(listener);
	}
}
