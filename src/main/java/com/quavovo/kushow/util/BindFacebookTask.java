/*
 * Holds the user's uid and token and the Facebook account's id, token and name, and passes them
 * unchanged to bindFacebook on whatever thread runs it.
 */
package com.quavovo.kushow.util;

/**
 * Wraps bindFacebook so it can be queued on ExecutorManager.
 */
final class BindFacebookTask implements Runnable {
    /**
     * Final fields set only here, so the values are fixed once queued.
     */
    final int uid;
    final String token;
    final String facebookUid;
    final String facebookToken;
    final String facebookName;

    BindFacebookTask(int uid, String token, String facebookUid, String facebookToken, String facebookName) {
        this.uid = uid;
        this.token = token;
        this.facebookUid = facebookUid;
        this.facebookToken = facebookToken;
        this.facebookName = facebookName;
    }

    @Override
    public void run() {
        FacebookApi.bindFacebook(uid, token, facebookUid, facebookToken, facebookName);
    }
}
