package com.quavovo.kushow.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Files kept in one folder, each entry the file named by its key. Past maxSize bytes the least
 * recently used entries are deleted. An entry is written beside it as KEY.edit and takes its name
 * on commit, so a reader never sees half of it. Downloads in progress (".temp") are not entries.
 * Closing the cache deletes every file in its folder but the downloads, the works posted from
 * here too: the settings' clear-cache closes it and opens it anew.
 */
public class DiskCache {
	private static final String EDIT = ".edit";
	private static final String DOWNLOAD = ".temp";

	private final File directory;
	private final long maxSize;
	/** Key to length, least recently used first. */
	private final LinkedHashMap<String, Long> entries = new LinkedHashMap<String, Long>(16, 0.75f, true);
	private long size;
	private boolean closed;

	private DiskCache(File directory, long maxSize) {
		this.directory = directory;
		this.maxSize = maxSize;
	}

	/**
	 * Opens the cache in directory with the entries already there, the least recently touched first.
	 * Each entry holds one value; appVersion and valueCount are kept for the callers' signature.
	 */
	public static DiskCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
		if (!directory.isDirectory() && !directory.mkdirs()) {
			throw new IOException("cannot create " + directory);
		}
		DiskCache cache = new DiskCache(directory, maxSize);
		File[] files = directory.listFiles();
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
			}
		});
		for (File file : files) {
			String name = file.getName();
			if (name.endsWith(EDIT)) {
				file.delete();
			} else if (file.isFile() && !name.endsWith(DOWNLOAD)) {
				cache.entries.put(name, file.length());
				cache.size += file.length();
			}
		}
		cache.trimToSize();
		return cache;
	}

	public synchronized boolean isClosed() {
		return closed;
	}

	/** The entry under key, or null if there is none. */
	public synchronized CacheSnapshot get(String key) throws IOException {
		checkOpen();
		if (entries.get(key) == null) {
			return null;
		}
		File file = new File(directory, key);
		file.setLastModified(System.currentTimeMillis());
		return new CacheSnapshot(file);
	}

	public synchronized CacheEditor edit(String key) throws IOException {
		checkOpen();
		return new CacheEditor(key);
	}

	/** Entries are written through at commit; nothing is held back. */
	public synchronized void flush() throws IOException {
		checkOpen();
	}

	/** The bytes the entries take. */
	public synchronized long size() {
		return size;
	}

	public synchronized void close() throws IOException {
		if (closed) {
			return;
		}
		for (File file : directory.listFiles()) {
			if (file.isFile() && !file.getName().endsWith(DOWNLOAD)) {
				file.delete();
			}
		}
		entries.clear();
		size = 0;
		closed = true;
	}

	private void checkOpen() {
		if (closed) {
			throw new IllegalStateException("cache is closed");
		}
	}

	private synchronized void commit(String key, File editFile) throws IOException {
		checkOpen();
		File file = new File(directory, key);
		Long old = entries.remove(key);
		if (old != null) {
			size -= old;
		}
		if (!editFile.renameTo(file)) {
			editFile.delete();
			throw new IOException("cannot rename " + editFile + " to " + file);
		}
		entries.put(key, file.length());
		size += file.length();
		trimToSize();
	}

	private void trimToSize() {
		Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
		while (size > maxSize && it.hasNext()) {
			Map.Entry<String, Long> eldest = it.next();
			new File(directory, eldest.getKey()).delete();
			size -= eldest.getValue();
			it.remove();
		}
	}

	public static class CacheSnapshot {
		private final File file;

		CacheSnapshot(File file) {
			this.file = file;
		}

		public InputStream getInputStream(int index) throws IOException {
			return new FileInputStream(file);
		}
	}

	public class CacheEditor {
		private final String key;
		private final File editFile;

		CacheEditor(String key) {
			this.key = key;
			this.editFile = new File(directory, key + EDIT);
		}

		public OutputStream newOutputStream(int index) throws IOException {
			return new FileOutputStream(editFile);
		}

		public void commit() throws IOException {
			DiskCache.this.commit(key, editFile);
		}

		public void abort() {
			editFile.delete();
		}
	}
}
