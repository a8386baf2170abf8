// Stand-in for AccountKit's AccountKitError (not served by any registry): the errors the stand-in can meet.
package com.facebook.accountkit;

public class AccountKitError {
    /**
     * Only three error types exist here, where AccountKit's enum has many more.
     */
    public enum Type {
        INITIALIZATION_ERROR("AccountKit is not initialized"),
        ARGUMENT_ERROR("The login configuration is missing"),
        LOGIN_INVALIDATED("No account is logged in");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type errorType;

    public AccountKitError(Type errorType) {
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return "AccountKitError: " + errorType + ": " + errorType.getMessage();
    }
}
