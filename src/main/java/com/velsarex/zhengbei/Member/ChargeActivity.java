/*
 * Top-up form. It shows the balance passed in as an extra and posts a positive amount to
 * user_charge on the submit address, together with the login stored through SPUtils. onSave parses
 * the amount first and stops with a toast when it is not a number or not above zero. A status 1
 * reply closes the screen; other statuses leave the form open with the server message shown.
 */
package com.velsarex.zhengbei.Member;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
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
import com.velsarex.zhengbei.common.MyProgressDialog;
import com.velsarex.zhengbei.common.SPUtils;
import com.velsarex.zhengbei.common.baseActivity;
import com.velsarex.zhengbei.model.Jsonrtn;

import java.util.HashMap;
import java.util.Map;

public class ChargeActivity extends baseActivity {
    TextView tv_balance;
    EditText et_amount;
    MyProgressDialog progressDialog;
    /**
     * Display-only copy of the balance extra; nothing here updates it after a charge.
     */
    double balance = 0;

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void initParms(Bundle parms) {
        // 0 when the caller passes no balance.
        balance = parms.getDouble("balance", 0);
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_charge;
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

        tv_balance = (TextView) view.findViewById(R.id.tv_balance);
        et_amount = (EditText) view.findViewById(R.id.et_amount);
        // String concatenation prints the double the Java way, so a balance of 100 shows as 100.0.
        tv_balance.setText("" + balance);
        progressDialog = new MyProgressDialog(this);
    }

    @Override
    public void setListener() {
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    public void onSave(View view) {
        double amount = 0;
        try {
            // Unparsable input such as an empty field or "abc" throws and becomes 0, which the
            // check below refuses; "12.5" parses to 12.5 and passes.
            amount = Double.parseDouble(et_amount.getText().toString());
        } catch (Exception e) {
            amount = 0;
        }
        // Zero and negatives such as -5 are refused along with unparsable text.
        if (amount <= 0) {
            Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        // This action is sent to submiturl, not the appurl that the login and profile screens use.
        String url = getString(R.string.submiturl) + "?action=user_charge";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("user_charge:" + response);
                progressDialog.dismiss();
                Jsonrtn jsonrtn = new Gson().fromJson(response.replace("：", ":"), Jsonrtn.class);
                // LONG duration keeps the message readable even when the screen closes right
                // after.
                Toast.makeText(ChargeActivity.this, jsonrtn.msg, Toast.LENGTH_LONG).show();
                if (jsonrtn.status == 1) {
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // The Volley error text is appended to the toast, unlike the fixed error string
                // other screens show.
                Toast.makeText(ChargeActivity.this, "加载数据失败!" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // The field text goes out as typed, so "12.50" is sent as 12.50 rather than the
                // parsed 12.5.
                map.put("amount", et_amount.getText().toString());
                map.put("mobile", SPUtils.get(ChargeActivity.this, "user_name", "").toString());
                map.put("appkey", SPUtils.get(ChargeActivity.this, "appkey", "").toString());
                // user_id defaults to 0 before any login and is sent as "0".
                map.put("user_id", SPUtils.get(ChargeActivity.this, "user_id", 0).toString());
                return map;
            }
        };
        // 10 s first timeout and up to 3 retries; with multiplier 1.0 each retry doubles the wait,
        // giving 10, 20, 40 and 80 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 10, 3, 1.0f));
        mQueue.add(stringRequest);
    }
}
