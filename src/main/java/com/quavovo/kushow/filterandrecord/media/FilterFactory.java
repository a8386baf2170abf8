/*
 * Maps each FilterType to a freshly built GPUImage filter, giving some types fixed strengths
 * picked as a percentage of a range through interpolate. Every call returns a new instance, so the
 * caller owns it and may reconfigure it. FILTER_NONE and the default branch both yield a plain
 * GPUImageFilter with no extra effect.
 */
package com.quavovo.kushow.filterandrecord.media;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.filterandrecord.filter.BeautifyFilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

public class FilterFactory {
    public enum FilterType{
        FILTER_NONE,
        FILTER_Contrast, FILTER_Sepia,FILTER_GrayScale, FILTER_MonoChrome,
        FILTER_RGB,FILTER_Vignette,FILTER_Sketch,FILTER_Haze,FILTER_Beauty
    }
    public static GPUImageFilter createFilter(FilterType type){
        GPUImageFilter filter;
        // A null type throws NullPointerException here; no current constant reaches the default
        // branch.
        switch (type){
            case FILTER_NONE:
                filter = new GPUImageFilter();
                break;

            case FILTER_Contrast:
                // The constructor's 2.0 is overridden at once: interpolate(60, 0, 2) = 2 * 60 /
                // 100 = 1.2.
                filter = new GPUImageContrastFilter(2.0f);
                ((GPUImageContrastFilter)filter).setContrast(interpolate(60,0.0f,2.0f));
                break;
            case FILTER_Sepia:
                filter = new GPUImageSepiaToneFilter();
                ((GPUImageSepiaToneFilter)filter).setIntensity(interpolate(60, 0.0f, 2.0f));
                break;
            case FILTER_GrayScale:
                filter = new GPUImageGrayscaleFilter();
                break;
            case FILTER_MonoChrome:
                filter = new GPUImageMonochromeFilter(1.0f, new float[] {
                        0.6f, 0.45f, 0.3f, 1.0f });
                ((GPUImageMonochromeFilter)filter).setIntensity(interpolate(70, 0.0f, 1.0f));
                break;
            case FILTER_RGB:
                filter = new GPUImageRGBFilter();
                ((GPUImageRGBFilter)filter).setRed(interpolate(40, 0.0f, 1.0f));
                ((GPUImageRGBFilter)filter).setGreen(1);
                ((GPUImageRGBFilter)filter).setBlue(1);
                break;
            case FILTER_Vignette:
                filter = new GPUImageVignetteFilter();
                ((GPUImageVignetteFilter)filter).setVignetteStart(interpolate(5, 0.0f, 1.0f));
                break;
            case FILTER_Sketch:
                filter = new GPUImageSketchFilter();
                break;
            case FILTER_Haze:
                filter = new GPUImageHazeFilter();
                ((GPUImageHazeFilter)filter).setDistance(interpolate(10, -0.3f, 0.3f));
                ((GPUImageHazeFilter)filter).setSlope(interpolate(10, -0.3f, 0.3f));
                break;
            case FILTER_Beauty:
                // Built with the object HSingApplication.getInstance() returns, not with a
                // caller-supplied context.
                filter = new BeautifyFilter(HSingApplication.getInstance());
                break;
            default:
                filter = new GPUImageFilter();
                break;
        }
        return filter;
    }

    /**
     * Linear map where percentage 0 gives start and 100 gives end; values outside 0..100
     * extrapolate past either end.
     */
    protected static float interpolate(int percentage, float start, float end) {
        return (end - start) * percentage / 100.0f + start;
    }
}
