package com.dornero.android.weixin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Loads an image file scaled down to fit a size. */
final class BitmapLoader {
    private BitmapLoader() {
    }

    /** The image at path fitted into width x height (keeping its proportions when asked); null when there is none. */
    static Bitmap loadScaledBitmap(String path, int width, int height, boolean keepRatio) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        if (keepRatio) {
            float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            width = Math.max(1, Math.round(bitmap.getWidth() * scale));
            height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
