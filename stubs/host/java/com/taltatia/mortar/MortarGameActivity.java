package com.taltatia.mortar;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the game engine's main activity: the static sActivity the glue reads, a view container whose child 0
 * stands for the render view, and a render thread that QueueEventOnRenderThread feeds.
 */
public class MortarGameActivity extends Activity {
    public static MortarGameActivity sActivity;
    private static Handler sRenderHandler;

    public FrameLayout mViewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
        mViewContainer = new FrameLayout(this);
        mViewContainer.addView(new View(this));
        setContentView(mViewContainer);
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
