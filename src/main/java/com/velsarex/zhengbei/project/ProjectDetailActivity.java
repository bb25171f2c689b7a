/*
 * Shows one project fetched by id and lets a member mark interest in it or ask for its contact.
 * doBusiness posts get_project_detail with the member fields from member() plus id, fills the text
 * views, and turns the album images into an auto-scrolling ViewFlow with an indicator. The two
 * buttons go through widgetClick to submit, which posts to the submiturl base instead of appurl.
 * The favorite action bumps the locally held count, and the link action parses the reply again as
 * ProjectDetailBean to show the contact.
 */
package com.velsarex.zhengbei.project;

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
import com.velsarex.zhengbei.common.MyApp;
import com.velsarex.zhengbei.common.MyProgressDialog;
import com.velsarex.zhengbei.common.SPUtils;
import com.velsarex.zhengbei.common.Utils;
import com.velsarex.zhengbei.common.baseActivity;
import com.velsarex.zhengbei.common.bannerview.CircleFlowIndicator;
import com.velsarex.zhengbei.common.bannerview.ProjectImagePagerAdapter;
import com.velsarex.zhengbei.common.bannerview.ViewFlow;
import com.velsarex.zhengbei.model.CouselBean;
import com.velsarex.zhengbei.model.Jsonrtn;
import com.velsarex.zhengbei.model.ProjectDetailBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProjectDetailActivity extends baseActivity {

    int id = 0;
    /**
     * Local copy of the count, so a successful favorite can raise the number shown without
     * reloading the project.
     */
    int num_favorite = 0;
    TextView tv_title, tv_category, tv_area, tv_lb, tv_msg, tv_addtime, tv_num_view, tv_num_favorite, tv_linkperson, tv_linkmobile;
    ViewFlow viewFlow;
    CircleFlowIndicator indicator;
    MyProgressDialog myProgressDialog;

    @Override
    public void widgetClick(View v) {
        // 感兴趣 and 查看联系方式 both need a member; isNeedLogin opens the login screen otherwise.
        if (((MyApp) getApplication()).isNeedLogin(this, 1)) return;
        // Ids other than the two buttons fall through and do nothing.
        switch (v.getId()) {
            case R.id.go_favorite:
                submit("user_project_favorite");
                break;
            case R.id.go_link:
                submit("user_project_link");
                break;
        }
    }

    @Override
    public void initParms(Bundle parms) {
        // Defaults to 0 when the caller passes no id.
        id = parms.getInt("id", 0);
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_project_detail;
    }

    @Override
    public void initView(View view) {
        myProgressDialog = new MyProgressDialog(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.getBackground().setAlpha(255);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller reloads in onActivityResult.
                setResult(RESULT_OK);
                finish();
            }
        });
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_category = (TextView) view.findViewById(R.id.tv_category);
        tv_area = (TextView) view.findViewById(R.id.tv_area);
        tv_lb = (TextView) view.findViewById(R.id.tv_lb);
        tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        tv_addtime = (TextView) view.findViewById(R.id.tv_addtime);
        tv_num_view = (TextView) view.findViewById(R.id.tv_num_view);
        tv_num_favorite = (TextView) view.findViewById(R.id.tv_num_favorite);
        tv_linkperson = (TextView) view.findViewById(R.id.tv_linkperson);
        tv_linkmobile = (TextView) view.findViewById(R.id.tv_linkmobile);
        viewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
        indicator = (CircleFlowIndicator) view.findViewById(R.id.viewflowindic);
    }

    @Override
    public void setListener() {
        findViewById(R.id.go_favorite).setOnClickListener(this);
        findViewById(R.id.go_link).setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        myProgressDialog.show();
        String url = getString(R.string.appurl) + "?action=get_project_detail";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("project detail:" + response);
                myProgressDialog.dismiss();
                ProjectDetailBean temp = new Gson().fromJson(response.replace("：", ":"), ProjectDetailBean.class);
                // Any status other than 1 returns early, leaving every view at its layout default.
                if (temp.getStatus() != 1) {
                    Toast.makeText(ProjectDetailActivity.this, temp.getMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                ProjectDetailBean.ItemsBean item = temp.getItems();
                tv_title.setText(item.getTitle());
                tv_category.setText("类别:" + item.getCategory());
                tv_area.setText("地区:" + item.getArea());
                // Any lb other than "2" is supply, as on the edit screen.
                tv_lb.setText("2".equals(item.getLb()) ? "需求" : "供应");
                // msg is treated as HTML, so markup renders rather than showing as tags.
                tv_msg.setText(Html.fromHtml(item.getMsg()));
                tv_addtime.setText(Utils.getTimeShortStr(item.getAdd_time()));
                tv_num_view.setText("浏览:" + item.getNum_view());
                num_favorite = item.getNum_favorite();
                tv_num_favorite.setText("感兴趣:" + num_favorite);

                // Each album becomes a CouselBean with only img set; the other fields stay null.
                ArrayList<CouselBean> images = new ArrayList<>();
                for (ProjectDetailBean.ItemsBean.AlbumsBean album : item.getAlbums()) {
                    CouselBean couselBean = new CouselBean();
                    couselBean.setImg(album.getOriginal_path());
                    images.add(couselBean);
                }
                viewFlow.setAdapter(new ProjectImagePagerAdapter(ProjectDetailActivity.this, images, true));
                // Sized to the slide count, so 3 albums give a buffer of 3.
                viewFlow.setmSideBuffer(images.size());
                viewFlow.setFlowIndicator(indicator);
                // Started last, once the adapter and the indicator are attached.
                viewFlow.startAutoFlowTimer();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error.getMessage() = " + error.getMessage());
                myProgressDialog.dismiss();
                Toast.makeText(ProjectDetailActivity.this, getString(R.string.error_login), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The member fields put the view into his browse history; empty when logged out.
                Map<String, String> map = member();
                map.put("id", id + "");
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
        mQueue.add(stringRequest);
    }

    /**
     * Builds a new mutable map on each call, so each request can add its own "id" without touching
     * another's; a missing user_id is sent as "0" and missing strings as "".
     */
    Map<String, String> member() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", SPUtils.get(this, "user_name", "").toString());
        map.put("appkey", SPUtils.get(this, "appkey", "").toString());
        map.put("user_id", SPUtils.get(this, "user_id", 0).toString());
        return map;
    }

    /**
     * user_project_favorite raises the count shown; user_project_link answers with the contact.
     */
    void submit(final String action) {
        myProgressDialog.show();
        // Actions go to the submiturl resource, while the reads in this class use appurl.
        String url = getString(R.string.submiturl) + "?action=" + action;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(action + ":" + response);
                myProgressDialog.dismiss();
                Gson g = new Gson();
                Jsonrtn jsonrtn = g.fromJson(response.replace("：", ":"), Jsonrtn.class);
                // A status other than 1 shows msg for both actions and changes nothing on screen.
                if (jsonrtn.status != 1) {
                    Toast.makeText(ProjectDetailActivity.this, jsonrtn.msg, Toast.LENGTH_SHORT).show();
                } else if (action.equals("user_project_favorite")) {
                    Toast.makeText(ProjectDetailActivity.this, jsonrtn.msg, Toast.LENGTH_SHORT).show();
                    // Pre-increment updates the field and the label together: a count of 5 shows 6
                    // and the field keeps 6, so a second success shows 7.
                    tv_num_favorite.setText("感兴趣:" + (++num_favorite));
                } else {
                    // The same reply text is parsed again as ProjectDetailBean to read the contact
                    // from its items object.
                    ProjectDetailBean.ItemsBean item = g.fromJson(response.replace("：", ":"), ProjectDetailBean.class).getItems();
                    tv_linkperson.setText("联系人:" + item.getLinkperson());
                    tv_linkmobile.setText("联系电话:" + item.getLinkmobile());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error.getMessage() = " + error.getMessage());
                myProgressDialog.dismiss();
                Toast.makeText(ProjectDetailActivity.this, getString(R.string.error_login), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The same member fields and id as the detail request.
                Map<String, String> map = member();
                map.put("id", id + "");
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
        mQueue.add(stringRequest);
    }
}
