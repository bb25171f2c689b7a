/*
 * Question form for a logged-in member. onSave rejects blank text, then posts it to user_ask
 * together with the mobile, appkey and user_id that LoginActivity stored through SPUtils. Status 1
 * closes the screen, status -1 opens LoginActivity with isBack 1 while keeping this form open, and
 * any other status only shows the server message.
 */
package com.velsarex.zhengbei.Member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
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
import com.velsarex.zhengbei.LoginActivity;
import com.velsarex.zhengbei.R;
import com.velsarex.zhengbei.common.MyProgressDialog;
import com.velsarex.zhengbei.common.SPUtils;
import com.velsarex.zhengbei.common.baseActivity;
import com.velsarex.zhengbei.model.Jsonrtn;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the member's question to the server (user_ask).
 */
public class AskActivity extends baseActivity {
    MyProgressDialog progressDialog;
    TextView tv_content;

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
        return R.layout.activity_ask;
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
        progressDialog = new MyProgressDialog(this);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
    }

    @Override
    public void setListener() {
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    public void onSave(View view) {
        // trim makes a question made only of spaces count as empty, so it is never sent.
        if (tv_content.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请输入咨询内容", Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        String url = getString(R.string.appurl) + "?action=user_ask";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                System.out.println("ask:" + response);
                // Full-width colons are turned into ASCII ones before Gson maps the reply into
                // Jsonrtn.
                Jsonrtn jsonrtn = new Gson().fromJson(response.replace("：", ":"), Jsonrtn.class);
                // The server message is shown for every status, before the branch below decides
                // what else happens.
                Toast.makeText(AskActivity.this, jsonrtn.msg, Toast.LENGTH_SHORT).show();
                if (jsonrtn.status == 1) {
                    finish();
                } else if (jsonrtn.status == -1) {
                    // This form stays underneath, so once the login screen finishes the member is
                    // back here with the text still in place and can save again.
                    startActivity(new Intent(AskActivity.this, LoginActivity.class).putExtra("isBack", 1));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(AskActivity.this, getString(R.string.error_login), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Stored values default to an empty string or 0, so a member who never logged in
                // sends empty mobile and appkey and user_id "0".
                map.put("mobile", SPUtils.get(AskActivity.this, "user_name", "").toString());
                map.put("appkey", SPUtils.get(AskActivity.this, "appkey", "").toString());
                map.put("user_id", SPUtils.get(AskActivity.this, "user_id", 0).toString());
                // The content is sent as typed, without the trim used for the emptiness check.
                map.put("content", tv_content.getText().toString());
                return map;
            }
        };
        // 10 s first timeout and up to 3 retries; with multiplier 1.0 each retry doubles the wait,
        // giving 10, 20, 40 and 80 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
        mQueue.add(stringRequest);
    }
}
