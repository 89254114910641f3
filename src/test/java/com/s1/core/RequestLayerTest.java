/*
 * Exercises TaskExecutor against a local HTTP server started for each test, with the access token
 * and secret cleared. It covers a synchronous reply parsed into a class and an asynchronous raw
 * reply delivered to a callback on the main thread. It also covers a server error that keeps its
 * code and message, and a request made with no network.
 */
package com.s1.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.privebex.lib.config.LogConfig;
import com.privebex.lib.internal.RequestResult;
import com.privebex.lib.internal.TaskExecutor;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.s1.stub.server.SdkServer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

/** Tests of the request layer (TaskExecutor) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {
    /** A reply bean that the echo endpoint fills. */
    public static class Echo {
        public String name;
        public int count;
    }

    @Before
    public void setUp() throws Exception {
        SdkEnvironment.init(RuntimeEnvironment.getApplication(), "test_key", "test_secret");
        // The environment is shared between tests, so token attributes left by another test are
        // cleared.
        SdkEnvironment.getInstance().setAttribute("access_token", null);
        SdkEnvironment.getInstance().setAttribute("token_secret", null);
        LogConfig.serverUrl = "http://127.0.0.1:" + SdkServer.start(0) + "/";
    }

    @After
    public void tearDown() {
        SdkServer.stop();
    }

    @Test
    public void replyIsParsedIntoTheClass() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("name", "fish");
        params.put("count", 3);
        // The last argument is the class the reply is parsed into; the echo endpoint answers with
        // the parameters it was sent.
        Object reply = TaskExecutor.request("POST", "echo", params, 0, Echo.class);
        assertTrue(reply instanceof Echo);
        assertEquals("fish", ((Echo) reply).name);
        assertEquals(3, ((Echo) reply).count);
    }

    @Test
    public void asyncReplyIsRawStringOnMainThread() throws Exception {
        final Object[] got = new Object[1];
        // A null class means the callback receives the raw reply string.
        TaskExecutor.execute("GET", "echo", Collections.singletonMap("a", "b c"), 0, null, new ServerCallback() {
            @Override
            public void onSuccess(Object result) {
                // Stores a marker in place of the result when the callback runs off the main
                // thread, so the assert exposes the wrong thread.
                got[0] = Looper.myLooper() == Looper.getMainLooper() ? result : "wrong thread";
            }

            @Override
            public void onError(ServerError error) {
                got[0] = error;
            }
        });
        // Waits about five seconds at most, idling the main looper so the posted callback can run.
        for (int i = 0; i < 500 && got[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The value with a space arrives intact, so it was encoded and decoded on the way.
        assertEquals("{\"a\":\"b c\"}", got[0]);
    }

    @Test
    public void serverErrorCarriesItsCode() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("code", 3001);
        params.put("detail", "no such code");
        // The error endpoint replies with the code and detail it is sent; request returns a
        // ServerError instead of throwing, and its toString gives the detail.
        Object reply = TaskExecutor.request("GET", "error", params, 0, null, 5000L);
        assertTrue(reply instanceof ServerError);
        assertEquals(3001, ((ServerError) reply).err_code);
        assertEquals("no such code", reply.toString());
    }

    @Test
    public void noNetworkIsReportedWithoutRequest() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = shadowOf(cm);
        shadow.setDefaultNetworkActive(false);
        // With no default network and no active network info, the layer reports failure before any
        // request is made.
        shadow.setActiveNetworkInfo(null);
        Object reply = TaskExecutor.request("GET", "echo", null, 0, null, 5000L);
        assertEquals(-75124, ((ServerError) reply).err_code);
        // Without the trailing long argument, the same failure comes back as RequestResult.FAILED
        // instead of a ServerError.
        assertSame(RequestResult.FAILED, TaskExecutor.request("GET", "echo", null, 0, null));
    }
}
