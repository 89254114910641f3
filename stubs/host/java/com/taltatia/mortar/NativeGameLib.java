package com.taltatia.mortar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game engine's native library loader: loads libmortar (stubs/host/native/mortar.c, built by the
 * build), the engine's native side, and holds the lock under which the glue calls into it. The native side hands
 * each call it gets to nativeCall, which prints it and keeps it in calls.
 */
public class NativeGameLib {
    private static final Object s_syncObj = new Object();
    /** The native calls so far, as printed, e.g. SkynetHelper.purchaseCallBack(0, 0, "COINS_SMALL", "500"). */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    static {
        System.loadLibrary("mortar");
    }

    public static Object GetSyncObj() {
        return s_syncObj;
    }

    /** Called by the native side for each call it gets. */
    static void nativeCall(String call) {
        System.out.println("  [native] " + call);
        calls.add(call);
    }
}
