/*
 * Changes the phone number of a signed-in account in two steps. First, doYZM asks the server to
 * text a verification code and starts a 60-second countdown on the code button; then onClick
 * validates the form and doRegTrue posts the code and the new number. initView prefills the
 * current-number field from the stored login name and must run before either handler, because it
 * binds the fields, the queue and the progress dialog. Each request shows the dialog and dismisses
 * it in both callbacks, and a successful change shows a toast and closes the screen.
 */
package com.velsarex.zhengbei.Member;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.velsarex.zhengbei.R;
import com.velsarex.zhengbei.common.MyApp;
import com.velsarex.zhengbei.common.MyProgressDialog;
import com.velsarex.zhengbei.common.SPUtils;
import com.velsarex.zhengbei.common.baseActivity;
import com.velsarex.zhengbei.model.Jsonrtn;
import com.velsarex.zhengbei.model.Users;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class ModifyMobileActivity extends baseActivity {

    RequestQueue mQueue;
    MyProgressDialog progressDialog;
    TextView tv_mobile, tv_yzm, tv_mobile_new;
    Button btn_yzm;
    private Timer timer;
    private int time = 60;
    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void initParms(Bundle parms) {
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_modify_mobile;
    }


    @Override
    public void initView(View view) {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.getBackground().setAlpha(255);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        MyApp myApp = (MyApp) getApplication();
        mQueue = myApp.getmQueue();
        progressDialog = new MyProgressDialog(this);

        tv_mobile = (TextView) view.findViewById(R.id.tv_mobile);
        tv_mobile_new = (TextView) view.findViewById(R.id.tv_mobile_new);
        tv_yzm = (TextView) view.findViewById(R.id.tv_yzm);
        btn_yzm = (Button) view.findViewById(R.id.btn_yzm);


        // The field is prefilled from the stored login name, but the user can still edit it; the
        // edited value is what doYZM sends and what onClick checks.
        tv_mobile.setText(SPUtils.get(this, "user_name", "").toString());
    }

    @Override
    public void setListener() {
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    /**
     * Every check runs, so each invalid field gets its own error, but focus goes to the last
     * failing field in check order. For example, a 10-digit current number together with a 5-digit
     * code marks both fields and focuses the code field.
     */
    public void onClick(View view) {
        boolean cancel = false;
        View focusView = null;
        String mobile = tv_mobile.getText().toString();
        String vcode = tv_yzm.getText().toString();

        // Only lengths are checked, not whether the characters are digits: 11 characters for a
        // phone number and 6 for the code.
        if (TextUtils.isEmpty(mobile) || mobile.length() != 11) {
            tv_mobile.setError("手机号码无效!");
            focusView = tv_mobile;
            cancel = true;
        }
        if (TextUtils.isEmpty(vcode) || vcode.length() != 6) {
            tv_yzm.setError("验证码无效!");
            focusView = tv_yzm;
            cancel = true;
        }

        if (TextUtils.isEmpty(tv_mobile_new.getText().toString()) || tv_mobile_new.getText().toString().length() != 11) {
            tv_mobile_new.setError("新手机号无效!");
            focusView = tv_mobile_new;
            cancel = true;
        }
        if (cancel) {
            // There was an error; don't submit and focus a form field
            // with an error.
            focusView.requestFocus();
        } else {
            doRegTrue();
        }

    }

    /**
     * Sends the code and the new number. The account itself is identified by the stored login name
     * and credentials, not by the current-number field.
     */
    private void doRegTrue() {
        progressDialog.show();
        String url = getString(R.string.appurl);
        url += "?action=modifymobile";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("register:" + response);
                progressDialog.dismiss();

                Gson g = new Gson();
                // Success needs status 1 when the reply is read both as Jsonrtn and as Users;
                // otherwise that parse's msg is shown and the screen stays open.
                Jsonrtn jsonrtn = g.fromJson(response, Jsonrtn.class);
                if (jsonrtn.status == 1) {

                    Users users = g.fromJson(response, Users.class);
                    if (users.status == 1) {
                        Toast.makeText(ModifyMobileActivity.this, "修改成功!请返回登陆", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(ModifyMobileActivity.this, users.msg, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(ModifyMobileActivity.this, jsonrtn.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                System.out.println("error.getMessage() = " + error.getMessage());
                progressDialog.dismiss();
                Toast.makeText(ModifyMobileActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", SPUtils.get(ModifyMobileActivity.this, "user_name", "").toString());
                params.put("appkey", SPUtils.get(ModifyMobileActivity.this, "appkey", "").toString());
                params.put("user_id", SPUtils.get(ModifyMobileActivity.this, "user_id", 0).toString());
                params.put("smscode", tv_yzm.getText().toString());
                params.put("tel", tv_mobile_new.getText().toString());
                return params;
            }
        };
        // Volley's DefaultRetryPolicy adds the current timeout times the multiplier to the timeout
        // on each retry. With 3 retries and a multiplier of 1.0, the attempts time out after 10,
        // 20, 40 and 80 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 10, 3, 1.0f));
        mQueue.add(stringRequest);
    }


    public void doYZM(View view) {
        // Only an empty field blocks the code request here; unlike onClick, this check does not
        // look at the number's length.
        if (tv_mobile.getText().toString().equals("")) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else {
            progressDialog.show();
            String url = getString(R.string.appurl);
            url += "?action=get_sms_code_forget";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Gson g = new Gson();
                    Jsonrtn jsonrtn = g.fromJson(response, Jsonrtn.class);
                    if (jsonrtn.status == 1) {
                        Toast.makeText(ModifyMobileActivity.this, jsonrtn.msg, Toast.LENGTH_SHORT).show();
                        // The countdown starts only after the server reports success, so a failed
                        // request leaves the button usable. Each success creates a new timer.
                        MyCount mc =new MyCount(60000, 1000);
                        mc.start();
                        progressDialog.dismiss();
                    } else {
                        Toast.makeText(ModifyMobileActivity.this, jsonrtn.msg, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, error.getMessage(), error);
                    System.out.println("error.getMessage() = " + error.getMessage());
                    // On a network failure this shows the error_login string rather than the
                    // Volley error text that the other error callbacks display.
                    Toast.makeText(ModifyMobileActivity.this, getString(R.string.error_login), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    map.put("mobile", tv_mobile.getText().toString());
                    return map;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 10, 3, 1.0f));
            mQueue.add(stringRequest);
        }
    }

    /**
     * This is an inner, non-static class so its callbacks can reach btn_yzm. It disables the
     * button while counting and restores the label and enabled state when time runs out.
     */
    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left come from integer division, so 59,400 ms left shows 59. The
            // button is disabled again on every tick.
            btn_yzm.setText((millisUntilFinished / 1000) + "秒后重新获取");
            btn_yzm.setEnabled(false);
        }

        @Override
        public void onFinish() {
            btn_yzm.setText("获取验证码");
            btn_yzm.setEnabled(true);
        }
    }
}
