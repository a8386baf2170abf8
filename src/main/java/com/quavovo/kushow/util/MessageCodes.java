/*
 * Classifies numeric message codes: 101 to 103 are notices, and 35, 40, 41 and 50 to 53 are
 * alerts.
 */
package com.quavovo.kushow.util;

public class MessageCodes {

    public static boolean isNoticeCode(int code) {
        return code == 102 || code == 101 || 103 == code;
    }

    public static boolean isAlertCode(int code) {
        return code == 35 || code == 40 || code == 41 || 50 == code || 51 == code || 52 == code || 53 == code;
    }
}
