/*
 * The start screen: it wires the premium, no-ads and multiple-images buttons and creates the
 * InAppPurchaseManager that runs purchases. A buy click passes a feature name to purchaseItem. The
 * manager reports back through two callbacks: methodsDoToWhenInAppPurchaseManagerIsLoaded writes
 * the prices into the buttons, and startPurchasedItem disables the button of a bought feature.
 */
package com.mivatro.mivatro.imagenegative;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mivatro.mivatro.imagenegative.Listeners.OnBuyNoAdsClickListener;
import com.mivatro.mivatro.imagenegative.Listeners.OnBuyPremiumClickListener;

public class MainActivity extends BuyableActivity implements OnBuyPremiumClickListener, OnBuyNoAdsClickListener {

    private InAppPurchaseManager _inAppPurchaseManager;
    private Button _buyPremiumButton;
    private Button _buyNoAdsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        _buyPremiumButton = findViewById(R.id.buy_premium_button);
        _buyPremiumButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBuyPremiumClick();
            }
        });
        _buyNoAdsButton = findViewById(R.id.buy_no_ads_button);
        _buyNoAdsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBuyNoAdsClick();
            }
        });
        findViewById(R.id.multiple_images_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Started for a result under MultipleImagesActivity's own request code, which
                // MainActivityTest checks.
                startActivityForResult(new Intent(MainActivity.this, MultipleImagesActivity.class),
                        MultipleImagesActivity.MULTIPLE_IMAGES_ACTIVITY_REQUEST_CODE);
            }
        });
        // Created last, after both buy buttons are found, because the manager's load and purchase
        // callbacks write to those button fields.
        _inAppPurchaseManager = new InAppPurchaseManager(this);
    }

    /**
     * Exposed so that tests can query purchase state and consume items.
     */
    public InAppPurchaseManager getInAppPurchaseManager() {
        return _inAppPurchaseManager;
    }

    @Override
    public void onBuyPremiumClick() {
        _inAppPurchaseManager.purchaseItem(InAppPurchaseManager.PREMIUM_FEATURE_NAME);
    }

    @Override
    public void onBuyNoAdsClick() {
        _inAppPurchaseManager.purchaseItem(InAppPurchaseManager.NO_ADS_FEATURE_NAME);
    }

    @Override
    public void methodsDoToWhenInAppPurchaseManagerIsLoaded() {
        // The price is shown as the store formats it, e.g. "$2.99" gives "Buy premium ($2.99)"; an
        // unknown SKU would show "N/A", which the tests expect getItemPrice to return for it.
        _buyPremiumButton.setText("Buy premium (" + _inAppPurchaseManager.getItemPrice(InAppPurchaseManager.PREMIUM_FEATURE_NAME) + ")");
        _buyNoAdsButton.setText("Remove ads (" + _inAppPurchaseManager.getItemPrice(InAppPurchaseManager.NO_ADS_FEATURE_NAME) + ")");
    }

    @Override
    public void startPurchasedItem(String sku) {
        // Any other SKU, such as a third product, leaves both buttons as they are.
        if (sku.equals(InAppPurchaseManager.PREMIUM_FEATURE_NAME)) {
            _buyPremiumButton.setEnabled(false);
        } else if (sku.equals(InAppPurchaseManager.NO_ADS_FEATURE_NAME)) {
            _buyNoAdsButton.setEnabled(false);
        }
    }
}
