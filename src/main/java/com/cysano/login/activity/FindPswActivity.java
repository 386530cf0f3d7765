/*
 * Runs the first step of password recovery: the user enters a phone number, asks for a
 * verification code, then submits the phone number and code. onCreate sets the layout and wires
 * the click listeners in initViews, then initData builds the countdown timer and binds the clear
 * button; initData must come second because both use views found by initViews. Each request checks
 * input and connectivity, then posts a JSON body with a nonce, timestamp and sign through Retrofit
 * and RxJava. A successful submit hands the phone number to ResetPswActivity and closes this
 * screen.
 */
package com.cysano.login.activity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cysano.http.ApiSignUtils;
import com.cysano.http.RetrofitServiceManager;
import com.cysano.http.RxSchedulerUtils;
import com.cysano.login.LoginApiService;
import com.cysano.login.R;
import com.cysano.login.util.CodeCountDownTimer;
import com.cysano.login.util.InputFieldHelper;
import com.cysano.login.bean.GetCodeBean;
import com.cysano.login.bean.SignCodeBean;
import com.cysano.paycommon.PayConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The view fields are set only by initViews, so no handler or request method here may run before
 * onCreate has called it.
 */
public class FindPswActivity extends AppCompatActivity {
    ImageView backButton;
    EditText phoneEdit;
    ImageView clearPhoneButton;
    EditText codeEdit;
    TextView getCodeView;
    TextView submitView;

