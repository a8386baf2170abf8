package com.quavovo.kushow.filterandrecord.media;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.filterandrecord.filter.BeautifyFilter;

import jp.co.cyberagent.android.gpuimage.ab;
import jp.co.cyberagent.android.gpuimage.f;
import jp.co.cyberagent.android.gpuimage.g;
import jp.co.cyberagent.android.gpuimage.o;
import jp.co.cyberagent.android.gpuimage.p;
import jp.co.cyberagent.android.gpuimage.q;
import jp.co.cyberagent.android.gpuimage.r;
import jp.co.cyberagent.android.gpuimage.x;
import jp.co.cyberagent.android.gpuimage.y;

public class FilterFactory {
    public enum FilterType{
        FILTER_NONE,
        FILTER_Contrast, FILTER_Sepia,FILTER_GrayScale, FILTER_MonoChrome,
        FILTER_RGB,FILTER_Vignette,FILTER_Sketch,FILTER_Haze,FILTER_Beauty
    }
    /**
     * Each call builds a new filter instance. Unlisted types get the same filter as FILTER_NONE.
     */
    public static g createFilter(FilterType type){
        g filter;
        switch (type){
            case FILTER_NONE:
                filter = new g();
                break;

            case FILTER_Contrast:
                filter = new f(2.0f);
                ((f)filter).a(interpolate(60,0.0f,2.0f));
                break;
            case FILTER_Sepia:
                filter = new x();
                ((x)filter).a(interpolate(60, 0.0f, 2.0f));
                break;
            case FILTER_GrayScale:
                filter = new o();
                break;
            case FILTER_MonoChrome:
                filter = new q(1.0f, new float[] {
                        0.6f, 0.45f, 0.3f, 1.0f });
                ((q)filter).a(interpolate(70, 0.0f, 1.0f));
                break;
            case FILTER_RGB:
                filter = new r();
                ((r)filter).a(interpolate(40, 0.0f, 1.0f));
                ((r)filter).b(1);
                ((r)filter).c(1);
                break;
            case FILTER_Vignette:
                filter = new ab();
                ((ab)filter).a(interpolate(5, 0.0f, 1.0f));
                break;
            case FILTER_Sketch:
                filter = new y();
                break;
            case FILTER_Haze:
                filter = new p();
                ((p)filter).a(interpolate(10, -0.3f, 0.3f));
                ((p)filter).b(interpolate(10, -0.3f, 0.3f));
                break;
            case FILTER_Beauty:
                // Depends on HSingApplication.getInstance() being available when the filter is
                // created.
                filter = new BeautifyFilter(HSingApplication.getInstance());
                break;
            default:
                filter = new g();
                break;
        }
        return filter;
    }

    /**
     * Linear map from 0–100 onto start..end. For example, interpolate(60, 0, 2) = 1.2 and
     * interpolate(10, -0.3, 0.3) = -0.24. Values outside 0–100 extrapolate.
     */
    protected static float interpolate(int percentage, float start, float end) {
        return (end - start) * percentage / 100.0f + start;
    }
}
