package com.cysano.paycommon;

/** Settings shared with the maker's servers. */
public class PayConfig {
    /** Key of the request signature (ApiSignUtils.createSign); the servers hold the same key. */
    public static String SIGN_KEY = "cysano_sign_key";
}
