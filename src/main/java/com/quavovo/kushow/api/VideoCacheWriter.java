/*
 * A background task that writes a server reply to the named file in the download cache directory;
 * VideoManager queues it after a non-empty first page so VideoCacheLoader can read it later.
 */
package com.quavovo.kushow.api;

import com.quavovo.kushow.util.PathUtils;

import java.io.File;

class VideoCacheWriter implements Runnable {
	final VideoManager owner;
	final String filename;
	final String content;

	VideoCacheWriter(VideoManager owner, String fileName, String content) {
		this.owner = owner;
		this.filename = fileName;
		this.content = content;
	}

	@Override
	public void run() {
		File f = new File(PathUtils.getDownloadCacheDir(), filename);
		PathUtils.writeTextLine(f, content, false);
	}
}
