package com.dornero.android.weixin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/** Re-encodes an image as JPEG of lower quality until it fits a byte size. */
final class ImageCompressor {
    private ImageCompressor() {
    }

    /** JPEG at quality 90, 80, ... 10 until it fits maxBytes (else the last try); the input itself when it fits or cannot be decoded. */
    static byte[] compressToSize(byte[] image, int maxBytes) {
        Bitmap bitmap = image.length <= maxBytes ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
        for (int quality = 90; bitmap != null && image.length > maxBytes && quality >= 10; quality -= 10) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            image = out.toByteArray();
        }
        return image;
    }
}
