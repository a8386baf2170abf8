/*
 * Decodes the first audio track of an MP4 into PCM and passes each chunk to a PcmListener, along
 * with the chunk's presentation time in microseconds. The caller calls decodeChunk repeatedly.
 * Each call queues at most one compressed sample, then hands over whatever output is ready. When
 * the extractor runs out of samples, that call queues the end-of-stream flag and blocks until the
 * remaining output has been delivered. decodeChunk returns true while more input remains and false
 * once the end has been queued; with no codec it logs and returns true.
 */
package com.quavovo.kushow.filterandrecord.media;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Mp4PcmExtractor {

	MediaCodec codec;
	MediaExtractor extractor = new MediaExtractor();
	MediaFormat format;
	private PcmListener listener;
	private boolean inputEos;

	public Mp4PcmExtractor(String sourceMp4Path,PcmListener l) {
		try {
			extractor.setDataSource(sourceMp4Path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		listener = l;
		int trackCount = extractor.getTrackCount();
		Log.d("MP4ExtractPCM", "Extractor TrackCount " + trackCount);
		for (int i = 0; i < trackCount; ++i) {
			// If no track is audio, format is left as the last track inspected.
			format = extractor.getTrackFormat(i);
			String mime = format.getString(MediaFormat.KEY_MIME);
			if (mime.startsWith("audio/")) {
				extractor.selectTrack(i);
				try {
					codec = MediaCodec.createDecoderByType(mime);
					codec.configure(format, null, null, 0);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		if (codec != null) {
			codec.start();
		} else {
			Log.e("MP4ExtractPCM", "mCodec is null ...");
		}
	}

	public synchronized boolean decodeChunk() {
		if (codec == null) {
			Log.e("MP4ExtractPCM", "mCodec is null,decode failed.");
			// With no codec it returns true without decoding anything.
			return true;
		}
		if (inputEos) {
			return false;
		}

		long startTime = System.currentTimeMillis();
		ByteBuffer[] inputBuffers = codec.getInputBuffers();
		ByteBuffer[] outputBuffers = codec.getOutputBuffers();
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		// read compressed data
		int inputIndex;
		long sampleTime = 0;
		// Blocks until an input buffer is free.
		inputIndex = codec.dequeueInputBuffer(-1);
		if (inputIndex >= 0) {
			ByteBuffer inputBuffer = inputBuffers[inputIndex];
			inputBuffer.clear();
			int sampleSize = extractor.readSampleData(inputBuffer, 0);
			if (sampleSize > 0) {
				// 更新pts
				sampleTime = extractor.getSampleTime();
				codec.queueInputBuffer(inputIndex, 0, sampleSize, sampleTime, 0);
				extractor.advance();
			} else {
				Log.e("MP4ExtractPCM", "mv effect read finish..");
				codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
				inputEos = true;
			}

		}
		while (true) {
			// Timeout 0 passes on only output that is already ready. The rest comes out on later
			// calls, or is waited for once end of stream has been queued.
			int outputIndex = codec.dequeueOutputBuffer(info, inputEos ? -1 : 0);
			if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				outputBuffers = codec.getOutputBuffers();
				continue;
			}
			if (outputIndex < 0) {
				// After end of stream, a format change is not the end, so it keeps waiting. Before
				// end of stream, any negative index ends this call's drain.
				if (inputEos && outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					continue;
				}
				break;
			}
			ByteBuffer outputBuffer = outputBuffers[outputIndex];
			// Copies info.size bytes from position 0 after clear.
			final byte[] pcmBytes = new byte[info.size];
			outputBuffer.clear();
			outputBuffer.get(pcmBytes);
			codec.releaseOutputBuffer(outputIndex, false);
			if (listener != null) {
				listener.onPcm(pcmBytes, info.presentationTimeUs);
			}
			if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				break;
			}
		}
		// Returns false on the call that queued end of stream and on every call after it.
		return !inputEos;
	}

	public synchronized void release() {
		try {
			// With a null codec this throws; the catch lets the extractor still be released.
			codec.stop();
			codec.release();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (extractor != null) {
			extractor.release();
			extractor = null;
		}
	}
	public interface PcmListener{
		void onPcm(byte[] pcm, long sampleTime);
	}
}
