// Part of the Facebook stand-in: why a Graph request failed.
package com.facebook;

public class FacebookRequestError {
    public enum Category {
        CLIENT,
        SERVER
    }

    private final int errorCode;
    private final String errorMessage;
    private final Category category;

    public FacebookRequestError(int errorCode, String errorMessage, Category category) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.category = category;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Always 0 in this stub, while the real class reports the sub-code that Graph sends.
     */
    public int getSubErrorCode() {
        return 0;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Category getCategory() {
        return category;
    }

    public String getErrorType() {
        return category == Category.CLIENT ? "OAuthException" : "GraphMethodException";
    }
}
