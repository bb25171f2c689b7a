/*
 * Lets a signed-in user change their password. onSave checks the three fields, then posts the old
 * and new password with the stored login credentials to the app's modifypassword action, and
 * closes the screen on success. initView must run before onSave, because it binds the fields,
 * wires the back arrow to finish(), and fetches the request queue and progress dialog that onSave
 * uses. The dialog is shown before the request is queued and is dismissed in both the reply
 * callback and the error callback.
 */
package com.velsarex.zhengbei.Member;

import android.content.Context;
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
import com.velsarex.zhengbei.R;
import com.velsarex.zhengbei.common.MyApp;
import com.velsarex.zhengbei.common.MyProgressDialog;
import com.velsarex.zhengbei.common.SPUtils;
import com.velsarex.zhengbei.common.baseActivity;
import com.velsarex.zhengbei.model.Jsonrtn;
import com.velsarex.zhengbei.model.Users;

import java.util.HashMap;
import java.util.Map;

public class ModifyActivity extends baseActivity {

    MyProgressDialog progressDialog;
    /**
     * These hold the old password, the new password and its confirmation, in that order, and are
     * bound in initView.
     */
    TextView tv_password, tv_p1, tv_p2;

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
        return R.layout.activity_modify;
    }


    @Override
    public void initView(View view) {
        tv_password = (TextView) view.findViewById(R.id.tv_password);
        tv_p1 = (TextView) view.findViewById(R.id.tv_p1);
        tv_p2 = (TextView) view.findViewById(R.id.tv_p2);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.getBackground().setAlpha(255);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The request queue is taken from the application object rather than built here, and
        // onSave adds its request to it.
        MyApp myApp = (MyApp) getApplication();
        mQueue = myApp.getmQueue();
        progressDialog = new MyProgressDialog(this);
    }

    @Override
    public void setListener() {
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    /**
     * Takes a View so it can serve as a click handler, but the view itself is not used.
     */
    public void onSave(View view) {
        // Only exact empty strings are rejected, so a field holding only spaces counts as filled
        // and is sent as it is.
        if (tv_password.getText().toString().equals("") || tv_p1.getText().toString().equals("") || tv_p2.getText().toString().equals("")) {
            Toast.makeText(this, "请输入完整", Toast.LENGTH_SHORT).show();
        } else {
            // A mismatch marks both new-password fields and stops here, so no dialog or request is
            // started.
            if (!tv_p1.getText().toString().equals(tv_p2.getText().toString())) {
                tv_p1.setError("确认密码与密码不一致!");
                tv_p2.setError("确认密码与密码不一致!");
            } else {
                progressDialog.show();
                String url = getString(R.string.appurl);
                url += "?action=modifypassword";
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("register:" + response);
                        progressDialog.dismiss();

                        Gson g = new Gson();
                        // The same reply is parsed twice, first as Jsonrtn and then as Users.
                        // Success needs status 1 in both; otherwise the msg of whichever parse
                        // failed its check is shown and the screen stays open.
                        Jsonrtn jsonrtn = g.fromJson(response, Jsonrtn.class);
                        if (jsonrtn.status == 1) {

                            Users users = g.fromJson(response, Users.class);
                            if (users.status == 1) {
                                Toast.makeText(ModifyActivity.this, "修改成功!请返回登陆", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(ModifyActivity.this, users.msg, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(ModifyActivity.this, jsonrtn.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, error.getMessage(), error);
                        System.out.println("error.getMessage() = " + error.getMessage());
                        progressDialog.dismiss();
                        Toast.makeText(ModifyActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("mobile", SPUtils.get(ModifyActivity.this, "user_name", "").toString());
                        params.put("appkey", SPUtils.get(ModifyActivity.this, "appkey", "").toString());
                        // Stored values fall back to empty strings, and user_id falls back to 0. A
                        // missing login therefore still sends a request, with user_id "0".
                        params.put("user_id", SPUtils.get(ModifyActivity.this, "user_id", 0).toString());

                        params.put("password_old", tv_password.getText().toString());
                        // Only the first new-password field is sent, since the confirmation has
                        // already been checked equal to it.
                        params.put("password", tv_p1.getText().toString());
                        return params;
                    }
                };
                // Sent once: a retry after a slow reply would send the old password again.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 10, 0, 1.0f));
                mQueue.add(stringRequest);
            }
        }

    }
}
