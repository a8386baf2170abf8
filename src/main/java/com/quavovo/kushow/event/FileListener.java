/*
 * Callbacks receiving a code and a path, with file bytes or without them.
 */
package com.quavovo.kushow.event;

public interface FileListener {
    public void onFileData(int code, String path, byte[] data);

    public void onFileEvent(int code, String path);
}
