/*
 * Encodes a Bitmap as PNG bytes and, when asked, recycles it afterwards.
 */
package com.dornero.android.weixin;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** Bitmap to PNG bytes. */
final class BitmapUtils {
    private BitmapUtils() {
    }

    static byte[] toByteArray(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 100 here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Recycling must come after compress, because a recycled bitmap cannot be encoded. Once
        // recycle is true, the caller must not use the bitmap again.
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
