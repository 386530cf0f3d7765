package com.cysano.login;

import com.cysano.login.bean.GetCodeBean;
import com.cysano.login.bean.SignCodeBean;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Calls of the sign-in server; the bodies are signed JSON (ApiSignUtils). */
public interface LoginApiService {
    /** Sends a verification code to the body's "mobile". */
    @POST("getCode")
    Observable<GetCodeBean> getCode(@Body RequestBody body);

    /** Checks the body's "securityCode" against the code sent to its "mobile". */
    @POST("signCode")
    Observable<SignCodeBean> signCode(@Body RequestBody body);
}
