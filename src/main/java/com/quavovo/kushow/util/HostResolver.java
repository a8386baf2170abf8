/*
 * Maps host names to IP strings, answering at once from a cache while refreshing that cache on a
 * background HostResolveThread.
 */
package com.quavovo.kushow.util;

import java.net.InetAddress;

public class HostResolver {

    public static final String kmgrHost = ApiUrls.testPrefix + "kmgr.service.example";

    public static String resolveHost(String host) {
        String hostIp = null;

        // Any name containing "local" returns ApiUrls.gatewayHost itself, with no lookup and no
        // background thread.
        if (host.contains("local")) {
            hostIp = ApiUrls.gatewayHost;
        } else {
            // Returns the last cached address or the fixed fallback when none is cached, and
            // starts a new refresh thread on every call so later calls see a fresher result.
            hostIp = PreferenceStore.getInstance().getString(host, null);
            if (hostIp == null) {
                hostIp = "203.0.113.10";
            }
            Thread resolveThread = new HostResolveThread(host);
            resolveThread.start();
        }

        return hostIp;
    }

    /**
     * Blocking DNS lookup; on any failure the stack trace is printed and null is returned, so
     * callers must handle null.
     */
    public static String lookupHostAddress(String host) {
        String hostAddress = null;
        try {
            hostAddress = InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hostAddress;
    }

}
