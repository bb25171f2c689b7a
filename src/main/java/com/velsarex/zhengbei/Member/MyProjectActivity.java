/*
 * Paged list of the member's own projects. getProjectList posts the current page, a page size of
 * 20 and the stored login to get_user_project_list on the submit address; on page 1 the reply
 * replaces the list, otherwise it appends, and ProjectAdapter is then told the data changed.
 * Pulling down calls initProject to restart at page 1, pulling up advances page and fetches the
 * next one, and onRestart also reloads from page 1. A status -1 reply sends the member to
 * LoginActivity and closes this list.
 */
package com.velsarex.zhengbei.Member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velsarex.zhengbei.GridViewAdapter.ProjectAdapter;
import com.velsarex.zhengbei.LoginActivity;
import com.velsarex.zhengbei.R;
import com.velsarex.zhengbei.common.MyProgressDialog;
import com.velsarex.zhengbei.common.SPUtils;
import com.velsarex.zhengbei.common.baseActivity;
import com.velsarex.zhengbei.model.ProjectBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The member's own projects with their review state; each row edits, deletes or views its project.
 */
public class MyProjectActivity extends baseActivity {

    PullToRefreshListView pullToRefreshListView;
    ProjectAdapter projectAdapter;
    /**
     * The list object handed to ProjectAdapter; here it is only cleared and appended to, each time
     * followed by notifyDataSetChanged.
     */
    ArrayList<ProjectBean.ItemsBean> projectBeanArrayList = new ArrayList<>();
    MyProgressDialog myProgressDialog;
    /**
     * 1-based page number, read by getParams when each request is sent and by the reply handler to
     * decide between replace and append.
     */
    int page = 1;
    /**
     * Sent as pagesize with every request.
     */
    int pagesize = 20;

    @Override
    public int bindLayout() {
        return R.layout.activity_my_project;
    }

    @Override
    public void initView(View view) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        myProgressDialog = new MyProgressDialog(this);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        projectAdapter = new ProjectAdapter(this, projectBeanArrayList, R.layout.layout_project_my, 0);
        pullToRefreshListView.setAdapter(projectAdapter);
        // BOTH allows pull-down and pull-up, which the listener below maps to reload and next
        // page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                initProject();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //当下拉到底部时，自动加载下一页数据
                page++;
                // page has already been advanced, so getParams sends the next page number, e.g. 2
                // after the first load.
                getProjectList();
            }
        });
        // The first load runs here, after the dialog and adapter exist, since getProjectList shows
        // the dialog and the reply fills the adapter's list.
        initProject();
    }

    // Back from the edit screen: reload so the changes show.
    @Override
    protected void onRestart() {
        super.onRestart();
        initProject();
    }

    /**
     * Reloads the list from the first page (also after a delete, from ProjectAdapter.go_remove).
     */
    public void initProject() {
        // Resetting page first also makes the reply handler clear the list instead of appending to
        // it.
        page = 1;
        getProjectList();
    }

    private void getProjectList() {
        // The dialog shows on every load, pull-to-refresh included.
        myProgressDialog.show();
        String url = getString(R.string.submiturl) + "?action=get_user_project_list";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("my project:" + response);
                        myProgressDialog.dismiss();
                        // Ends the pull animation for whichever pull started this load.
                        pullToRefreshListView.onRefreshComplete();
                        Gson g = new Gson();
                        ProjectBean temp = g.fromJson(response.replace("：", ":"), new TypeToken<ProjectBean>() {
                        }.getType());
                        // Expired login: LoginActivity opens with isBack 1 and this list closes,
                        // so nothing from this reply is added.
                        if (temp.getStatus() == -1) {
                            Toast.makeText(MyProjectActivity.this, "登陆失效,请重新登陆", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(MyProjectActivity.this, LoginActivity.class).putExtra("isBack", 1));
                            finish();
                            return;
                        }
                        // Page 1 replaces the list and later pages append, so two pull-ups after a
                        // fresh load show pages 1, 2 and 3 in order.
                        if (page == 1) {
                            projectBeanArrayList.clear();
                        }
                        projectBeanArrayList.addAll(temp.getItems());
                        projectAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MyProjectActivity.this, "加载数据失败!" + error.toString(), Toast.LENGTH_SHORT).show();
                // Both the pull animation and the dialog are ended on failure as well, so neither
                // is left running.
                pullToRefreshListView.onRefreshComplete();
                myProgressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Numbers go out as strings, e.g. page 2 and pagesize 20 become "2" and "20".
                map.put("page", page + "");
                map.put("pagesize", pagesize + "");
                map.put("mobile", SPUtils.get(MyProjectActivity.this, "user_name", "").toString());
                map.put("appkey", SPUtils.get(MyProjectActivity.this, "appkey", "").toString());
                // user_id defaults to 0 before any login and is sent as "0".
                map.put("user_id", SPUtils.get(MyProjectActivity.this, "user_id", 0).toString());
                return map;
            }
        };
        // 10 s first timeout and up to 3 retries; with multiplier 1.0 each retry doubles the wait,
        // giving 10, 20, 40 and 80 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
        mQueue.add(stringRequest);
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void setListener() {
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void initParms(Bundle parms) {
    }
}
