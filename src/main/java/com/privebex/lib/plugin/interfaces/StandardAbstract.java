package com.privebex.lib.plugin.interfaces;

import android.app.Activity;

import com.privebex.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.Plugin;

/** The "standard" plugin: exit dialog, more games and sound, as the carrier build wants them. */
public abstract class StandardAbstract extends Plugin {
    public abstract boolean isMoreGameEnabled();

    public abstract boolean isOperaterVersion();

    public abstract boolean isSoundEnabled();

    public abstract void showExit(Activity activity, PluginResultHandler handler);

    public abstract void showMoreGames();
}
