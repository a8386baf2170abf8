package com.quavovo.kushow.util;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;

import java.util.Locale;

/**
 * Formats counts and play times, and measures text the way the input limits count it: an ASCII
 * character is one byte and half a word, any other character two bytes and one word.
 */
public class NumberFormatUtil {

    /**
     * Milliseconds as m:ss, or h:mm:ss from one hour on; 65000 gives "1:05".
     */
    public static String formatTime(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }

    /**
     * Below 10000 the plain number; then thousands and millions with one decimal, e.g. 12345
     * gives "12.3K".
     */
    public static String formatCount(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            return String.format(Locale.US, "%.1fK", count / 1000.0);
        }
        return String.format(Locale.US, "%.1fM", count / 1000000.0);
    }

    public static int getByteLength(String text) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return length;
    }

    /**
     * Two ASCII characters make one word, rounded up: "ab中" gives 2.
     */
    public static int countWords(String text) {
        return (getByteLength(text) + 1) / 2;
    }

    public static boolean containsChinese(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeScript.of(text.charAt(i)) == Character.UnicodeScript.HAN) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the digits and the plus signs of a phone number: "(02) 1234-5678" gives "0212345678".
     */
    public static String normalize(String phoneNumber) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < phoneNumber.length(); i++) {
            char c = phoneNumber.charAt(i);
            if (Character.isDigit(c) || c == '+') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The message for the reason code of a login result (MessageToast.showLocalized): 401 wrong password, 404 no such
     * account, 503 and 603 no link to the server; any other code is shown after "Login failed".
     */
    public static String getLoginFailureMessage(int reason) {
        HSingApplication app = HSingApplication.getInstance();
        switch (reason) {
            case 401:
                return app.getString(R.string.login_wrong_password);
            case 404:
                return app.getString(R.string.login_no_account);
            case 503:
            case 603:
                return app.getString(R.string.net_is_invalid_tip);
            default:
                return app.getString(R.string.login_fail) + reason;
        }
    }
}
