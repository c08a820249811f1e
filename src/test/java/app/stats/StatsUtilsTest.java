/*
 * Checks StatsUtils under Robolectric. It covers how the config given to ULStatisticsManager.init
 * decides the upload address, app id, secret and user id, and that a generated user id is kept in
 * shared preferences. It also checks the AES, XOR, hex and digest helpers. Each config call
 * re-initialises the manager, so each block of assertions sees only the config just passed.
 */
package app.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.norrovia.statistics.ULStatisticsConfig;
import cn.norrovia.statistics.ULStatisticsManager;

import com.eclipsesource.json.Json;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class StatsUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void config(String json) {
        ULStatisticsManager.init(context, new ULStatisticsConfig(Json.parse(json).asObject()));
    }

    @Test
    public void addressAppIdSecretAndUserIdComeFromTheConfig() {
        config("{\"appId\":\"A1\",\"secret\":\"S1\",\"extra\":{\"address\":\"http://127.0.0.1:1/up\",\"userId\":\"U1\"}}");
        assertEquals("http://127.0.0.1:1/up", StatsUtils.getServerAddress());
        assertEquals("A1", StatsUtils.getAppId());
        assertEquals("S1", StatsUtils.getSecretKey());
        assertEquals("U1", StatsUtils.getUserId());

        // An appId inside extra wins over the top-level A1, and with no address in extra the
        // default upload address is used.
        config("{\"appId\":\"A1\",\"secret\":\"S1\",\"extra\":{\"appId\":\"A2\",\"isThird\":false}}");
        assertEquals("A2", StatsUtils.getAppId());
        assertEquals("https://upload.stats.example/batchdataupload", StatsUtils.getServerAddress());

        // With debug on, the given appId and secret are set aside in favour of the default app id,
        // the debug secret and the test-mode upload address.
        config("{\"appId\":\"A1\",\"secret\":\"S1\",\"debug\":true}");
        assertEquals(StatsUtils.getDefaultAppId(), StatsUtils.getAppId());
        assertEquals("YOUR_DEBUG_SECRET", StatsUtils.getSecretKey());
        assertEquals("https://upload.stats.example/batchtestmodedataupload", StatsUtils.getServerAddress());
    }

    @Test
    public void aMadeUserIdIsKeptAcrossCalls() {
        // An empty extra carries no userId, so one is generated. A second call and the
        // statistics_shared preference must both return that same value.
        config("{\"extra\":{}}");
        String userId = StatsUtils.getUserId();
        assertFalse(userId.isEmpty());
        assertEquals(userId, StatsUtils.getUserId());
        assertEquals(userId, StatsUtils.getSpString(context, "statistics_shared", "userId", null));
    }

    @Test
    public void aesXorAndHexHelpers() {
        String key = "0123456789abcdef";
        String sealed = StatsUtils.encryptAes("norrovia", key);
        assertNotEquals("norrovia", sealed);
        assertEquals("norrovia", StatsUtils.decryptAes(sealed, key));

        // The first byte is 'h' XOR 5, and encoding the result again restores "hello", so the
        // transform undoes itself for this input.
        byte[] once = StatsUtils.xorEncode("hello");
        assertEquals('h' ^ 5, once[0]);
        assertEquals("hello", new String(StatsUtils.xorEncode(new String(once, StandardCharsets.UTF_8)), StandardCharsets.UTF_8));

        assertEquals("0aff", StatsUtils.toHex(new byte[]{0x0a, (byte) 0xff}));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StatsUtils.digestHex("abc".getBytes(), "MD5"));
        // An unknown algorithm gives the text "error!" rather than an exception, and null input
        // gives text starting with "error".
        assertEquals("error!", StatsUtils.digestHex("abc".getBytes(), "NOPE"));
        assertTrue(StatsUtils.digestHex(null, "MD5").startsWith("error"));
    }
}
