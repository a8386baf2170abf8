package com.quavovo.kushow.util;

public class NetworkStatus {
    public boolean connected;
    public int type;
    public int subtype;

    @Override
    public boolean equals(Object o) {
        NetworkStatus key = (NetworkStatus) o;
        return (key.connected == connected && key.type == type && key.subtype == subtype);
    }

    @Override
    public int hashCode() {
        // Ignores connected, which still agrees with equals. Type 1, subtype 2 gives 12, the same as
        // type 0, subtype 12.
        return type * 10 + subtype;
    }
}
