/*
 * Builds the parts of a signed request: a random nonce, a timestamp in seconds, and an upper-case
 * MD5 signature over the sorted parameters plus a shared key. It also turns a body map into JSON.
 * createSign follows the SortedMap's iteration order, so maps with equal entries give equal
 * signatures.
 */
package com.cysano.http;

import com.google.gson.Gson;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.SortedMap;

/** Signing of the requests to the sign-in server, and its address. */
public class ApiSignUtils {
    /** Address of the sign-in server, from the setting "cysano.api.base_url". */
    public static final String BASE_URL = System.getProperty("cysano.api.base_url", "http://127.0.0.1:18211/");

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A random string of 32 letters and digits. */
    public static String createNonceStr() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            // Each of the 32 characters is drawn on its own from the 62 in CHARS.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** Seconds since the epoch. */
    public static long getTimestamp() {
        // Integer division drops the milliseconds: 12,999 ms gives 12.
        return System.currentTimeMillis() / 1000;
    }

    /** Upper-case MD5 of "k1=v1&k2=v2&...&key=KEY" over the map's non-empty values, in key order. */
    public static String createSign(String key, SortedMap<Object, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Object, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            // Null and empty values and the entries keyed "sign" and "key" are skipped, so a map
            // that already holds its signature signs the same. Example: {a=1, b="", c=3} with key
            // K hashes the text "a=1&c=3&key=K".
            if (value != null && !"".equals(value) && !"sign".equals(entry.getKey()) && !"key".equals(entry.getKey())) {
                sb.append(entry.getKey()).append('=').append(value).append('&');
            }
        }
        sb.append("key=").append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(Charset.forName("UTF-8")));
            // Signum 1 reads the 16 digest bytes as a positive number; %032X pads it with leading
            // zeros to 32 upper-case hex digits.
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked, so callers need no handler.
            throw new IllegalStateException(e);
        }
    }

    public static String toJson(Map<String, String> params) {
        return new Gson().toJson(params);
    }
}
