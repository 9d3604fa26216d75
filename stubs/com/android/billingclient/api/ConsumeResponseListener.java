// Stand-in for Google Play Billing (not served here): only what InAppPurchaseManager calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
