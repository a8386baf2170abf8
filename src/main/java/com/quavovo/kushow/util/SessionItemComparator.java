package com.quavovo.kushow.util;

import com.quavovo.kushow.model.SessionItem;

import java.util.Comparator;

public class SessionItemComparator implements Comparator{

    public SessionItemComparator() {
    }

    @Override
    public int compare (Object s1, Object s2) {
        return compareItems ((SessionItem)s1, (SessionItem)s2);
    }

    /**
     * Types above 100 sort first, highest first. All types up to 100 compare equal, so a stable
     * sort keeps their order.
     */
    public int compareItems (SessionItem s1, SessionItem s2) {
        //sort by type in descending order; types up to 100 count as equal
        if(s1.mType <= 100 && s2.mType <= 100) {
            return 0;
        }
        return s2.mType - s1.mType;
    }
}
