/*
 * Gson fills succ and msg from the response JSON; if succ is missing it stays false.
 */
package com.cysano.login.bean;

/** Answer of LoginApiService.signCode: whether the code was right, and the server's message. */
public class SignCodeBean {
    private boolean succ;
    private String msg;

    public boolean isSucc() {
        return succ;
    }

    public String getMsg() {
        return msg;
    }
}
