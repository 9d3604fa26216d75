/*
 * Wraps the Play Billing client for three one-time in-app products: it loads their price details,
 * tracks which ones are owned, and drives the purchase, consume and acknowledge calls.
 * Construction starts a connection. Once setup succeeds, product details are fetched, then owned
 * purchases are queried, and only then does the owning activity get its loaded callback. The
 * isConnected and isInitializing flags gate every public call through reconnectIfDisconnected,
 * which retries setup at most once a minute. The context must be an Activity that is also a
 * BuyableActivity, because toasts, dialogs, the billing flow and the callbacks all cast it.
 */
package com.mivatro.mivatro.imagenegative;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InAppPurchaseManager implements PurchasesUpdatedListener {
    /**
     * Product ids passed to the details query in initialize; they are also the keys of both maps
     * below.
     */
    public static final String NO_ADS_FEATURE_NAME = "noads";
    public static final String AREA_CHOOSER_FEATURE_NAME = "negative_image_mark_area_feature";
    public static final String PREMIUM_FEATURE_NAME = "premium_version";

    private BillingClient billingClient;
    /**
     * Maps each product id to its price details, replaced as a whole after each successful details
     * query; it stays empty until then, so the price getters return "N/A".
     */
    private Map<String, SkuDetails> _skusDetails = new HashMap<>();
    /**
     * Maps each product id to its purchase, holding only purchases in the PURCHASED state (see
     * purchaseListToMap).
     */
    private Map<String, Purchase> _purchasesMap = new HashMap<>();
    private boolean isConnected = false;
    /**
     * Starts true so no public call proceeds before the first setup finishes; it is cleared on
     * every setup outcome and on disconnect.
     */
    private boolean isInitializing = true;
    /**
     * Wall-clock milliseconds of the last initialize call, used to throttle reconnects.
     */
    private long _lastInitializationTime = -1;
    private Context _context;

    public InAppPurchaseManager(Context context) {
        _context = context;
        initialize();
    }

    /**
     * True once more than 60000 ms have passed since initialize last ran; for example, a call 61
     * seconds after a failed setup allows a retry, while one after 30 seconds does not.
     */
    private boolean isEnoughTimePassedFromLastReconnect() {
        return System.currentTimeMillis() - _lastInitializationTime > 60000;
    }

    /**
     * Returns the store-formatted price, or "N/A" when the client is not connected, is still
     * initializing, or the id was not among the returned details.
     */
    public String getItemPrice(String itemName) {
        if (reconnectIfDisconnected() && _skusDetails.containsKey(itemName)) {
            return _skusDetails.get(itemName).getPrice();
        }
        return "N/A";
    }

    public String getItemCurrencyCode(String itemName) {
        if (reconnectIfDisconnected() && _skusDetails.containsKey(itemName)) {
            return _skusDetails.get(itemName).getPriceCurrencyCode();
        }
        return "N/A";
    }

    /**
     * Shows a confirm dialog built from the product's details and, on OK, launches the billing
     * flow; the outcome arrives later in onPurchasesUpdated, not here.
     */
    public void purchaseItem(String itemName) {
        if (reconnectIfDisconnected() == false) {
            showToast("Error purchasing item, please make sure you have internet connection and try again");
            return;
        }

        if (_skusDetails.containsKey(itemName) == false) {
            showToast("Error purchasing item, please make sure you have internet connection and try again. For more details contact support");
            return;
        }

        SkuDetails skuDetails = _skusDetails.get(itemName);
        String description = skuDetails.getDescription();
        // Lowercased so the description reads as part of the sentence built below.
        description = description.toLowerCase();
        String price = skuDetails.getPrice();
        String message =
                "This feature allows you to <b>" + description + "</b>, and it costs " + price + "." +
                        "<br/>Would you like to buy it ?";
        if(itemName.equals(NO_ADS_FEATURE_NAME)) {
            message += "<br/><br/>Note: After purchasing, you may have to restart the app to see no ads.";
        }

        // The listener captures the local skuDetails, so the flow is launched for the product
        // whose details were shown, even if the details map is replaced meanwhile.
        showBuyMessageOKCancel(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();

                billingClient.launchBillingFlow((Activity) _context, billingFlowParams);
            }
        });
    }

    /**
     * Answers from the map as it is now; updatePurchases is asynchronous, so the refresh it starts
     * only affects later calls.
     */
    public boolean isItemPurchased(String itemName) {
        if (reconnectIfDisconnected() == false) {
            return false;
        }

        updatePurchases(false);
        if (_purchasesMap.containsKey(itemName) &&
                _purchasesMap.get(itemName).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            return true;
        }

        return false;
    }

    /**
     * Queries owned one-time purchases and merges them through updatePurchasesMap; with
     * isFirstInit true it also fires the activity's loaded callback, which ends the setup chain
     * started in initialize.
     */
    public void updatePurchases(final boolean isFirstInit) {
        if (reconnectIfDisconnected() == false) {
            return;
        }

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.SkuType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                        Map<String, Purchase> purchasesMap =
                                purchaseListToMap(purchaseList);

                        updatePurchasesMap(purchasesMap);
                        if(isFirstInit) {
                            callDoAfterAdsMethods();
                        }
                    }
                }
        );
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK result merges the new purchases, a user cancel is ignored, and any other code only
        // shows a toast, leaving the map unchanged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            updatePurchasesMap(purchaseListToMap(purchases));
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // The user cancelled the purchase flow; nothing to report.
        } else {
            showToast("Error fetching in app products, please make sure you are connected to internet and try again");
        }
    }

    /**
     * Consumes an owned product so it can be bought again; on success the purchases are re-queried
     * and the activity's loaded callback runs again.
     */
    public void consumePurchase(String itemName) {
        if(reconnectIfDisconnected() == false) {
            return;
        }

        // isItemPurchased already checks the connection; this guard also ensures _purchasesMap
        // holds the item, so the get below returns a purchase.
        if(!isItemPurchased(itemName)) {
            showToast("Cannot consume item because it is not purchased");
            return;
        }

        Purchase purchase = _purchasesMap.get(itemName);
        String purchaseToken = purchase.getPurchaseToken();
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    showToast("Consumed in app purchase!");
                    updatePurchases(false);
                    callDoAfterAdsMethods();
                } else {
                    showToast("Error consuming in app purchase");
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Posts to the UI thread so it can be called from billing callbacks as well as from UI code.
     */
    private void showToast(final String text) {
        ((Activity)_context).runOnUiThread(new Runnable() {
            @Override public void run() {
                Toast.makeText(_context, text, Toast.LENGTH_LONG).show();}
        });
    }

    /**
     * Starts a new setup only when disconnected, not mid-setup, and more than a minute after the
     * last attempt, then returns whether the client is usable right now. Because initialize sets
     * isInitializing, the call that triggers a retry still returns false, and a successful
     * reconnect shows only on later calls.
     */
    private boolean reconnectIfDisconnected() {
        if (isConnected == false && isInitializing == false &&
                isEnoughTimePassedFromLastReconnect()) {
            initialize();
        }

        return isConnected == true && isInitializing == false;
    }

    /**
     * Builds a fresh client each time, registers this object for purchase updates, and chains
     * setup, then the product details query, then the purchase query.
     */
    private void initialize() {
        isInitializing = true;
        _lastInitializationTime = System.currentTimeMillis();
        billingClient = BillingClient.newBuilder(_context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Connected, so the details are fetched for the three product ids.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isConnected = true;
                    List<String> skuList = new ArrayList<>();
                    skuList.add(NO_ADS_FEATURE_NAME);
                    skuList.add(PREMIUM_FEATURE_NAME);
                    skuList.add(AREA_CHOOSER_FEATURE_NAME);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {
                                    // On failure the manager is marked disconnected and the
                                    // activity is still told that loading ended, so it is not left
                                    // waiting.
                                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                        showToast("Error fetching in app products, please make sure " +
                                                "you are connected to internet and try again");
                                        isConnected = false;
                                        isInitializing = false;
                                        callDoAfterAdsMethods();
                                        return;
                                    }

                                    Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
                                    for(int i = 0; i < skuDetailsList.size(); i++) {
                                        SkuDetails details = skuDetailsList.get(i);
                                        skuDetailsMap.put(details.getSku(), details);
                                    }

                                    // Ids the store did not return are simply absent from the map,
                                    // so the price getters and purchaseItem treat them as
                                    // unavailable.
                                    _skusDetails = skuDetailsMap;
                                    // Must be cleared before updatePurchases, whose
                                    // reconnectIfDisconnected check returns false while
                                    // initializing and would otherwise skip the first purchase
                                    // query and the loaded callback.
                                    isInitializing = false;
                                    updatePurchases(true);
                                }
                            });
                } else {
                    showToast("Error fetching in app products, please make sure " +
                            "you are connected to internet and try again");
                    // Same handling as a failed details query: flags reset and the activity still
                    // notified.
                    isConnected = false;
                    isInitializing = false;
                    callDoAfterAdsMethods();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Only the flags are reset; the next public call reconnects through
                // reconnectIfDisconnected once the one-minute throttle allows.
                isConnected = false;
                isInitializing = false;
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
            }
        });
    }

    /**
     * Runs the activity's loaded hook on the UI thread; it is called after the first init, after
     * any setup failure, and after a consume.
     */
    private void callDoAfterAdsMethods() {
        ((Activity)_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BuyableActivity) _context).methodsDoToWhenInAppPurchaseManagerIsLoaded();
            }
        });

    }

    /**
     * Keeps only PURCHASED entries, keyed by their first product id, so pending purchases never
     * count as owned; a later entry with the same id overwrites an earlier one.
     */
    private Map<String, Purchase> purchaseListToMap(List<Purchase> purchaseList) {
        Map<String, Purchase> purchasesMap = new HashMap<>();
        for(Purchase p : purchaseList) {
            if(p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            purchasesMap.put(p.getProducts().get(0), p);
        }

        return purchasesMap;
    }

    /**
     * Replaces the map only when the set of owned ids changes. For example, going from {noads} to
     * {noads, premium_version} notifies the activity for both ids, while the same key set again
     * does nothing, even if the purchase objects differ.
     */
    private void updatePurchasesMap(Map<String, Purchase> purchasesMap) {
        if(_purchasesMap.keySet().equals(purchasesMap.keySet()) == false) {
            _purchasesMap = purchasesMap;
            for(String sku : purchasesMap.keySet()) {
                ((Activity) _context).runOnUiThread(new Runnable() {
                    @Override public void run() {
                        ((BuyableActivity) _context).startPurchasedItem(sku);
                    }
                });

                Purchase p = purchasesMap.get(sku);
                // Acknowledgement is attempted only inside this key-set-change branch.
                if(p.isAcknowledged() == false) {
                    acknowledgePurchase(p);
                }
            }
        }
    }

    private void acknowledgePurchase(Purchase p) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(p.getPurchaseToken())
                        .build();

        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                // The toast is shown whatever the response code is.
                showToast("Acknowledged purchase");
            }
        };

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    /**
     * Renders the message as HTML so the bold and line-break tags take effect; Cancel has no
     * listener and just closes the dialog.
     */
    private void showBuyMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(_context)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
}
