/*
 * A single callback reporting the connected and available flags together.
 */
package com.quavovo.kushow.event;

public interface NetworkStateListener {
    public void onConnectionChanged(boolean connected, boolean available);
}
