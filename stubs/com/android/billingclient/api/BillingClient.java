// Stand-in for Google Play Billing (not served here): only what InAppPurchaseManager calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// It answers unpaid: a billing flow ends USER_CANCELED unless a test has called payNextBillingFlow.
public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    // The stand-in's own products
    private static final List<SkuDetails> PRODUCTS = Arrays.asList(
            new SkuDetails("noads", "Remove ads", "$0.99", "USD"),
            new SkuDetails("premium_version", "Unlock all premium features", "$2.99", "USD"),
            new SkuDetails("negative_image_mark_area_feature", "Negate only a marked area", "$1.99", "USD"));
    // Purchases by SKU, held like the store's account
    private static final Map<String, Purchase> purchases = new HashMap<>();
    private static final Set<String> paidSkus = new HashSet<>();
    private static int lastToken;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener listener;

    // For tests only: the next billing flow of this SKU ends paid
    public static void payNextBillingFlow(String sku) {
        paidSkus.add(sku);
    }

    /**
     * The context is ignored in this stub; the library's client uses it to reach the Play Store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private final BillingClient client = new BillingClient();

        public Builder setListener(PurchasesUpdatedListener listener) {
            client.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub, while the library's builder turns on pending-purchase support
         * with it.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return client;
        }
    }

    // Like the real client, it answers on the main thread after the call returns
    private void answer(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static BillingResult result(boolean owned) {
        return new BillingResult(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
    }

    /**
     * Always reports setup OK and never calls onBillingServiceDisconnected, unlike the library,
     * which binds to the Play Store service and can fail or disconnect.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        answer(() -> stateListener.onBillingSetupFinished(result(true)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : PRODUCTS) {
            if (params.skus.contains(details.getSku())) {
                found.add(details);
            }
        }
        answer(() -> responseListener.onSkuDetailsResponse(result(true), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> held = new ArrayList<>(purchases.values());
        answer(() -> responseListener.onQueryPurchasesResponse(result(true), held));
    }

    /**
     * No purchase screen is shown in this stub, and the returned result is always OK.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        if (!paidSkus.remove(sku)) {
            answer(() -> listener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED), Collections.emptyList()));
        } else {
            Purchase purchase = new Purchase(sku, "token-" + ++lastToken);
            purchases.put(sku, purchase);
            answer(() -> listener.onPurchasesUpdated(result(true), Collections.singletonList(purchase)));
        }
        return result(true);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean owned = purchases.values().removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        answer(() -> responseListener.onConsumeResponse(result(owned), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener responseListener) {
        boolean owned = false;
        for (Purchase purchase : purchases.values()) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                owned = true;
            }
        }
        BillingResult billingResult = result(owned);
        answer(() -> responseListener.onAcknowledgePurchaseResponse(billingResult));
    }
}
