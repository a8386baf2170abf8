package com.quavovo.qd.ijk;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Computes the view size for a video from measure specs, video size, sample aspect ratio, rotation
 * and scaling mode. Read the results through the getters after measure().
 */
public final class AspectRatioMeasurer {
	public static final int DEFAULT_SCALING_MODE = 0;
	public static final int DUMMY_SCALING_MODE = 3;
	public static final int FIT_PARENT_SCALING_MODE = 2;
	public static final int MATCH_PARENT_SCALING_MODE = 1;
	public static final int WRAP_CONTENT_16_9 = 4;
	public static final int WRAP_CONTENT_4_3 = 5;

	/**
	 * A weak reference, so the measurer does not keep its view alive.
	 */
	private WeakReference<View> viewRef;

	private int videoWidth;
	private int videoHeight;

	private int sampleAspectNum;
	private int sampleAspectDen;

	private int videoRotation;

	private int scalingMode = DEFAULT_SCALING_MODE;

	private int measuredWidth;
	private int measuredHeight;

	public AspectRatioMeasurer(View view) {
		viewRef = new WeakReference<View>(view);
	}

	public void setVideoSize(int videoWidth, int videoHeight) {
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
	}

	public void setSampleAspectRatio(int numerator, int denominator) {
		this.sampleAspectNum = numerator;
		this.sampleAspectDen = denominator;
	}

	public void measure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpec = widthMeasureSpec;
		int heightSpec = heightMeasureSpec;

		// rotated video: width and height specs swap places
		if (this.videoRotation == 90 || this.videoRotation == 270) {
			widthSpec = heightMeasureSpec;
			heightSpec = widthMeasureSpec;
		}

		int width = View.getDefaultSize(this.videoWidth, widthSpec);
		int height = View.getDefaultSize(this.videoHeight, heightSpec);

		if (this.scalingMode == DUMMY_SCALING_MODE) {
			// take the measure specs as they are
			width = widthSpec;
			height = heightSpec;
		} else if (this.videoWidth > 0 && this.videoHeight > 0) {
			// From here widthSpec and heightSpec hold plain sizes, with their modes kept
			// separately. With no known video size, the getDefaultSize results stay.
			int widthSpecMode = View.MeasureSpec.getMode(widthSpec);
			widthSpec = View.MeasureSpec.getSize(widthSpec);
			int heightSpecMode = View.MeasureSpec.getMode(heightSpec);
			heightSpec = View.MeasureSpec.getSize(heightSpec);

			if (widthSpecMode == View.MeasureSpec.AT_MOST && heightSpecMode == View.MeasureSpec.AT_MOST) {
				// Example: a 1080x1920 bound gives 0.5625.
				float specAspectRatio = (float) widthSpec / (float) heightSpec;
				float displayAspectRatio;
				switch (this.scalingMode) {
					case WRAP_CONTENT_16_9:
						displayAspectRatio = (float) 16 / (float) 9;
						if (this.videoRotation == 90 || this.videoRotation == 270) {
							displayAspectRatio = 1 / displayAspectRatio;
						}
						break;
					case WRAP_CONTENT_4_3:
						displayAspectRatio = (float) 4 / (float) 3;
						if (this.videoRotation == 90 || this.videoRotation == 270) {
							displayAspectRatio = 1 / displayAspectRatio;
						}
						break;
					default:
						// Width/height scaled by the sample aspect ratio. Example: 720x576 with
						// SAR 16:15 gives 1.25 * 16/15 ≈ 1.333.
						displayAspectRatio = (float) this.videoWidth / (float) this.videoHeight;
						if (this.sampleAspectNum > 0 && this.sampleAspectDen > 0) {
							displayAspectRatio = displayAspectRatio * this.sampleAspectNum / this.sampleAspectDen;
						}
						break;
				}

				// True when the video is proportionally wider than the available box.
				boolean shouldBeWider = displayAspectRatio > specAspectRatio;

				switch (this.scalingMode) {
					case WRAP_CONTENT_16_9:
					case WRAP_CONTENT_4_3:
					case DEFAULT_SCALING_MODE:
						// Example: 16:9 in a 1080x1920 box fixes width 1080, height (int)(1080 /
						// 1.778) = 607.
						if (shouldBeWider) {
							// too wide, fix width
							width = widthSpec;
							height = (int) (width / displayAspectRatio);
						} else {
							// too high, fix height
							height = heightSpec;
							width = (int) (height * displayAspectRatio);
						}
						break;
					case MATCH_PARENT_SCALING_MODE:
						// Opposite of fitting: the side that fills the box is chosen so the video
						// overflows the other side.
						if (shouldBeWider) {
							// not high enough, fix height
							height = heightSpec;
							width = (int) (height * displayAspectRatio);
						} else {
							// not wide enough, fix width
							width = widthSpec;
							height = (int) (width / displayAspectRatio);
						}
						break;
					case FIT_PARENT_SCALING_MODE:
					default:
						if (shouldBeWider) {
							// too wide, fix width
							width = Math.min(this.videoWidth, widthSpec);
							height = (int) (width / displayAspectRatio);
						} else {
							// too high, fix height
							height = Math.min(this.videoHeight, heightSpec);
							width = (int) (height * displayAspectRatio);
						}
						break;
				}
			} else if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
				// the size is fixed
				width = widthSpec;
				height = heightSpec;

				// adjust size based on aspect ratio
				if (this.videoWidth * height < width * this.videoHeight) {
					// Comparing cross products compares the ratios without division. Integer
					// division truncates the shrunk side.
					width = height * this.videoWidth / this.videoHeight;
				} else if (this.videoWidth * height > width * this.videoHeight) {
					// Example: a 1280x720 video in 1000x1000 gives height 1000*720/1280 = 562.
					height = width * this.videoHeight / this.videoWidth;
				}
			} else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
				// only the width is fixed, adjust the height to match aspect
				// ratio if possible
				width = widthSpec;
				// Example: width 1080 with a 1920x1080 video gives height 607.
				height = width * this.videoHeight / this.videoWidth;
				if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpec) {
					// couldn't match aspect ratio within the constraints
					height = heightSpec;
				}
			} else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
				// only the height is fixed, adjust the width to match aspect
				// ratio if possible
				height = heightSpec;
				width = height * this.videoWidth / this.videoHeight;
				if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpec) {
					// couldn't match aspect ratio within the constraints
					width = widthSpec;
				}
			} else {
				// neither the width nor the height are fixed, try to use actual
				// video size
				width = this.videoWidth;
				height = this.videoHeight;
				if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpec) {
					// too tall, decrease both width and height
					height = heightSpec;
					width = height * this.videoWidth / this.videoHeight;
				}
				// The width check runs after the height check, so it may shrink a result already
				// reduced for height.
				if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpec) {
					// too wide, decrease both width and height
					width = widthSpec;
					height = width * this.videoHeight / this.videoWidth;
				}
			}
		}

		// Kept until the next measure() call.
		this.measuredWidth = width;
		this.measuredHeight = height;
	}

	public int getMeasuredWidth() {
		return this.measuredWidth;
	}

	public int getMeasuredHeight() {
		return this.measuredHeight;
	}

	public void setScalingMode(int scalingMode) {
		this.scalingMode = scalingMode;
	}
}
