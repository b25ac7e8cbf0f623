// Part of the Facebook SDK 3.x stand-in (sign-in; its login and Graph servers are not rebuilt).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
