// Stand-in for the Facebook SDK's LoginBehavior (not served by any registry): the behavior named by the code.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
