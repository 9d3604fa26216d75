/*
 * Writes a bitmap into the shared image collection: a MediaStore row is inserted first, then the
 * JPEG is streamed to the Uri that the insert returns.
 */
package com.mivatro.mivatro.imagenegative;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

public class SavePhotoUtils {
    // Saves the bitmap as a JPEG into the gallery under the given name
    public static void SaveImage(Bitmap bmp, Context context, String name) throws IOException {
        ContentValues values = new ContentValues();
        // The gallery may add a .jpg ending to this name: in the tests "gallery.png" is stored as
        // "gallery.png.jpg".
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // Even at quality 100, JPEG shifts colours slightly; the tests allow a few steps of
            // drift.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }
}
