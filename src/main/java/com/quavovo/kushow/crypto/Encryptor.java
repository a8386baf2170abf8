package com.quavovo.kushow.crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests of text, as lowercase hex (passwords are sent as their SHA-1 hex).
 */
public class Encryptor {

    /**
     * Digests the UTF-8 bytes of text with the given algorithm, e.g. "SHA-1".
     * Returns "" when the text is null or the algorithm is unknown.
     */
    public static String digest(String text, String algorithm) {
        if (text == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] bytes = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
