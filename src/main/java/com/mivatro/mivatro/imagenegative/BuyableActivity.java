/*
 * Subclasses fill in both callbacks: MainActivity writes prices into its buttons on load, and
 * disables the button of each bought SKU.
 */
package com.mivatro.mivatro.imagenegative;

import androidx.appcompat.app.AppCompatActivity;

// An activity that owns an InAppPurchaseManager and is told by it what is loaded and bought
public abstract class BuyableActivity extends AppCompatActivity {
    public abstract void methodsDoToWhenInAppPurchaseManagerIsLoaded();

    public abstract void startPurchasedItem(String sku);
}
