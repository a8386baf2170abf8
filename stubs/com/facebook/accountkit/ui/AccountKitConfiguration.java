// Stand-in for AccountKit's AccountKitConfiguration (not served by any registry): the settings the stand-in phone screen reads.
package com.facebook.accountkit.ui;

import android.os.Parcel;
import android.os.Parcelable;

public final class AccountKitConfiguration implements Parcelable {
    final LoginType loginType;
    final AccountKitActivity.ResponseType responseType;
    final String[] smsWhitelist;
    final String defaultCountryCode;
    final AccountKitActivity.TitleType titleType;

    AccountKitConfiguration(LoginType loginType, AccountKitActivity.ResponseType responseType, String[] smsWhitelist,
                            String defaultCountryCode, AccountKitActivity.TitleType titleType) {
        this.loginType = loginType;
        this.responseType = responseType;
        this.smsWhitelist = smsWhitelist;
        this.defaultCountryCode = defaultCountryCode;
        this.titleType = titleType;
    }

    /**
     * This stub's builder has only these three setters, unlike AccountKit's, which also offers
     * others such as setInitialPhoneNumber and setReceiveSMS.
     */
    public static class AccountKitConfigurationBuilder {
        private final LoginType loginType;
        private final AccountKitActivity.ResponseType responseType;
        private String[] smsWhitelist;
        private String defaultCountryCode;
        private AccountKitActivity.TitleType titleType;

        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
            this.loginType = loginType;
            this.responseType = responseType;
        }

        public AccountKitConfigurationBuilder setSMSWhitelist(String[] smsWhitelist) {
            this.smsWhitelist = smsWhitelist;
            return this;
        }

        public AccountKitConfigurationBuilder setDefaultCountryCode(String defaultCountryCode) {
            this.defaultCountryCode = defaultCountryCode;
            return this;
        }

        public AccountKitConfigurationBuilder setTitleType(AccountKitActivity.TitleType titleType) {
            this.titleType = titleType;
            return this;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(loginType, responseType, smsWhitelist, defaultCountryCode, titleType);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(loginType.name());
        out.writeString(responseType.name());
        out.writeStringArray(smsWhitelist);
        out.writeString(defaultCountryCode);
        out.writeString(titleType == null ? null : titleType.name());
    }

    public static final Creator<AccountKitConfiguration> CREATOR = new Creator<AccountKitConfiguration>() {
        @Override
        public AccountKitConfiguration createFromParcel(Parcel in) {
            LoginType loginType = LoginType.valueOf(in.readString());
            AccountKitActivity.ResponseType responseType = AccountKitActivity.ResponseType.valueOf(in.readString());
            String[] whitelist = in.createStringArray();
            String country = in.readString();
            String title = in.readString();
            return new AccountKitConfiguration(loginType, responseType, whitelist, country,
                    title == null ? null : AccountKitActivity.TitleType.valueOf(title));
        }

        @Override
        public AccountKitConfiguration[] newArray(int size) {
            return new AccountKitConfiguration[size];
        }
    };
}
