/*
 * Gson fills msg from the JSON field of that name.
 */
package com.cysano.login.bean;

/** Answer of LoginApiService.getCode. */
public class GetCodeBean {
    private String msg;

    public String getMsg() {
        return msg;
    }
}
