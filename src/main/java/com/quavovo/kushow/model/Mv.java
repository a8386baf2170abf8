/*
 * Plain holder for an mv item's name, id, local path and URL.
 */
package com.quavovo.kushow.model;

public class Mv {
    public String mName;
    public int mId;
    public String mLocalPath;
    public String mUrl;

}
