// Stand-in for AccountKit's LoginType (not served by any registry): the login type named by the code.
package com.facebook.accountkit.ui;

public enum LoginType {
    PHONE
}