    /**
     * Each dialog is created in its observer's onSubscribe and dismissed in onNext or onError.
     */
    private ProgressDialog getCodeProgressDialog, submitProgressDialog;
    /**
     * Built in initData with 60000 ms and the get-code view, started after each get-code reply,
     * and cancelled in onDestroy.
     */
    private CodeCountDownTimer codeCountDownTimer;

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_findpsw_back);
        phoneEdit = (EditText) findViewById(R.id.et_user);
        codeEdit = (EditText) findViewById(R.id.et_code);
        getCodeView = (TextView) findViewById(R.id.tv_getcode);
        submitView = (TextView) findViewById(R.id.tv_findpsw);
        clearPhoneButton = (ImageView) findViewById(R.id.iv_close);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneEdit.setText("");
            }
        });
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestVerifyCode();
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitResetRequest();
            }
        });

    }

    private void initData() {
        // Needs getCodeView, so it depends on initViews having run.
        codeCountDownTimer = new CodeCountDownTimer(this, 60000L, getCodeView);
        // Links the clear icon to the phone field; the click that empties the field is wired
        // separately in initViews.
        InputFieldHelper.bindClearButton(phoneEdit, clearPhoneButton);
    }

    public void requestVerifyCode() {
        // Trimmed first, so a pasted " 13800000000 " is checked and sent without its spaces.
        final String phone = phoneEdit.getText().toString().trim();
        String packageName = AppUtils.getAppPackageName();
        // An empty field and a number rejected by RegexUtils.isMobileSimple both show the same
        // toast, and nothing is sent.
        if (TextUtils.isEmpty(phone) || !RegexUtils.isMobileSimple(phone)) {
            ToastUtils.showShort(getResources().getString(R.string.toast1));
        } else {
            // Checked before any request is built, so an offline tap shows a toast and never opens
            // a progress dialog.
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showShort(getResources().getString(R.string.toast6));
            } else {
                String nonceStr = ApiSignUtils.createNonceStr();
                String time = String.valueOf(ApiSignUtils.getTimestamp());
                // the sign covers only the nonce and the timestamp
                SortedMap<Object, Object> signMap = new TreeMap<>();
                signMap.put("noncestr", nonceStr);
                signMap.put("timestamp", time);
                String sign = ApiSignUtils.createSign(PayConfig.SIGN_KEY, signMap);
                // The JSON body carries mobile and packageName beside the signed pair; HashMap
                // gives no key order, so the order of fields in the JSON is not fixed.
                Map<String, String> params = new HashMap<>();
                params.put("mobile", phone);
                params.put("packageName", packageName);
                params.put("noncestr", nonceStr);
                params.put("timestamp", time);
                params.put("sign", sign);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), ApiSignUtils.toJson(params));
                // Nothing is sent until subscribe is called; the observer below handles the reply
                // or the failure.
                RetrofitServiceManager.getInstance().create(LoginApiService.class, ApiSignUtils.BASE_URL).getCode(body)
                        .compose(RxSchedulerUtils.<GetCodeBean>applySchedulers()).subscribe(new Observer<GetCodeBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.i("http", "onSubscribe");
                        // The last argument, false, makes the dialog non-cancelable, so it stays
                        // until onNext or onError dismisses it.
                        getCodeProgressDialog = ProgressDialog.show(FindPswActivity.this, getString(R.string.hint), getString(R.string.dialog2), false);
                    }

                    @Override
                    public void onNext(GetCodeBean getCodeModel) {
                        Log.i("http", "onNext");
                        if (getCodeProgressDialog != null) {
                            getCodeProgressDialog.dismiss();
                        }
                        // The timer starts on any reply that reaches onNext, whatever its msg
                        // says; only a failed call goes to onError and leaves the timer unstarted.
                        ToastUtils.showShort(getCodeModel.getMsg());
                        codeCountDownTimer.start();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("http", "onError:" + e);
                        if (getCodeProgressDialog != null) {
                            getCodeProgressDialog.dismiss();
                        }
                        // The error detail goes only to the log; the user always sees the same
                        // fixed message.
                        ToastUtils.showShort(getString(R.string.toast9));
                    }

                    @Override
                    public void onComplete() {
                        Log.i("http", "onComplete");
                    }
                });
            }


        }
    }

    /**
     * Validates the phone number as requestVerifyCode does, then the code, then connectivity; the
     * first failing check shows its own toast and stops the request.
     */
    public void submitResetRequest() {
        final String phone = phoneEdit.getText().toString().trim();
        final String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || !RegexUtils.isMobileSimple(phone)) {
            ToastUtils.showShort(getResources().getString(R.string.toast1));
        } else if (TextUtils.isEmpty(code) || code.length() != 6) {
            ToastUtils.showShort(getResources().getString(R.string.toast3));
        } else {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showShort(getResources().getString(R.string.toast6));
            } else {
                String nonceStr = ApiSignUtils.createNonceStr();
                String time = String.valueOf(ApiSignUtils.getTimestamp());
                String packageName = AppUtils.getAppPackageName();
                // Signed the same way as the get-code request, so securityCode and mobile are not
                // part of the sign input.
                SortedMap<Object, Object> signMap = new TreeMap<>();
                signMap.put("noncestr", nonceStr);
                signMap.put("timestamp", time);
                String sign = ApiSignUtils.createSign(PayConfig.SIGN_KEY, signMap);
                Map<String, String> params = new HashMap<>();
                params.put("mobile", phone);
                params.put("securityCode", code);
                params.put("noncestr", nonceStr);
                params.put("timestamp", time);
                params.put("sign", sign);
                params.put("packageName", packageName);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), ApiSignUtils.toJson(params));
                RetrofitServiceManager.getInstance().create(LoginApiService.class, ApiSignUtils.BASE_URL).signCode(body)
                        .compose(RxSchedulerUtils.<SignCodeBean>applySchedulers()).subscribe(new Observer<SignCodeBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.i("http", "onSubscribe");
                        // Uses its own dialog field, so a get-code dialog and a submit dialog
                        // never overwrite each other's reference.
                        submitProgressDialog = ProgressDialog.show(FindPswActivity.this, getString(R.string.hint), getString(R.string.dialog3), false);
                    }

                    @Override
                    public void onNext(SignCodeBean signCodeBean) {
                        Log.i("http", "onNext");
                        if (submitProgressDialog != null) {
                            submitProgressDialog.dismiss();
                        }
                        // On success this screen is finished, so Back from the reset screen does
                        // not return here. The server's message is passed to ToastUtils.showShort in both outcomes.
                        if (signCodeBean.isSucc()) {
                            // The trimmed phone number goes to ResetPswActivity under the "mobile"
                            // extra.
                            Intent intent = new Intent(FindPswActivity.this, ResetPswActivity.class);
                            intent.putExtra("mobile", phone);
                            startActivity(intent);
                            finish();
                        }
                        ToastUtils.showShort(signCodeBean.getMsg());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("http", "onError:" + e);
                        if (submitProgressDialog != null) {
                            submitProgressDialog.dismiss();
                        }
                        // Same fixed message as a failed get-code request; the user stays on this
                        // screen and can submit again.
                        ToastUtils.showShort(getString(R.string.toast9));
                    }

                    @Override
                    public void onComplete() {
                        Log.i("http", "onComplete");
                    }
                });
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views, or findViewById finds
        // nothing.
        setContentView(R.layout.activity_find_psw);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where the activity is destroyed before initData has
        // created the timer.
        if (codeCountDownTimer != null) {
            codeCountDownTimer.cancel();
        }
    }
}
