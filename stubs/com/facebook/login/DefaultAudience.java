// Stand-in for the Facebook SDK's DefaultAudience (not served by any registry): the audience named by the code.
package com.facebook.login;

public enum DefaultAudience {
    FRIENDS
}
