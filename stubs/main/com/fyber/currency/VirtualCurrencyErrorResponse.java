// Part of the Fyber stand-in: the currency server's refusal.
package com.fyber.currency;

public class VirtualCurrencyErrorResponse {
    private final String message;

    public VirtualCurrencyErrorResponse(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
