// Part of the Fyber stand-in: coins handed out by the currency server.
package com.fyber.currency;

public class VirtualCurrencyResponse {
    private final double deltaOfCoins;
    private final String currencyId;
    private final String transactionId;

    public VirtualCurrencyResponse(double deltaOfCoins, String currencyId, String transactionId) {
        this.deltaOfCoins = deltaOfCoins;
        this.currencyId = currencyId;
        this.transactionId = transactionId;
    }

    public double getDeltaOfCoins() {
        return deltaOfCoins;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public String getLatestTransactionId() {
        return transactionId;
    }
}
