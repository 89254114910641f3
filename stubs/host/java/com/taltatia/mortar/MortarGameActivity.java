/*
 * The static initializer calls into NativeGameLib so the native library loads with this class;
 * sActivity and mViewContainer stay null until onCreate runs. QueueEventOnRenderThread starts its
 * looper thread on first use, under the class lock, and later runnables run on that one thread in
 * post order.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.FrameLayout;

import com.dornero.android.tencent.agsdk.AGSdkPlugin;
import com.taltatia.bricknet.AndroidSocialService;
import com.taltatia.bricknet.FacebookAndroid;

/**
 * Stand-in for the game engine's main activity: the static sActivity the glue reads, a view container whose child 0
 * stands for the render view, a render thread that QueueEventOnRenderThread feeds, and the lifecycle forwarding the
 * glue expects (Facebook, GameCircle, the system share, the AGSDK). Loading it loads the engine's native library.
 */
public class MortarGameActivity extends Activity {
    public static MortarGameActivity sActivity;
    private static Handler sRenderHandler;

    public FrameLayout mViewContainer;

    static {
        NativeGameLib.GetSyncObj();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
        mViewContainer = new FrameLayout(this);
        mViewContainer.addView(new View(this));
        setContentView(mViewContainer);
        AndroidSocialService.setActivity(this);
        FacebookAndroid.setActivity(this);
        FacebookAndroid.onCreate(savedInstanceState, this);
        GameCircleManager.setActivity(this);
        AGSdkPlugin.onActivityCreate(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AGSdkPlugin.onActivityRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FacebookAndroid.onResume();
        GameCircleManager.onResume();
        AGSdkPlugin.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FacebookAndroid.onPause();
        GameCircleManager.onPause();
        AGSdkPlugin.onActivityPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AGSdkPlugin.onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FacebookAndroid.onDestroy();
        AGSdkPlugin.onActivityDestroy(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FacebookAndroid.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookAndroid.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AGSdkPlugin.onActivityNewIntent(intent);
    }

    /** Runs the runnable on the render thread. */
    public static synchronized void QueueEventOnRenderThread(Runnable runnable) {
        if (sRenderHandler == null) {
            HandlerThread renderThread = new HandlerThread("GLThread");
            renderThread.start();
            sRenderHandler = new Handler(renderThread.getLooper());
        }
        sRenderHandler.post(runnable);
    }
}
