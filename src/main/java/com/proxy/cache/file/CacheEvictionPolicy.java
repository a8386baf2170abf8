package com.proxy.cache.file;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Names a url's cache file: the MD5 of the url, in hex.
 */
public class CacheEvictionPolicy {

    public String generate(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
