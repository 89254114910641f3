/*
 * Stand-in for China Unicom unipay's welcome activity (com.unicom.dcLoader.welcomeview), which a Unicom build's splash
 * starts. It shows no carrier splash: like China Mobile's stand-in, it starts the game's activity and finishes.
 */
package com.unicom.dcLoader;

import cn.cmgame.billing.api.GameOpenActivity;

public class welcomeview extends GameOpenActivity {
}
