// Stand-in for AccountKit's AccountKitCallback (not served by any registry).
package com.facebook.accountkit;

public interface AccountKitCallback<RESULT> {
    void onSuccess(RESULT result);

    void onError(AccountKitError error);
}
