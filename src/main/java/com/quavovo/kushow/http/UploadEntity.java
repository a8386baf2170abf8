/*
 * Wraps an HTTP entity so that writing it streams the content in 4096-byte blocks and reports the
 * running byte count to a ProgressListener. Writing stops early once a shared FutureTask is
 * cancelled. The content stream is fetched once in the constructor, and writeTo consumes and
 * closes it.
 */
package com.quavovo.kushow.http;

import android.util.Log;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class UploadEntity extends HttpEntityWrapper {

	public interface ProgressListener {
		void onProgress(long progress);
	}

	public static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		/**
		 * Cumulative across both write methods, so each callback gets the total bytes so far
		 * rather than the block size.
		 */
		private long count;

		CountingOutputStream(final OutputStream out, final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.count = 0;
		}

		@Override
		public void write(byte[] buffer, int offset, int length) throws IOException {
			out.write(buffer, offset, length);
			count += length;
			// If every read fills the buffer, a 10000-byte entity reports 4096, 8192, then 10000.
			listener.onProgress(count);
		}

		@Override
		public void write(int oneByte) throws IOException {
			out.write(oneByte);
			count++;
			listener.onProgress(count);
		}

	}

	private final ProgressListener listener;
	private InputStream stream;
	/**
	 * Polled once per block, so cancellation leaves the rest of the content unsent.
	 */
	private FutureTask task;

	public UploadEntity(FutureTask task,HttpEntity httpEntity, final ProgressListener listener) {
		super(httpEntity);
		this.listener = listener;
		this.task = task;
		try {
			stream = httpEntity.getContent();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		CountingOutputStream progressableOut = new CountingOutputStream(out, listener);
		try {
			 byte[] tmp = new byte[4096];
             int l;
             while ((l = stream.read(tmp)) != -1) {
                 // Checked after a read and before the write, so on cancellation the block just
                 // read is discarded.
                 if(task.isCancelled())
                 {
                    Log.i("UploadManager", "cancelled when writeTo " );
                 	break;
                 }
                 progressableOut.write(tmp, 0, l);
             }
		    progressableOut.flush();
		} finally {
			// Closes the source even when a write throws. The output stream passed in is flushed
			// but not closed here.
			stream.close();
		}
	}
}
