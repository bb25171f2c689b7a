/*
 * Login form. onClick checks that both mobile and password are filled, then posts them to the
 * login action; a status 1 reply stores the user name, appkey, user id and is_ver through SPUtils,
 * which the member screens read back to sign their requests. isBack, read from the extras, picks
 * the exit: 1 returns RESULT_OK to the caller, anything else opens MainActivity, and either way
 * the login screen finishes. goReg opens registration without closing this screen.
 */
package com.velsarex.zhengbei;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.velsarex.zhengbei.common.MyProgressDialog;
import com.velsarex.zhengbei.common.SPUtils;
import com.velsarex.zhengbei.common.baseActivity;
import com.velsarex.zhengbei.model.Users;

import java.util.HashMap;
import java.util.Map;

/**
 * Log in with mobile and password. Opened with isBack = 1 it returns to the screen that asked,
 * otherwise it opens the main screen.
 */
public class LoginActivity extends baseActivity {
    TextView tv_mobile, tv_password;
    MyProgressDialog progressDialog;
    /**
     * 1 when the caller wants a result back; 0 when the extra is absent.
     */
    int isBack;

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void initParms(Bundle parms) {
        isBack = parms.getInt("isBack", 0);
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_login;
    }

    @Override
    public void initView(View view) {
        tv_mobile = (TextView) view.findViewById(R.id.tv_mobile);
        tv_password = (TextView) view.findViewById(R.id.tv_password);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.getBackground().setAlpha(255);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressDialog = new MyProgressDialog(this);
    }

    @Override
    public void setListener() {
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    public void onClick(View view) {
        // Only exactly empty fields are refused; a field holding just spaces counts as filled.
        if (tv_mobile.getText().toString().equals("") || tv_password.getText().toString().equals("")) {
            Toast.makeText(this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        String url = getString(R.string.appurl);
        // The action goes into the query string, while the credentials travel in the form body
        // built from getParams.
        url += "?action=login";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("login:" + response);
                progressDialog.dismiss();
                // Full-width colons are turned into ASCII ones before Gson maps the reply into
                // Users.
                Users users = new Gson().fromJson(response.replace("：", ":"), Users.class);
                if (users.status == 1) {
                    // These four keys are the ones the member screens read back with SPUtils.get
                    // when building their requests.
                    SPUtils.put(LoginActivity.this, "user_name", users.mobile);
                    SPUtils.put(LoginActivity.this, "appkey", users.appkey);
                    SPUtils.put(LoginActivity.this, "user_id", users.userid);
                    SPUtils.put(LoginActivity.this, "is_ver", users.is_ver);
                    // The server message is shown on success too, before the screen closes.
                    Toast.makeText(LoginActivity.this, users.msg, Toast.LENGTH_SHORT).show();
                    // A caller that opened login for a result sees RESULT_OK; otherwise a fresh
                    // MainActivity is opened.
                    if (isBack == 1) {
                        setResult(RESULT_OK);
                    } else {
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    }
                    finish();
                } else {
                    // A refused login keeps the form and its input so the member can correct and
                    // resend.
                    Toast.makeText(LoginActivity.this, users.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                progressDialog.dismiss();
                // Failure leaves the form open with a fixed error string.
                Toast.makeText(LoginActivity.this, getString(R.string.error_login), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Volley builds the body from getParams when the request is sent, so the text in
                // the fields at that moment is what goes out.
                params.put("mobile", tv_mobile.getText().toString());
                params.put("password", tv_password.getText().toString());
                return params;
            }
        };
        // 10 s first timeout and up to 3 retries; with multiplier 1.0 each retry doubles the wait,
        // giving 10, 20, 40 and 80 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 10, 3, 1.0f));
        mQueue.add(stringRequest);
    }

    public void goReg(View view) {
        // Registration opens on top without finish, so Back returns to this form.
        startActivity(new Intent(this, RegisterActivity.class));
    }
}
