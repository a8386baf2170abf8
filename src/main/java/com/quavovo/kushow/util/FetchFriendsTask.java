/*
 * Runnable that calls FacebookApi.fetchFriends with its stored token on whichever thread runs it.
 */
package com.quavovo.kushow.util;

final class FetchFriendsTask implements Runnable {
    final String token;

    FetchFriendsTask(String token) {
        this.token = token;
    }

    @Override
    public void run() {
        FacebookApi.fetchFriends(token);
    }
}
