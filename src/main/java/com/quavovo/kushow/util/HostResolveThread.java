package com.quavovo.kushow.util;

final class HostResolveThread extends Thread {

    final String host;

    HostResolveThread(String host) {
        this.host = host;
    }

    @Override
    public void run() {
        super.run();

        // A "local" host stores the gateway's address as the login IP. Any other host caches its
        // own address, which is null when the lookup fails.
        if (host.contains("local")) {
            String temp = HostResolver.lookupHostAddress(ApiUrls.gatewayHost);
            PreferenceStore.getInstance().setLoginIp(temp);
        } else {
            String host_ip = HostResolver.lookupHostAddress(this.host);
            PreferenceStore.getInstance().putString(this.host, host_ip);
        }
    }

}
