package com.privebex.android.impl.ui;

import android.widget.ImageView;

/** Shows the Baidu channel's splash image (asset privebex/splash/baidu.png), then starts the game. */
final class BaiduSplashLoader extends TelecomSplashLoader {
    BaiduSplashLoader(SkynetSplashActivity activity, ImageView view) {
        super(activity, view);
    }

    @Override
    String image() {
        return "privebex/splash/baidu.png";
    }
}
