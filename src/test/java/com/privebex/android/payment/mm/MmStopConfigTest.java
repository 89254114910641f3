/*
 * Runs StopConfigUpdateTask against a local server. It checks that a second run within a day sends
 * no request, and that backdating the last check by 25 hours makes the next run fetch again. It
 * also checks that the stored config does not hold the JSON in plain form. loadStopConfig reads
 * what was stored, and filterChannels picks from "a::b": "a" with no open window, "b" while a
 * window covers now, and null for "a" alone.
 */
package com.privebex.android.payment.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.preference.PreferenceManager;

import com.privebex.lib.config.LogConfig;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.stub.server.MmEndpoints;
import com.s1.stub.server.SdkServer;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The MM stop config: fetched at most once a day, kept ciphered, and its open windows drop their company. */
@RunWith(RobolectricTestRunner.class)
public class MmStopConfigTest {
    /**
     * The static stop list and the served config outlive the test, so both are cleared here.
     */
    @After
    public void tearDown() throws Exception {
        SdkServer.stop();
        SdkServer.STATE.remove("mm.stop_config");
        Field stopList = MMConfigManager.class.getDeclaredField("stopList");
        stopList.setAccessible(true);
        ((List<?>) stopList.get(null)).clear();
    }

    @Test
    public void refreshedOnceADayAndOpenWindowsDropTheirCompany() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkEnvironment.init(app, "test_key", "test_secret");
        LogConfig.serverUrl = "http://127.0.0.1:" + SdkServer.start(0) + "/";
        int before = MmEndpoints.STOP_CONFIG_REQUESTS.size();
        new StopConfigUpdateTask(app).run();
        new StopConfigUpdateTask(app).run();
        // Two runs give one request, because the second run falls within the day after the first.
        assertEquals(before + 1, MmEndpoints.STOP_CONFIG_REQUESTS.size());
        assertEquals("test_key", MmEndpoints.STOP_CONFIG_REQUESTS.get(before).get("app_key"));
        MMConfigManager.loadStopConfig(app);
        assertEquals("a", MMConfigManager.filterChannels("a::b"));

        long now = System.currentTimeMillis() / 1000;
        // The first window runs from a minute ago to ten minutes ahead, in seconds since the
        // epoch; the second, from 0 to 1, closed long ago.
        SdkServer.STATE.put("mm.stop_config", "[{\"start_time\":" + (now - 60) + ",\"end_time\":" + (now + 600)
                + "},{\"start_time\":0,\"end_time\":1}]");
        // Putting the last check 25 hours back moves it past the one-day limit, so the next run
        // fetches.
        app.getSharedPreferences("privebex_mm_stop", 0).edit()
                .putLong("last_p_mm_stop_config_check_time", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        new StopConfigUpdateTask(app).run();
        assertEquals(before + 2, MmEndpoints.STOP_CONFIG_REQUESTS.size());
        String stored = PreferenceManager.getDefaultSharedPreferences(app).getString("p_server_mm_stop_config", "");
        // Stored, but not as plain JSON, since the key name start_time does not appear.
        assertFalse(stored.isEmpty() || stored.contains("start_time"));
        MMConfigManager.loadStopConfig(app);
        assertEquals("b", MMConfigManager.filterChannels("a::b"));
        assertNull(MMConfigManager.filterChannels("a"));
    }
}
