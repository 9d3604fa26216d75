// Stand-in for Google Play Billing (not served here): only what InAppPurchaseManager calls.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String description;
    private final String price;
    private final String priceCurrencyCode;

    /**
     * Takes its fields directly here; the library's SkuDetails parses a JSON string.
     */
    SkuDetails(String sku, String description, String price, String priceCurrencyCode) {
        this.sku = sku;
        this.description = description;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
