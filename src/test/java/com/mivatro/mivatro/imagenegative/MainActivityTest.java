/*
 * Robolectric tests of the start screen against the billing client under stubs: prices on the
 * buttons, the multiple-images launch, an unpaid and a paid purchase, and consuming. Every test
 * goes through launch, which starts MainActivity from the manifest's launcher intent and drains
 * the main looper, so that the billing answers posted there arrive. buyAndConfirm then clicks a
 * buy button, confirms the dialog it raises and drains the looper again. That client cancels every
 * billing flow unless payNextBillingFlow was called first, so only that call makes a buy succeed.
 */
package com.mivatro.mivatro.imagenegative;

import static com.mivatro.mivatro.imagenegative.InAppPurchaseManager.NO_ADS_FEATURE_NAME;
import static com.mivatro.mivatro.imagenegative.InAppPurchaseManager.PREMIUM_FEATURE_NAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // The app's start: the activity that the manifest names as launcher
    private MainActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mivatro.mivatro.imagenegative");
        // Fails the test if the manifest's launcher is not MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Without idling, the posted connection, SKU and purchase answers would not have run yet,
        // and the buttons would lack their prices.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String buyAndConfirm(MainActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // The buy click raises a confirmation dialog; its message is read before confirming, so
        // the test can check the wording.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the billing-flow answer that was posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    // Also the README's start command: it writes a picture of the main screen
    @Test
    public void startShowsPricesAndOpensMultipleImages() throws Exception {
        MainActivity activity = launch();
        // These prices are the ones held in BillingClient's product list.
        assertEquals("Buy premium ($2.99)", ((Button) activity.findViewById(R.id.buy_premium_button)).getText().toString());
        assertEquals("Remove ads ($0.99)", ((Button) activity.findViewById(R.id.buy_no_ads_button)).getText().toString());

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, so the target folder must exist or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        activity.findViewById(R.id.multiple_images_button).performClick();
        // Returns the recorded start and removes it from the shadow's queue.
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MultipleImagesActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(MultipleImagesActivity.MULTIPLE_IMAGES_ACTIVITY_REQUEST_CODE, opened.requestCode);
    }

    @Test
    public void unpaidBuyBuysNothing() {
        MainActivity activity = launch();
        // Confirming still launches a flow, but it ends USER_CANCELED, so nothing is owned
        // afterwards and the button stays enabled.
        assertEquals("This feature allows you to unlock all premium features, and it costs $2.99.\nWould you like to buy it ?",
                buyAndConfirm(activity, R.id.buy_premium_button));
        assertFalse(activity.getInAppPurchaseManager().isItemPurchased(PREMIUM_FEATURE_NAME));
        assertTrue(activity.findViewById(R.id.buy_premium_button).isEnabled());
    }

    @Test
    public void paidBuyIsAcknowledgedThenConsumed() {
        // Must come before launch, so the SKU is waiting in paidSkus when the flow starts; that
        // one flow uses it up.
        BillingClient.payNextBillingFlow(NO_ADS_FEATURE_NAME);
        MainActivity activity = launch();
        String message = buyAndConfirm(activity, R.id.buy_no_ads_button);
        // The message is passed as the assertion text, so a failure shows the full wording.
        assertTrue(message, message.contains("remove ads, and it costs $0.99") && message.contains("restart the app"));
        assertFalse(activity.findViewById(R.id.buy_no_ads_button).isEnabled());
        // The toast shows that the manager acknowledged the paid purchase after the update
        // arrived.
        assertEquals("Acknowledged purchase", ShadowToast.getTextOfLatestToast());
        InAppPurchaseManager manager = activity.getInAppPurchaseManager();
        assertTrue(manager.isItemPurchased(NO_ADS_FEATURE_NAME));

        // The consume answer is also posted to the main looper, so the looper is drained before
        // checking.
        manager.consumePurchase(NO_ADS_FEATURE_NAME);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Consumed in app purchase!", ShadowToast.getTextOfLatestToast());
        assertFalse(manager.isItemPurchased(NO_ADS_FEATURE_NAME));
    }

    @Test
    public void consumeNotBoughtAndUnknownSku() {
        InAppPurchaseManager manager = launch().getInAppPurchaseManager();
        // Premium is never paid in these tests, so it is not owned here and the manager refuses
        // with a toast.
        manager.consumePurchase(PREMIUM_FEATURE_NAME);
        assertEquals("Cannot consume item because it is not purchased", ShadowToast.getTextOfLatestToast());
        assertEquals("USD", manager.getItemCurrencyCode(PREMIUM_FEATURE_NAME));
        // An unknown SKU gives "N/A" for both price and currency rather than failing.
        assertEquals("N/A", manager.getItemPrice("unknown"));
        assertEquals("N/A", manager.getItemCurrencyCode("unknown"));
    }
}
