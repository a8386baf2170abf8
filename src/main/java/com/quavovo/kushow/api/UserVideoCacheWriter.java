/*
 * A background task that writes a raw server reply to the named file in the download cache
 * directory; UserVideoManager queues it after a non-empty first page so UserVideoCacheLoader can
 * read it later.
 */
package com.quavovo.kushow.api;

import com.quavovo.kushow.util.PathUtils;

import java.io.File;

class UserVideoCacheWriter implements Runnable {
	final UserVideoManager owner;
	final String filename;
	final String content;

	UserVideoCacheWriter(UserVideoManager owner, String filename, String content) {
		this.owner = owner;
		this.filename = filename;
		this.content = content;
	}

	@Override
	public void run() {
		File f = new File(PathUtils.getDownloadCacheDir(), filename);
		PathUtils.writeTextLine(f, content, false);

	}

}
