/*
 * Checks the core support classes, each against the environment that setUp initialises with the
 * test key and secret: config lookup, the PrefUtil key-value store, CacheManager expiry,
 * JsonMapper mapping in both directions, and ResourceManager string tables read from assets.
 */
package com.s1.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.privebex.lib.util.PrefUtil;
import com.s1.data.json.JsonMapper;
import com.s1.lib.internal.CacheManager;
import com.s1.lib.internal.ResourceManager;
import com.s1.lib.internal.SdkEnvironment;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tests of the core support library: config, key-value store, cache, JSON and string tables. */
@RunWith(RobolectricTestRunner.class)
public class CoreSupportTest {
    /** A bean mapped both ways. */
    public static class Notice {
        /**
         * Public fields in declaration order, which is the order toJson is expected to write them.
         */
        public int id;
        public String title;
    }

    @Before
    public void setUp() {
        SdkEnvironment.init(RuntimeEnvironment.getApplication(), "test_key", "test_secret");
    }

    @Test
    public void configReadsShippedKeysAndMissingKeyAsEmpty() {
        SdkEnvironment env = SdkEnvironment.getInstance();
        // The channel id comes from the shipped config, because init is given only the key and
        // secret.
        assertEquals("1000", env.getChannelId());
        assertEquals("test_key", env.getAppKey());
        // A missing key yields an empty string, not null.
        assertEquals("", env.getConfigValue("no_such_key"));
    }

    @Test
    public void storeReadsWhatTheOtherFormerNameWrote() {
        // BlacklistCallback writes the request time as a long, AppBlacklistChecker reads it back;
        // CheckUpdateCallback writes its time as a string that is read as a number.
        PrefUtil.put("skynet_impl_req_time", 1234L);
        assertEquals(1234L, PrefUtil.getLong("skynet_impl_req_time"));
        // Stored as a string yet read back as a long.
        PrefUtil.put("checkUpdate_time", "5678");
        assertEquals(5678L, PrefUtil.getLong("checkUpdate_time"));
        PrefUtil.remove("checkUpdate_time");
        // After remove, getLong gives -1 and getString gives null.
        assertEquals(-1L, PrefUtil.getLong("checkUpdate_time"));
        assertNull(PrefUtil.getString("checkUpdate_time"));
    }

    @Test
    public void cacheEntriesExpire() {
        CacheManager cache = CacheManager.getInstance();
        // The third argument is a lifetime: 86400 keeps the entry, and -1 makes it expire at once.
        cache.put("casual_notice/list", "[]", 86400L);
        assertEquals("[]", cache.get("casual_notice/list"));
        cache.put("casual_notice/list", "[]", -1L);
        assertNull(cache.get("casual_notice/list"));
        // putAt sets the time the entry was stored; 25 hours back is old enough for this key to
        // have expired.
        cache.putAt("version/checkupdate", "{}", System.currentTimeMillis() - 25L * 3600 * 1000);
        assertNull(cache.get("version/checkupdate"));
    }

    @Test
    public void jsonMapsBothWays() {
        JsonMapper mapper = new JsonMapper();
        Notice n = mapper.fromJson("{\"id\":7,\"title\":\"hi\"}", Notice.class);
        assertEquals(7, n.id);
        assertEquals("{\"id\":7,\"title\":\"hi\"}", mapper.toJson(n));
        List<Notice> list = mapper.fromJsonByType("[{\"id\":1},{\"id\":2}]",
                new com.google.gson.reflect.TypeToken<List<Notice>>() { }.getType());
        assertEquals(Arrays.asList(1, 2), Arrays.asList(list.get(0).id, list.get(1).id));
    }

    @Test
    public void stringTableIsReadFromAssets() {
        ResourceManager resources = new ResourceManager(RuntimeEnvironment.getApplication());
        resources.addResources("skynet/core", "string", new String[] { "values.xml" });
        resources.load();
        assertEquals("Network unavailable, please check your connection", resources.getString("NETWORK_ERROR"));
    }
}
