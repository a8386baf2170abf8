/*
 * Background thread that resolves a host name with a blocking lookup and caches the result in
 * PreferenceStore: names containing "local" store the gateway host's address as the login IP, any
 * other name stores its own address under that name.
 */
package com.quavovo.kushow.util;

final class HostResolveThread extends Thread {

    final String host;

    HostResolveThread(String host) {
        this.host = host;
    }

    @Override
    public void run() {
        super.run();

        if (host.contains("local")) {
            PreferenceStore.getInstance().setLoginIp(HostResolver.lookupHostAddress(ApiUrls.gatewayHost));
        } else {
            PreferenceStore.getInstance().putString(this.host, HostResolver.lookupHostAddress(this.host));
        }
    }

}
