/*
 * Keeps local MP3 background tracks and MP4 MVs in step with two remote JSON index files.
 * refreshMvs records the version each local index holds, then downloads both indexes as tasks 1001
 * and 1002. When one finishes, onFinish compares its version with the recorded one and schedules a
 * SyncTask that may prune unlisted files, then caches the list and downloads each media file. Each
 * media download's task id is a base plus the item's mId, and the same number keys mvMap. The
 * static recorded versions must be set by refreshMvs before the index downloads finish.
 */
package com.quavovo.kushow.api;

import android.text.TextUtils;

import com.quavovo.kushow.model.Mv;
import com.quavovo.kushow.model.MvMp4;
import com.quavovo.kushow.model.video.BGM;
import com.quavovo.kushow.task.ExecutorManager;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.http.DownloadExecutor;
import com.quavovo.kushow.http.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MvManager implements
		DownloadExecutor.DownloadListener {
	/**
	 * Pending media downloads keyed by task id. Entries leave only when their download finishes
	 * successfully, so failed ones stay and are started again on the next sync.
	 */
	private ConcurrentHashMap<Long, Mv> mvMap = new ConcurrentHashMap();
	private static volatile MvManager instance;
	private static int localMp3Version;
	private static int localMp4Version;

	public static MvManager getInstance() {
		if (instance == null) {
			synchronized (MvManager.class) {
				if (instance == null) {
					instance = new MvManager();
				}
			}
		}
		return instance;
	}

	private MvManager() {

	}

	public void refreshMvs() {
		// Versions are read before the new indexes overwrite the same files, so onFinish can tell
		// whether an index changed.
		localMp3Version = readMp3Version();
		localMp4Version = readMp4Version();
		DownloadManager.getInstance().startDownload("http://www.media-host.example/mv/kushow_mp3.json",
				1001L, "mv_mp3",
				PathUtils.getMvMp3Dir(), this, true, false,
				ExecutorManager.getInstance().getMvDownloadExecutor());
		DownloadManager.getInstance().startDownload("http://www.media-host.example/mv/kushow_mp4.json",
				1002L, "mv_mp4",
				PathUtils.getMvMp4Dir(), this, true, false,
				ExecutorManager.getInstance().getMvDownloadExecutor());
	}

	/**
	 * Returns 0 when the file is missing, is not valid JSON or has no version field.
	 */
	public int readMp3Version() {
		int version = 0;
		File file = new File(PathUtils.getMvMp3Dir(), "mv_mp3");
		String json = readFile(file);
		if (json != null) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("version"))
					version = jsonObject.getInt("version");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return version;
	}

	public int readMp4Version() {
		int version = 0;
		File file = new File(PathUtils.getMvMp4Dir(), "mv_mp4");
		String json = readFile(file);
		if (json != null) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("version"))
					version = jsonObject.getInt("version");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return version;
	}

	private static String readFile(File file) {
		return file.exists() ? PathUtils.readFile(file) : null;
	}

	@Override
	public void onProgress(long taskId, long curSize, long totalSize, String path) {
	}

	@Override
	public void onFinish(long taskId, boolean successful, long curSize,
			String path) {
		if (!successful) {
			return;
		}
		if (taskId == 1001L) {
			ArrayList bgms = loadMp3Bgms();
			if (!bgms.isEmpty()) {
				File mp3Dir = new File(PathUtils.getMvMp3FileDir());
				// A changed version forces a sync that deletes files no longer listed. For
				// example, a recorded 3 against a downloaded 4 passes true, while 4 against 4 only
				// caches and downloads.
				if (readMp3Version() != localMp3Version)
					scheduleSync(true, bgms, mp3Dir);
				else
					scheduleSync(false, bgms, mp3Dir);
			}
		} else if (taskId == 1002L) {
			ArrayList mvs = loadMp4Mvs();
			if (!mvs.isEmpty()) {
				File mp4Dir = new File(PathUtils.getMvMp4FileDir());
				if (readMp4Version() != localMp4Version)
					scheduleSync(true, mvs, mp4Dir);
				else
					scheduleSync(false, mvs, mp4Dir);
				downloadThumbnails(mvs);
			}
		} else {
			// Any other successful task is a media file whose task id equals its mvMap key;
			// thumbnail downloads pass no listener and never arrive here.
			mvMap.remove(Long.valueOf(taskId));
		}
	}

	private void scheduleSync(boolean forceSync, ArrayList mvList,
			File dir) {
		ExecutorManager.getInstance().executeShort(
				new SyncTask(this, forceSync, mvList, dir));
	}

	 /**
	  * Deletes every file in dir whose name matches no mId in the list, casting each element to
	  * Mv. With files "7" and "9" and a list holding only mId 7, file "9" is removed.
	  */
	 void deleteStaleFiles(ArrayList mvList, File dir) {
		File[] mvFiles = dir.listFiles();
		if (mvFiles == null)
			return;
		for (File mvFile : mvFiles) {
			String fileName = mvFile.getName();
			boolean exist = false;
			Iterator iterator = mvList.iterator();
			while (true) {
				if (!iterator.hasNext()) {
					break;
				}
				int mId = ((Mv) iterator.next()).mId;
				if (fileName.equals(String.valueOf(mId))) {
					exist = true;
					break;
				}
			}
			if (!exist)
				mvFile.delete();
		}
	}

	 void cacheMvs(ArrayList<Mv> arrayList, File file) {
		file.listFiles();
		Iterator iterator = arrayList.iterator();
		while (iterator.hasNext()) {
			Mv mv = (Mv) iterator.next();
			// MP4 items use base 1200 and others 1100, so an MP4 with mId 5 gets key 1205 and an
			// MP3 with mId 5 gets 1105.
			int keyBase = 1100;
			if (mv instanceof MvMp4){
				keyBase = 1200;
			}
			mvMap.put((long)(keyBase + mv.mId), mv);
		}
		downloadMvFiles(file);
	}


	/**
	 * Starts a download for every entry in mvMap, not just the list just cached, naming each file
	 * after its mId inside the given directory.
	 */
	private void downloadMvFiles(File file) {
		Iterator iterator = mvMap.values().iterator();
		while (iterator.hasNext()) {
			Mv mv = (Mv) iterator.next();
			int keyBase = 1100;
			if (mv instanceof MvMp4){
				keyBase = 1200;
			}
			DownloadManager.getInstance()
					.startDownload(mv.mUrl, keyBase + mv.mId,
							String.valueOf(mv.mId), file.getPath(), this,
							false, false,
							ExecutorManager.getInstance().getMvDownloadExecutor());
		}
	}


	/**
	 * Returns an empty list when the index is missing or unreadable. A JSONException partway
	 * through keeps the entries parsed before it, and null BGMs are skipped.
	 */
	public static ArrayList loadMp3Bgms() {
		ArrayList arrayList = new ArrayList();
		File mp3File = new File(PathUtils.getMvMp3Dir(), "mv_mp3");
		String json = readFile(mp3File);
		if ((json != null) && (!TextUtils.isEmpty(json))) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("mp3")) {
					JSONArray musiclist = jsonObject.getJSONArray("mp3");
					for (int i = 0; i < musiclist.length(); i++) {
						BGM bgm = BGM
								.parseBgm(musiclist.getJSONObject(i));
						if (bgm != null)
							arrayList.add(bgm);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arrayList;
	}

	public static ArrayList loadMp4Mvs() {
		ArrayList arrayList = new ArrayList();
		File mp4File = new File(PathUtils.getMvMp4Dir(), "mv_mp4");
		String json = readFile(mp4File);
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);

				if (jsonObject.has("mp4")) {
					JSONArray mvList = jsonObject.getJSONArray("mp4");
					if (mvList != null) {
						for (int i = 0; i < mvList.length(); i++) {
							MvMp4 mp4 = MvMp4.parseMvMp4(mvList
									.getJSONObject(i));
							arrayList.add(mp4);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arrayList;
	}

	private void downloadThumbnails(ArrayList mvList) {
		Iterator iterator = mvList.iterator();
		while (iterator.hasNext()) {
			// Task ids 1300 + mId and 1400 + mId keep the two images of one MV apart. The pressed
			// image's file name appends MvMp4.SUFFIX_PHOTO_PRESSED to the mId.
			MvMp4 mvMp4 = (MvMp4) iterator.next();
			DownloadManager.getInstance().startDownload(
					mvMp4.mPhotoUrl,
					1300 + mvMp4.mId,
					String.valueOf(mvMp4.mId),
					PathUtils.getMvMp4PhotoDir(), null, false, false,
					ExecutorManager.getInstance().getMvDownloadExecutor());
			DownloadManager.getInstance().startDownload(
					mvMp4.mPhotoPressedUrl,
					1400
							+ mvMp4.mId, mvMp4.mId + MvMp4.SUFFIX_PHOTO_PRESSED,
					PathUtils.getMvMp4PhotoDir(), null, false, false,
					ExecutorManager.getInstance().getMvDownloadExecutor());
		}
	}

}
