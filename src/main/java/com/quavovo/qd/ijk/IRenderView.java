package com.quavovo.qd.ijk;

import android.view.SurfaceHolder;

/**
 * A view that shows the video: sized from the video's size and aspect, reporting its surface
 * through SurfaceCallback.
 */
public interface IRenderView {
	/**
	 * True when playback should wait until the surface has taken the video size.
	 */
	boolean shouldWaitForResize();

	void setVideoSize(int videoWidth, int videoHeight);

	void setVideoSampleAspectRatio(int numerator, int denominator);

	void setVideoRotation(int degree);

	interface RenderHolder {
		IRenderView getRenderView();

		SurfaceHolder getSurfaceHolder();
	}

	interface SurfaceCallback {
		void onSurfaceCreated(RenderHolder holder, int width, int height);

		void onSurfaceChanged(RenderHolder holder, int format, int width, int height);

		void onSurfaceDestroyed(RenderHolder holder);
	}
}
