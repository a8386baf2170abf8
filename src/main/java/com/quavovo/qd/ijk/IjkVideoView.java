/*
 * Plays a URI through an IjkMediaPlayer that draws into a SurfaceRenderView, the child view built
 * in the constructor. setVideoURI, start, play, stop, release and destroy all hop to the main
 * looper through runOnMain, so player calls and the listener objects attached in openVideo share
 * one thread. currentState follows the player while targetState holds what the caller asked for,
 * so start() during preparation only records the wish. Surface lifecycle goes from
 * SurfaceRenderView to RenderSurfaceCallback, and the surface reaches the player through
 * bindSurfaceHolder. Call setVideoURI before start or play, since openVideo does nothing without a
 * URI.
 */
package com.quavovo.qd.ijk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays a video or live stream URI into its render view, which is its first child. States: -1
 * error, 0 idle, 1 preparing, 2 prepared, 3 playing, 5 completed. Calls from other threads (the
 * live screen's looper thread) run on the main looper, where the player's events arrive too.
 */
public class IjkVideoView extends FrameLayout {
	final String tag = "IjkVideoView";
	/**
	 * Bound to the main looper, so tasks posted here from the live screen's looper thread run
	 * where the player's events arrive.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Uri uri;

	/**
	 * Null whenever no player exists: before the first open, and after stop, release or destroy.
	 */
	IMediaPlayer mediaPlayer;
	IRenderView renderView;
	/**
	 * Handed to each new player in openVideo; while it is null the player gets a null display.
	 */
	IRenderView.RenderHolder surfaceHolder;
	MediaController mediaController;
	IMediaPlayer.OnPreparedListener onPreparedListener;
	IMediaPlayer.OnErrorListener onErrorListener;
	IMediaPlayer.OnInfoListener onInfoListener;
	IMediaPlayer.OnCompletionListener onCompletionListener;

	/**
	 * targetState can run ahead of currentState: start() during preparation leaves currentState at
	 * 1 and sets targetState to 3.
	 */
	int currentState = 0;
	int targetState = 0;
	int videoWidth;
	int videoHeight;
	int videoSarNum;
	int videoSarDen;
	int videoRotationDegree;
	int surfaceWidth;
	int surfaceHeight;
	/**
	 * Position in ms saved by seekTo while no seek is possible; setVideoURI clears it so a seek
	 * never carries over to a new source.
	 */
	int seekWhenPrepared;
	int currentBufferPercentage;

	public IjkVideoView(Context context) {
		this(context, null);
	}

	public IjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Added as the only child, full size and centred; the render callback is attached before
		// any surface can exist.
		SurfaceRenderView view = new SurfaceRenderView(context);
		renderView = view;
		view.addRenderCallback(new RenderSurfaceCallback(this));
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	/**
	 * requestLayout and invalidate run after openVideo so the view is measured again for the new
	 * source.
	 */
	public void setVideoURI(final Uri uri) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				IjkVideoView.this.uri = uri;
				seekWhenPrepared = 0;
				openVideo();
				requestLayout();
				invalidate();
			}
		});
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
		onErrorListener = listener;
	}

	/**
	 * A new player for the current URI; the old one is released. A source that can't be opened
	 * goes to the error listener.
	 */
	void openVideo() {
		// After destroy() the URI is null, so play() creates no player and start() only records
		// targetState 3.
		if (uri == null) {
			return;
		}
		// On the main looper, release runs inline, so the old player is gone before mediaPlayer is
		// replaced. Passing false keeps a pending targetState.
		release(false);
		IMediaPlayer player = new IjkMediaPlayer();
		mediaPlayer = player;
		VideoErrorListener errorListener = new VideoErrorListener(this);
		player.setOnPreparedListener(new VideoPreparedListener(this));
		player.setOnCompletionListener(new VideoCompletionListener(this));
		player.setOnErrorListener(errorListener);
		player.setOnInfoListener(new VideoInfoListener(this));
		player.setOnBufferingUpdateListener(new VideoBufferingListener(this));
		currentBufferPercentage = 0;
		try {
			player.setDataSource(getContext(), uri);
			// Binds whatever surface exists now; a later surface is attached through
			// bindSurfaceHolder.
			bindSurfaceHolder(player, surfaceHolder);
			player.prepareAsync();
			// Set only if setDataSource and prepareAsync did not throw; on a throw the error
			// listener gets MEDIA_ERROR_UNKNOWN with extra 0.
			currentState = 1;
		} catch (IOException e) {
			Log.w(tag, "Unable to open " + uri, e);
			errorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalArgumentException e) {
			Log.w(tag, "Unable to open " + uri, e);
			errorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	void bindSurfaceHolder(IMediaPlayer player, IRenderView.RenderHolder holder) {
		if (player != null) {
			player.setDisplay(holder == null ? null : holder.getSurfaceHolder());
		}
	}

	/**
	 * The surface is gone: the player keeps its state but stops drawing.
	 */
	void releaseWithoutStop() {
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(null);
		}
	}

	public void start() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// The player starts only in a playback state. targetState is set to 3 in every
				// case.
				if (isInPlaybackState()) {
					mediaPlayer.start();
					currentState = 3;
				}
				targetState = 3;
			}
		});
	}

	/**
	 * Starts again after stop(): the URI is opened anew when no player is left.
	 */
	public void play() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// After stop() no player is left, so the URI is opened again. The nested start()
				// runs inline, finds state 1 and only sets targetState.
				if (mediaPlayer == null) {
					openVideo();
				}
				start();
			}
		});
	}

	public void stop() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// Unlike release(false), this clears targetState. With no player, both states stay
				// as they were.
				if (mediaPlayer != null) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
					currentState = 0;
					targetState = 0;
				}
			}
		});
	}

	public void release(final boolean clearTargetState) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (mediaPlayer != null) {
					// reset runs before release; release(true) also drops a pending start.
					mediaPlayer.reset();
					mediaPlayer.release();
					mediaPlayer = null;
					currentState = 0;
				}
				if (clearTargetState) {
					targetState = 0;
				}
			}
		});
	}

	/**
	 * Releases the player and forgets the URI; the view stays in its layout.
	 */
	public void destroy() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// Runs inline because this task is already on the main looper, so uri is cleared
				// after the player is gone.
				release(true);
				uri = null;
			}
		});
	}

	/**
	 * Like getCurrentPosition and seekTo, this reads the fields on the calling thread and does not
	 * go through runOnMain.
	 */
	public boolean isPlaying() {
		return isInPlaybackState() && mediaPlayer.isPlaying();
	}

	public int getCurrentPosition() {
		return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
	}

	/**
	 * For example, seekTo(5000) during preparation stores 5000. While playing, it seeks at once
	 * and clears the stored value.
	 */
	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mediaPlayer.seekTo(msec);
			seekWhenPrepared = 0;
		} else {
			seekWhenPrepared = msec;
		}
	}

	private boolean isInPlaybackState() {
		// True for prepared (2), playing (3) and completed (5). Error, idle and preparing report 0
		// positions and ignore seeks.
		return mediaPlayer != null && currentState != -1 && currentState != 0 && currentState != 1;
	}

	private void runOnMain(Runnable task) {
		// Inline on the main thread, posted from any other thread. A posted call has not taken
		// effect when the method returns.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			mainHandler.post(task);
		}
	}

	/**
	 * A SurfaceView sized by AspectRatioMeasurer; its surface's life goes to the callbacks.
	 */
	static final class SurfaceRenderView extends SurfaceView implements IRenderView, IRenderView.RenderHolder, SurfaceHolder.Callback {
		private final AspectRatioMeasurer measurer = new AspectRatioMeasurer(this);
		private final List<SurfaceCallback> callbacks = new ArrayList<SurfaceCallback>();
		private boolean hasSurface;

		SurfaceRenderView(Context context) {
			super(context);
			getHolder().addCallback(this);
		}

		/**
		 * A callback added after the surface exists is told about it at once, with the view's
		 * current width and height.
		 */
		void addRenderCallback(SurfaceCallback callback) {
			callbacks.add(callback);
			if (hasSurface) {
				callback.onSurfaceCreated(this, getWidth(), getHeight());
			}
		}

		@Override
		public boolean shouldWaitForResize() {
			// Always true for this SurfaceView-based view.
			return true;
		}

		@Override
		public void setVideoSize(int videoWidth, int videoHeight) {
			measurer.setVideoSize(videoWidth, videoHeight);
			// setFixedSize makes the surface buffer match the video's pixel size, and the measurer
			// sizes the view on screen.
			getHolder().setFixedSize(videoWidth, videoHeight);
			requestLayout();
		}

		@Override
		public void setVideoSampleAspectRatio(int numerator, int denominator) {
			measurer.setSampleAspectRatio(numerator, denominator);
			requestLayout();
		}

		/**
		 * A SurfaceView can't turn its content, so the rotation is only logged.
		 */
		@Override
		public void setVideoRotation(int degree) {
			Log.w("SurfaceRenderView", "rotation " + degree + " not applied");
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The measurer picks a size from the parent's specs and the video's size and aspect.
			measurer.measure(widthMeasureSpec, heightMeasureSpec);
			setMeasuredDimension(measurer.getMeasuredWidth(), measurer.getMeasuredHeight());
		}

		@Override
		public IRenderView getRenderView() {
			return this;
		}

		@Override
		public SurfaceHolder getSurfaceHolder() {
			return getHolder();
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			hasSurface = true;
			// Iterates over a copy so a callback can add callbacks without breaking the loop.
			// Sizes are 0 here; the real size comes with surfaceChanged.
			for (SurfaceCallback callback : new ArrayList<SurfaceCallback>(callbacks)) {
				callback.onSurfaceCreated(this, 0, 0);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			for (SurfaceCallback callback : new ArrayList<SurfaceCallback>(callbacks)) {
				callback.onSurfaceChanged(this, format, width, height);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Cleared before the callbacks run, so a callback added during them is not told of a
			// surface that is going away.
			hasSurface = false;
			for (SurfaceCallback callback : new ArrayList<SurfaceCallback>(callbacks)) {
				callback.onSurfaceDestroyed(this);
			}
		}
	}
}
