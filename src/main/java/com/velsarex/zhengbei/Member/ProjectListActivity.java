/*
 * Base for the member's paged project lists: a subclass supplies the server action, the toolbar
 * title and the row layout, and this class loads pages of projects into one shared list.
 * doBusiness makes the first request after initView has built the progress dialog, the toolbar and
 * the pull-to-refresh list. Pulling down resets page to 1 and pulling up increments it, and each
 * then calls initProject again. A response for page 1 empties the list first while later pages are
 * appended, and the adapter reads that same list, so one notifyDataSetChanged redraws it.
 */
package com.velsarex.zhengbei.Member;

import android.content.Context;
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
import com.velsarex.zhengbei.R;
import com.velsarex.zhengbei.common.MyProgressDialog;
import com.velsarex.zhengbei.common.SPUtils;
import com.velsarex.zhengbei.common.baseActivity;
import com.velsarex.zhengbei.model.ProjectBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The member's project lists (interests, contacts, browse history): each screen gives its action,
 * title and row layout. Pull down reloads, pull up loads the next page.
 */
public abstract class ProjectListActivity extends baseActivity {

    /**
     * action is sent as the action query parameter, title goes on the toolbar, and layout is the
     * row layout handed to ProjectAdapter.
     */
    String action, title;
    int layout;
    MyProgressDialog myProgressDialog;
    /**
     * The adapter holds this very list, so it must be cleared and filled in place, never replaced
     * by a new list.
     */
    ArrayList<ProjectBean.ItemsBean> projectBeanArrayList = new ArrayList<>();
    PullToRefreshListView pullToRefreshListView;
    ProjectAdapter projectAdapter;
    /**
     * page is 1-based: when it is 1 the next response replaces the list, and any larger value
     * appends to it. pagesize is sent as it is and never changes.
     */
    int page = 1;
    int pagesize = 20;

    ProjectListActivity(String action, String title, int layout) {
        this.action = action;
        this.title = title;
        this.layout = layout;
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public View bindView() {
        // Returning null makes baseActivity inflate bindLayout instead.
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_project_list;
    }

    @Override
    public void initView(View view) {
        myProgressDialog = new MyProgressDialog(this);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        projectAdapter = new ProjectAdapter(this, projectBeanArrayList, layout, 0);
        pullToRefreshListView.setAdapter(projectAdapter);
        // BOTH turns on pull-down refresh and pull-up loading, which reach the two callbacks
        // below.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Back to the first page, so the response clears the old rows before adding new
                // ones.
                page = 1;
                initProject();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //当下拉到底部时，自动加载下一页数据
                page++;
                initProject();
            }
        });
    }

    @Override
    public void setListener() {

    }

    @Override
    public void doBusiness(Context mContext) {
        // Runs after initView, so myProgressDialog, the list and the adapter already exist; this
        // loads page 1.
        initProject();
    }

    public void initProject() {
        myProgressDialog.show();
        // With action get_user_view_list, for example, the URL is the appurl string followed by
        // ?action=get_user_view_list.
        String url = getString(R.string.appurl) + "?action=" + action;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(action + ":" + response);
                        Gson g = new Gson();
                        // Full-width colons are turned into ASCII colons before Gson parses the
                        // body into a ProjectBean.
                        ProjectBean temp = g.fromJson(response.replace("：", ":"), new TypeToken<ProjectBean>() {
                        }.getType());
                        // The clear comes before the status check, so a page-1 reply whose status
                        // is not 1 leaves the list empty and shows the server's message.
                        if (page == 1) {
                            projectBeanArrayList.clear();
                        }
                        if (temp.getStatus() == 1) {
                            projectBeanArrayList.addAll(temp.getItems());
                        } else {
                            Toast.makeText(ProjectListActivity.this, temp.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        // This path and the error path both end the pull animation and close the
                        // dialog, so neither stays on screen.
                        projectAdapter.notifyDataSetChanged();
                        pullToRefreshListView.onRefreshComplete();
                        myProgressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error.getMessage() = " + error.getMessage());
                Toast.makeText(ProjectListActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                pullToRefreshListView.onRefreshComplete();
                myProgressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // user_id is stored as an int, so the Integer default 0 picks getInt and the field
                // is sent as "0" when no user is saved; mobile and appkey fall back to empty
                // strings.
                map.put("mobile", SPUtils.get(ProjectListActivity.this, "user_name", "").toString());
                map.put("appkey", SPUtils.get(ProjectListActivity.this, "appkey", "").toString());
                map.put("user_id", SPUtils.get(ProjectListActivity.this, "user_id", 0).toString());
                // The page number and the page size go in the POST form body beside the login
                // fields.
                map.put("page", page + "");
                map.put("pagesize", pagesize + "");
                return map;
            }
        };
        // The first timeout is 10 s with up to 3 retries; with a backoff multiplier of 1.0 Volley
        // doubles the timeout on each retry, giving 10, 20, 40 and then 80 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
        // mQueue is the application's shared queue, set in baseActivity.onCreate.
        mQueue.add(stringRequest);
    }
}
