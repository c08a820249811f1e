/*
 * Checks the two lookups between order keys and pay codes in a JSON map from key to an object with
 * a payCode field. A value that is not an object ("bad") or that has no payCode ("none") yields
 * null. So do a null map, an empty or unknown key, and a null code.
 */
package cn.norrovia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayCodeUtilTest {
    private final JsonObject pays = Json.parse(
            "{\"gold\":{\"payCode\":\"P1\"},\"gem\":{\"payCode\":\"P2\"},\"bad\":\"P3\",\"none\":{}}").asObject();

    @Test
    public void payCodeOfOrderIdAndKeyOfPayCode() {
        assertEquals("P2", PayCodeUtil.getPayCode(pays, "gem"));
        // The reverse lookup returns the key whose object holds the code.
        assertEquals("gold", PayCodeUtil.findKeyByPayCode(pays, "P1"));
    }

    @Test
    public void nullEmptyAndMissingGiveNull() {
        assertNull(PayCodeUtil.getPayCode(null, "gem"));
        assertNull(PayCodeUtil.getPayCode(pays, ""));
        assertNull(PayCodeUtil.getPayCode(pays, "absent"));
        assertNull(PayCodeUtil.getPayCode(pays, "bad"));
        assertNull(PayCodeUtil.getPayCode(pays, "none"));
        assertNull(PayCodeUtil.findKeyByPayCode(null, "P1"));
        assertNull(PayCodeUtil.findKeyByPayCode(pays, null));
        // "P3" sits directly as the value of "bad" rather than in a payCode field, so it is not
        // found.
        assertNull(PayCodeUtil.findKeyByPayCode(pays, "P3"));
    }
}
