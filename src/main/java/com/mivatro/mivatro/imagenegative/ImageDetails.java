/*
 * Plain holder pairing an image's Uri with its display name.
 */
package com.mivatro.mivatro.imagenegative;

import android.net.Uri;

public class ImageDetails {
    public Uri uri;
    public String name;
}
