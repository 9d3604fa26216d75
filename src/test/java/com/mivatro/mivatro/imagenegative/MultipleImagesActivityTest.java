/*
 * Robolectric tests of MultipleImagesActivity: picking images through the system chooser, listing
 * their names, saving each one's negative to the gallery, clearing the list, and asking for
 * storage permission. answerChooser clicks the load button and feeds a result back as if the
 * chooser had returned it. The apply run is waited on by polling its progress dialog while
 * draining the main looper. Saved images are read back from the MediaStore by display name and
 * checked at their centre against 255 minus the source colour.
 */
package com.mivatro.mivatro.imagenegative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class MultipleImagesActivityTest {
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * JUnit makes a new test instance for each test method, so every test gets a fresh activity
     * and views.
     */
    private final MultipleImagesActivity activity = Robolectric.buildActivity(MultipleImagesActivity.class).setup().get();
    private final ContentResolver resolver = activity.getContentResolver();
    private final TextView list = activity.findViewById(R.id.selected_multiple_image_txt);

    private void answerChooser(int resultCode, Intent answer) {
        activity.findViewById(R.id.load_multiple_images_button).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Fails unless the load button started a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Delivers the answer to the activity's onActivityResult under the chooser's request code.
        shadowOf(activity).receiveResult(chooser.intent, resultCode, answer);
    }

    private static Bitmap bitmapOf(int width, int height, int color) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        return bmp;
    }

    private Bitmap savedInGallery(String name) throws Exception {
        // Looks up the row by display name; moveToFirst fails the test if nothing was saved under
        // that name.
        try (Cursor cursor = resolver.query(IMAGES, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DISPLAY_NAME + " = ?", new String[]{name}, null)) {
            assertTrue(cursor.moveToFirst());
            return MediaStore.Images.Media.getBitmap(resolver, ContentUris.withAppendedId(IMAGES, cursor.getLong(0)));
        }
    }

    // JPEG keeps a flat colour within a few steps
    private static void assertNegativeOf(int color, Bitmap negative) {
        // Samples only the centre pixel.
        int actual = negative.getPixel(negative.getWidth() / 2, negative.getHeight() / 2);
        assertEquals(255 - Color.red(color), Color.red(actual), 4);
        assertEquals(255 - Color.green(color), Color.green(actual), 4);
        assertEquals(255 - Color.blue(color), Color.blue(actual), 4);
    }

    @Test
    public void pickedImagesAreSavedAsNegatives() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery.png");
        // The first pick is a gallery row holding a 4x2 PNG; the second is a plain file carrying
        // an EXIF rotation.
        Uri inGallery = resolver.insert(IMAGES, values);
        try (OutputStream out = resolver.openOutputStream(inGallery)) {
            bitmapOf(4, 2, 0xff1040c0).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File turned = new File(activity.getCacheDir(), "turned.jpg");
        try (OutputStream out = new FileOutputStream(turned)) {
            bitmapOf(6, 2, Color.WHITE).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Marking the 6x2 JPEG as rotated by 90 degrees expects the activity to apply the
        // rotation: the saved negative is 2 wide and 6 tall.
        ExifInterface exif = new ExifInterface(turned.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Intent answer = new Intent();
        // Several picks arrive as ClipData items, and the list keeps them in order.
        ClipData clipData = ClipData.newRawUri(null, inGallery);
        clipData.addItem(new ClipData.Item(Uri.fromFile(turned)));
        answer.setClipData(clipData);
        answerChooser(Activity.RESULT_OK, answer);
        // The gallery row's name comes from its display name and the file's from its file name,
        // each ended by a newline.
        assertEquals("gallery.png\nturned.jpg\n", list.getText().toString());

        activity.findViewById(R.id.multiple_images_apply_button).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls at most 500 times at 20 ms, about 10 s, draining the looper each time so the
        // posted dismiss and toast run.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
        assertEquals("Done saving 2 negative photos to your gallery!", ShadowToast.getTextOfLatestToast());

        // The gallery gives a JPEG's name the ending .jpg
        Bitmap negative = savedInGallery("gallery.png.jpg");
        // Same width as the 4x2 source, since no rotation applies to it.
        assertEquals(4, negative.getWidth());
        assertNegativeOf(0xff1040c0, negative);
        Bitmap turnedNegative = savedInGallery("turned.jpg");
        assertEquals(2, turnedNegative.getWidth());
        assertEquals(6, turnedNegative.getHeight());
        // White turns to black.
        assertNegativeOf(Color.WHITE, turnedNegative);
    }

    @Test
    public void singleImageCancelAndClear() {
        // A single pick arrives as the intent's data rather than as ClipData.
        answerChooser(Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/one.jpg")));
        // A cancelled chooser leaves the list as it was.
        answerChooser(Activity.RESULT_CANCELED, null);
        assertEquals("one.jpg\n", list.getText().toString());

        activity.findViewById(R.id.load_multiple_images_clear_button).performClick();
        assertEquals("", list.getText().toString());
        // With nothing chosen, apply only shows a toast.
        activity.findViewById(R.id.multiple_images_apply_button).performClick();
        assertEquals("Please choose images", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionIsAskedUntilGranted() {
        PermissionManager permissionManager = new PermissionManager(activity);
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Not granted yet, so the call returns false and requests the permission.
        assertFalse(permissionManager.requestPermissions(permissions));
        assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // After the grant, the same call returns true.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        assertTrue(permissionManager.requestPermissions(permissions));
    }
}
