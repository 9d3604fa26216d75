package com.mivatro.mivatro.imagenegative;

import android.provider.MediaStore;

import org.robolectric.annotation.Implements;

// Robolectric's own shadow of MediaStore.Images.Media.getBitmap gives a blank bitmap; this empty
// shadow takes its place, so that the real getBitmap decodes the picked image.
@Implements(MediaStore.Images.Media.class)
public class MediaStoreGetBitmapShadow {
}
