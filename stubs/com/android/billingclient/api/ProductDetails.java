// Stand-in for Google Play Billing's ProductDetails (no Play Store here): a one-time product of
// the stand-in store's catalogue.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String currencyCode, long priceMicros) {
        this.productId = productId;
        this.offer = new OneTimePurchaseOfferDetails(currencyCode, priceMicros);
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Never null here, as every product is one-time; the library returns null for products without
     * such an offer.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String currencyCode;
        private final long priceMicros;

        OneTimePurchaseOfferDetails(String currencyCode, long priceMicros) {
            this.currencyCode = currencyCode;
            this.priceMicros = priceMicros;
        }

        public String getPriceCurrencyCode() {
            return currencyCode;
        }

        public long getPriceAmountMicros() {
            return priceMicros;
        }
    }
}
