// Stand-in for AccountKit's AccountKit (not served by any registry): holds the account that signed in on the stand-in phone screen, until the process ends.
package com.facebook.accountkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AccountKit {
    private static Context applicationContext;
    private static Account currentAccount;

    private AccountKit() {
    }

    public static synchronized void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    /** Set by the stand-in phone screen (AccountKitActivity) when a number signs in. */
    public static synchronized void setCurrentAccount(Account account) {
        currentAccount = account;
    }

    /** Answers on the main looper: the signed-in account, or an error when there is none. */
    public static void getCurrentAccount(final AccountKitCallback<Account> callback) {
        final Account account;
        final boolean initialized;
        synchronized (AccountKit.class) {
            account = currentAccount;
            initialized = applicationContext != null;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!initialized) {
                callback.onError(new AccountKitError(AccountKitError.Type.INITIALIZATION_ERROR));
            } else if (account == null) {
                callback.onError(new AccountKitError(AccountKitError.Type.LOGIN_INVALIDATED));
            } else {
                callback.onSuccess(account);
            }
        });
    }
}
