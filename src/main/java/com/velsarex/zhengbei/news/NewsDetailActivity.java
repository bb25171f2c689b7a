/*
 * Shows one article: the caller passes an id and a title, the title shows at once, and doBusiness
 * posts get_article_detail with that id. On status 1 the first item fills the title, the short
 * time and the HTML content; any other status or a network error ends in a toast. The view lookups
 * in initView must run before the response arrives, since the response handler writes to those
 * views.
 */
package com.velsarex.zhengbei.news;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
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
import com.velsarex.zhengbei.common.MyProgressDialog;
import com.velsarex.zhengbei.common.Utils;
import com.velsarex.zhengbei.common.baseActivity;
import com.velsarex.zhengbei.model.ArticleBean;

import java.util.HashMap;
import java.util.Map;

public class NewsDetailActivity extends baseActivity {

    int id = 0;
    String title = "";
    TextView tv_title, tv_addtime, tv_content;
    MyProgressDialog myProgressDialog;

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void initParms(Bundle parms) {
        // Defaults to 0 when the extra is missing, and the request then sends id "0".
        id = parms.getInt("id", 0);
        title = parms.getString("title", "");
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_news_detail;
    }

    @Override
    public void initView(View view) {
        myProgressDialog = new MyProgressDialog(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        // 255 makes the toolbar background fully opaque.
        toolbar.getBackground().setAlpha(255);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_addtime = (TextView) view.findViewById(R.id.tv_addtime);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        // The title the caller gave shows while the article loads.
        tv_title.setText(title);
    }

    @Override
    public void setListener() {
    }

    @Override
    public void doBusiness(Context mContext) {
        myProgressDialog.show();
        String url = getString(R.string.appurl) + "?action=get_article_detail";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("article detail:" + response);
                // Dismissed before parsing, so the dialog closes whatever the reply holds.
                myProgressDialog.dismiss();
                ArticleBean temp = new Gson().fromJson(response.replace("：", ":"), ArticleBean.class);
                if (temp.getStatus() == 1) {
                    // Only the first entry of items is shown.
                    ArticleBean.ItemsBean item = temp.getItems().get(0);
                    tv_title.setText(item.getTitle());
                    tv_addtime.setText(Utils.getTimeShortStr(item.getAdd_time()));
                    // content is treated as HTML, so markup renders as styled text instead of
                    // showing tags.
                    tv_content.setText(Html.fromHtml(item.getContent()));
                } else {
                    Toast.makeText(NewsDetailActivity.this, temp.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error.getMessage() = " + error.getMessage());
                myProgressDialog.dismiss();
                // Any Volley failure, timeouts included, shows the same error_login text.
                Toast.makeText(NewsDetailActivity.this, getString(R.string.error_login), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", id + "");
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
        // mQueue is not declared here, so it is the field inherited from baseActivity.
        mQueue.add(stringRequest);
    }
}
