/*
 * Singleton plugin that loads its game strings when it is initialized and shows the exit
 * confirmation on the thread post uses. The two buttons' listeners receive this plugin and the
 * caller's handler, and the exit step below is what closes the game's activity.
 */
package com.dornero.android.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.s1.lib.internal.ResourceManager;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResultHandler2;

/** The "game" plugin: the exit dialog. Exit confirms with OK after the game's exit step; cancel gives CANCEL. */
public class GamePlugin extends Plugin {
    private static GamePlugin sInstance;

    private ResourceManager resourceManager;

    private GamePlugin() {
    }

    /**
     * The first call creates the instance; every later call returns that same one.
     */
    public static GamePlugin getInstance() {
        if (sInstance == null) {
            sInstance = new GamePlugin();
        }
        return sInstance;
    }

    @Override
    protected void onInitialize(Context context) {
        // getString and showExit both read this manager, so onInitialize has to have run before
        // either is called.
        resourceManager = new ResourceManager(context);
        resourceManager.addResources("skynet/game", "string", new String[] { "values.xml" });
        resourceManager.load();
    }

    public String getString(String key) {
        return resourceManager.getString(key);
    }

    public void showExit(final Activity activity, final PluginResultHandler2 callback) {
        post(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(getString("game_exit_confirm"));
                // Not cancelable, so back or an outside touch cannot close it; the player has to
                // choose one of the two buttons.
                builder.setCancelable(false);
                builder.setPositiveButton(getString("EXIT"), new ExitClickListener(GamePlugin.this, activity, callback));
                builder.setNegativeButton(getString("CANCEL"), new CancelClickListener(GamePlugin.this, callback));
                builder.show();
            }
        });
    }

    /** The game's exit step: its activity closes. */
    public void onExit(Activity activity) {
        activity.finish();
    }
}
