/*
 * Describes one selectable video filter: a display name read from string resources, a
 * FilterFactory type, normal and pressed drawables, and a numeric id. The constructor derives the
 * id from the type through setFilterId, and getFilterTypeById maps an id back to its type, so ids
 * 1 to 9 round-trip between the two switches.
 */
package com.quavovo.kushow.model.video;

import android.graphics.drawable.BitmapDrawable;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.filterandrecord.media.FilterFactory;

public class FilterObject {

    public String fName;
    public FilterFactory.FilterType fType;
    /**
     * Stays -1 when the type is not one of the nine mapped cases.
     */
    private int fId = -1;
    public BitmapDrawable fDrawable;
    public BitmapDrawable fDrawable_press;

    /**
     * nameResId is a string resource id for the display name. Reading it needs the application
     * instance to exist already.
     */
    public FilterObject(int nameResId, FilterFactory.FilterType type, BitmapDrawable drawable, BitmapDrawable pressDrawable) {
        this.fName = HSingApplication.getInstance().getResources().getString(nameResId);
        this.fType = type;
        // setFilterId writes fId itself and also returns it, so this stores the same value twice;
        // for example, FILTER_Sketch gives 8.
        this.fId = setFilterId(type);
        this.fDrawable = drawable;
        this.fDrawable_press = pressDrawable;
    }


    public int getFilterId() {
        return fId;
    }

    private int setFilterId(FilterFactory.FilterType fType) {
        // A null type throws NullPointerException here, since a switch on an enum reads its
        // ordinal.
        switch (fType) {
            case FILTER_NONE:
                fId = 1;
                break;
            case FILTER_Beauty:
                fId = 2;
                break;
            case FILTER_Contrast:
                fId = 3;
                break;
            case FILTER_Sepia:
                fId = 4;
                break;
            case FILTER_GrayScale:
                fId = 5;
                break;
            case FILTER_MonoChrome:
                fId = 6;
                break;
            case FILTER_RGB:
                fId = 7;
                break;
            case FILTER_Sketch:
                fId = 8;
                break;
            case FILTER_Haze:
                fId = 9;
                break;
            default:
                break;
        }
        return fId;
    }

    public static FilterFactory.FilterType getFilterTypeById(int filterId) {
        //未知 ID 时返回无特效
        FilterFactory.FilterType type;
        switch (filterId) {
            case 1:
                type = FilterFactory.FilterType.FILTER_NONE;
                break;
            case 2:
                type = FilterFactory.FilterType.FILTER_Beauty;
                break;
            case 3:
                type = FilterFactory.FilterType.FILTER_Contrast;
                break;
            case 4:
                type = FilterFactory.FilterType.FILTER_Sepia;
                break;
            case 5:
                type = FilterFactory.FilterType.FILTER_GrayScale;
                break;
            case 6:
                type = FilterFactory.FilterType.FILTER_MonoChrome;
                break;
            case 7:
                type = FilterFactory.FilterType.FILTER_RGB;
                break;
            case 8:
                type = FilterFactory.FilterType.FILTER_Sketch;
                break;
            case 9:
                type = FilterFactory.FilterType.FILTER_Haze;
                break;
            default:
                // So the -1 id of an unmapped type, or any id outside 1 to 9 such as 0 or 10,
                // comes back as FILTER_NONE.
                type = FilterFactory.FilterType.FILTER_NONE;
                break;

        }
        return type;
    }
}
