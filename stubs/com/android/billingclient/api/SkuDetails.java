// Stand-in for Google Play Billing's SkuDetails (no Play Store here): a product of the stand-in
// store's catalogue, in the older form.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String currencyCode;
    private final long priceMicros;

    SkuDetails(String sku, String currencyCode, long priceMicros) {
        this.sku = sku;
        this.currencyCode = currencyCode;
        this.priceMicros = priceMicros;
    }

    public String getSku() {
        return sku;
    }

    public String getPriceCurrencyCode() {
        return currencyCode;
    }

    public long getPriceAmountMicros() {
        return priceMicros;
    }
}
