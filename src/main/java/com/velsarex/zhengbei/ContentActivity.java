/*
 * Fetches one text from the server and shows it in a single TextView. initParms reads the caption
 * and type extras, initView titles the toolbar with the caption and creates the progress dialog,
 * and doBusiness posts type to the get_content action. The Volley callback dismisses the dialog
 * and fills the text view with either the returned info or the server's message. doBusiness uses
 * tv_content and progressDialog, so initView must have run before it.
 */
package com.velsarex.zhengbei;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.velsarex.zhengbei.common.MyProgressDialog;
import com.velsarex.zhengbei.common.baseActivity;
import com.velsarex.zhengbei.model.Jsonrtn;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a terms text from the server: extras caption (the title) and type (mztk or ystk).
 */
public class ContentActivity extends baseActivity {
    TextView tv_content;
    MyProgressDialog progressDialog;
    String caption, type;

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void initParms(Bundle parms) {
        // Both extras default to an empty string, so a missing caption gives an empty title and a
        // missing type is still sent as an empty parameter.
        caption = parms.getString("caption", "");
        type = parms.getString("type", "");
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_content;
    }

    @Override
    public void initView(View view) {
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(caption);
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
        progressDialog.show();
        String url = getString(R.string.appurl) + "?action=get_content";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("content:" + response);
                progressDialog.dismiss();
                // Full-width colons in the reply are turned into ASCII colons before Gson maps it
                // into Jsonrtn.
                Jsonrtn jsonrtn = new Gson().fromJson(response.replace("：", ":"), Jsonrtn.class);
                // Status 1 shows info; any other status shows msg instead, so a refused request
                // still puts readable text on screen.
                tv_content.setText(jsonrtn.status == 1 ? jsonrtn.info : jsonrtn.msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error.getMessage() = " + error.getMessage());
                progressDialog.dismiss();
                // Any network or server failure replaces the content with the fixed error string
                // rather than leaving the view empty.
                tv_content.setText(getString(R.string.error_login));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("type", type);
                return map;
            }
        };
        // Volley policy: a 10 s first timeout and up to 3 retries; with multiplier 1.0 each retry
        // adds the current timeout to itself, so the attempts wait 10, 20, 40 and 80 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
        mQueue.add(stringRequest);
    }
}
