package com.zl.bulogame.game.sdk.po;

/**
 * A competition's banner. The banner text (title, content) of the active competition is kept as
 * the homepage notice; nothing reads a BannerAd's fields, so it has none.
 */
public class BannerAd {
}
