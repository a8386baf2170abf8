// Stand-in for AccountKit's Account (not served by any registry): the signed-in phone account.
package com.facebook.accountkit;

public final class Account {
    private final PhoneNumber phoneNumber;

    public Account(PhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }
}
