package com.mivatro.mivatro.imagenegative;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // The app's start: the manifest's launcher activity; writes a picture of its screen
    @Test
    public void startShowsPricesAndOpensMultipleImages() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mivatro.mivatro.imagenegative");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Buy premium ($2.99)", ((Button) activity.findViewById(R.id.buy_premium_button)).getText().toString());
        assertEquals("Remove ads ($0.99)", ((Button) activity.findViewById(R.id.buy_no_ads_button)).getText().toString());

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        activity.findViewById(R.id.multiple_images_button).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MultipleImagesActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(MultipleImagesActivity.MULTIPLE_IMAGES_ACTIVITY_REQUEST_CODE, opened.requestCode);
    }
}
