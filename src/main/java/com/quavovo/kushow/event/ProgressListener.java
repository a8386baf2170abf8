/*
 * Reports progress as a current count against a total.
 */
package com.quavovo.kushow.event;

public interface ProgressListener {
    public void onProgress(int progress, int total);
}
