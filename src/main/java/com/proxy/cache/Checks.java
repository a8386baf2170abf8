package com.proxy.cache;

/**
 * Argument checks for the cache classes.
 */
final class Checks {

    private Checks() {
    }

    static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
