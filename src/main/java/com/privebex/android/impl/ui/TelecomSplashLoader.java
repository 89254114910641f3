/*
 * Loads a splash image from the app's assets into the given view, then schedules the activity's
 * delayed starter on its animator. Subclasses change only the asset path, through image().
 */
package com.privebex.android.impl.ui;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;

/** Shows the carrier's splash image (asset privebex/splash/telecom.png) for two seconds, then starts the game. */
class TelecomSplashLoader {
    final SkynetSplashActivity activity;
    final ImageView view;

    TelecomSplashLoader(SkynetSplashActivity activity, ImageView view) {
        this.activity = activity;
        this.view = view;
    }

    String image() {
        return "privebex/splash/telecom.png";
    }

    void start() {
        // A missing or unreadable asset is only logged. The view stays empty, but the timer below
        // still runs, so the game starts either way.
        try (InputStream in = activity.getAssets().open(image())) {
            view.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.animator.postDelayed(activity.delayedStarter, 2000);
    }
}
