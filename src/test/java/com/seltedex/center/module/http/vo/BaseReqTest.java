/*
 * Checks that BaseReq.createRequestParams returns exactly five parameters: model, method, JSON
 * args, the current unixtime and an MD5 secret over those values joined by slashes plus the cloud
 * key. It checks this for a one-entry argument map and for null arguments.
 */
package com.seltedex.center.module.http.vo;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BaseReqTest {
    /**
     * Formats the MD5 digest of the UTF-8 bytes as hex, padded to 32 digits because BigInteger
     * drops leading zeros.
     */
    private static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
    }

    /** The secret must sign exactly the sent fields. */
    private static void assertSigned(Map<String, String> p, String args) throws Exception {
        long t = Long.parseLong(p.get("unixtime"));
        // The timestamp is in seconds and need only be within 5 seconds of now, so the test does
        // not depend on an exact value.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - t) < 5);
        assertEquals("User", p.get("model"));
        assertEquals("getInfo", p.get("method"));
        assertEquals(args, p.get("args"));
        assertEquals(md5("User/getInfo/" + args + "/" + t + "/YOUR_CLOUD_API_KEY"), p.get("secret"));
        // A size of 5 proves that no unsigned field is sent alongside the signed ones.
        assertEquals(5, p.size());
    }

    @Test
    public void createRequestParamsSignsModelMethodArgsAndTime() throws Exception {
        assertSigned(new BaseReq("User", "getInfo", Collections.singletonMap("uid", "7")).createRequestParams(), "{\"uid\":\"7\"}");
        // Null arguments are sent and signed as the empty JSON object "{}".
        assertSigned(new BaseReq("User", "getInfo", null).createRequestParams(), "{}");
    }
}
