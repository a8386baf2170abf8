package com.quavovo.kushow.util;

/**
 * The signed-in user's session values, cleared by SessionReset on logout. startupInfo keeps what
 * StartActivity found open at launch.
 */
public class UserSession {
    public static String sessionId = "";
    public static String sessionKey = "";
    public static String token = "";
    public static String nickname = "";
    public static String account = "";
    public static String avatar = "";
    public static String signature = "";
    public static String startupInfo = "";
}
