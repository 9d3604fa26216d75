// Stand-in for Google Play Billing (not served here): only what InAppPurchaseManager calls.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    List<String> skus;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skus = skus;
            return this;
        }

        // The stand-in sells in-app products only
        public Builder setType(String type) {
            // Ignores the type, unlike Play Billing, whose builder stores it.
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
