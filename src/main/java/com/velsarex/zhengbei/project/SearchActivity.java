/*
 * Shows a pull-to-refresh list of projects loaded page by page from the server, filtered by
 * category, child category, province, supply/demand type (lb), keyword and sort order. Each filter
 * is held in a field; every filter change sets page back to 1 and calls initProject, which posts
 * the current fields as form parameters and either replaces the list (page 1) or appends to it.
 * The category and area pickers are filled from server responses, while the sort and lb pickers
 * use fixed lists. initView reads the intent extras first, wires the views and then starts the
 * first load, so that first request already carries the passed-in filters.
 */
package com.velsarex.zhengbei.project;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velsarex.zhengbei.GridViewAdapter.ProjectAdapter;
import com.velsarex.zhengbei.R;
import com.velsarex.zhengbei.common.MyApp;
import com.velsarex.zhengbei.common.MyProgressDialog;
import com.velsarex.zhengbei.common.Utils;
import com.velsarex.zhengbei.common.baseActivity;
import com.velsarex.zhengbei.model.AreaBean;
import com.velsarex.zhengbei.model.CategoryBean;
import com.velsarex.zhengbei.model.ProjectBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends baseActivity implements View.OnClickListener {

    /**
     * Shown when initProject starts and dismissed in both its success and error callbacks.
     */
    MyProgressDialog myProgressDialog;
    /**
     * The queue shared through MyApp; every request in this activity is added to it.
     */
    RequestQueue mQueue;
    /**
     * Replaced by a new picker each time a selector opens; every opener first dismisses the
     * current instance so two pickers are not visible together.
     */
    OptionsPickerView pvOptions;

    /**
     * The same list instance is handed to ProjectAdapter, so the clear and addAll calls in
     * initProject show up once notifyDataSetChanged runs.
     */
    ArrayList<ProjectBean.ItemsBean> projectBeanArrayList = new ArrayList<ProjectBean.ItemsBean>();
    PullToRefreshListView pullToRefreshListView;
    ProjectAdapter projectAdapter;
    TextView tv_category,tv_area,tv_sort,tv_lb,tv_keyword;
    /**
     * One-based page number sent with each list request: set to 1 by any filter change,
     * incremented by pull-up and decremented again when that request fails.
     */
    int page = 1;
    int pagesize = 20;
    /**
     * 0 means no category is chosen; in that case the child-category strip is hidden.
     */
    int category_id = 0;
    /**
     * Id of the checked child-category radio button, set back to 0 whenever a new top-level
     * category is picked.
     */
    int child_id = 0;
    /**
     * Province id taken from the area picker; 0 until one is chosen.
     */
    int provice =0;
    int city=0;
    String keyword="";
    String ordermsg="排序";
    /**
     * Text sent unchanged as the orderby parameter; it is replaced by the intent extra or by the
     * msg of the chosen sort option.
     */
    String orderby = " is_top desc,add_time desc";
    String lb = "0";//lb 0 全部 1 供应 2 需求
    /**
     * Comes from the intent and is passed only to ProjectAdapter.
     */
    int type = 0;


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
        return R.layout.activity_search;
    }
    /**
     * Scrollable strip holding the child-category RadioGroup; its visibility follows category_id
     * and the child-list response.
     */
    HorizontalScrollView horizontalScrollView;
    /**
     * Container for the RadioGroup; getCategoryChildList removes its first child before adding a
     * new group.
     */
    LinearLayout ll_activity_tabbar_content ;
    @Override
    public void initView(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        //设置NavigationIcon
        toolbar.getBackground().setAlpha(255);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        MyApp application = (MyApp) getApplication();
        myProgressDialog = new MyProgressDialog(this);
        pvOptions = new OptionsPickerView(this);
        mQueue = application.getmQueue();

        horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horscrol);
        // An absent extra gives 0, meaning all categories.
        category_id = getIntent().getIntExtra("category_id",0);
        type = getIntent().getIntExtra("type",0);
        // Only overrides the default "0" when the extra is present, so lb is never null when it is
        // later compared and sent.
        if(getIntent().getStringExtra("lb")!=null){
            lb = getIntent().getStringExtra("lb");
        }

        // Must be looked up before getCategoryChildList is called just below, because that method
        // touches the container at once, before its request is sent.
        ll_activity_tabbar_content = (LinearLayout) view.findViewById(R.id.ll_activity_tabbar_content);
        if(category_id==0){
            horizontalScrollView.setVisibility(View.GONE);
        }else{
            getCategoryChildList();
            horizontalScrollView.setVisibility(View.VISIBLE);
        }

        tv_lb = (TextView) view.findViewById(R.id.tv_lb);
        // For "0" the label keeps the text from the layout.
        if(lb.equals("1")){
            tv_lb.setText("供");
        }else if(lb.equals("2")){
            tv_lb.setText("需");
        }


        tv_area = (TextView) view.findViewById(R.id.tv_area);

        tv_sort = (TextView) view.findViewById(R.id.tv_sort);
        // getStringExtra returns null when the extra is absent, so the next check puts back the
        // default clause.
        orderby = getIntent().getStringExtra("orderby");
        if(orderby==null){
            orderby = " is_top desc,add_time desc";
        }

        if(getIntent().getStringExtra("ordermsg")!=null){
            tv_sort.setText(getIntent().getStringExtra("ordermsg"));
        }

        tv_category = (TextView) view.findViewById(R.id.tv_category);

        if(getIntent().getStringExtra("category")!=null) {
            tv_category.setText(getIntent().getStringExtra("category"));
        }

        tv_category.setOnClickListener(this);

        tv_keyword = (TextView) view.findViewById(R.id.tv_keyword);
        // With no keyword extra the text is set from null, which leaves the field empty, and the
        // request then sends an empty key.
        tv_keyword.setText(getIntent().getStringExtra("keyword"));

        tv_keyword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the key is the "enter" button
                if ((keyCode == KeyEvent.KEYCODE_ENTER)
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    // Perform action on key press
                    page = 1;
                    initProject();

                    return false;
                }
                return false;
            }
        });
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        projectAdapter = new ProjectAdapter(this, projectBeanArrayList, R.layout.layout_project,type);
        pullToRefreshListView.setAdapter(projectAdapter);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // BOTH turns on pull-down (reload page 1) and pull-up (load the next page).
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);


        // Set a listener to be invoked when the list should be refreshed.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                                                       @Override
                                                       public void onPullDownToRefresh(
                                                               PullToRefreshBase<ListView> refreshView) {
                                                           // Do work to refresh the list here.

                                                           page = 1;

                                                           initProject();
                                                       }

                                                       @Override
                                                       public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                                                           //当下拉到底部时，自动加载下一页数据
                                                           page++;

                                                           initProject();

                                                       }
                                                   }
        );

        // First load when the screen opens, with the filters read from the intent above.
        page = 1;

        initProject();
    }

    @Override
    public void setListener() {

    }

    @Override
    public void doBusiness(Context mContext) {

    }

    /**
     * Posts the current filters to get_project_list. The list is replaced when page is 1 and
     * appended to otherwise, and the refresh indicator and progress dialog are closed in both
     * outcomes.
     */
    private void initProject() {
        myProgressDialog.show();
        String url = getString(R.string.appurl) + "?action=get_project_list";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,// 请求地址
                new Response.Listener<String>() {// 请求发送成功的回调

                    @Override
                    public void onResponse(String response) {// 对返回的响应进行处理
                        System.out.println("index count:" + response);
                        //解析json
                        Gson g = new Gson();
                        // Full-width colons in the response are changed to ASCII colons before
                        // Gson parses the text into a ProjectBean.
                        ProjectBean temp = g.fromJson(response.replace("：", ":"), new TypeToken<ProjectBean>() {
                        }.getType());

                        // Page 1 means a fresh query, so earlier rows are cleared; higher pages
                        // are added after the rows already there.
                        if (page == 1) {
                            projectBeanArrayList.clear();

                        }
                        projectBeanArrayList.addAll(temp.getItems());
                        System.out.println("数量:" + projectBeanArrayList.size() + "个");
                        projectAdapter.notifyDataSetChanged();

                        // Closes the pull indicator whether the pull was up or down, or the load
                        // came from a filter.
                        pullToRefreshListView.onRefreshComplete();
                        myProgressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {// 请求发送失败的回调

            @Override
            public void onErrorResponse(VolleyError error) {// 对返回的异常进行处理
                System.out.println("error.getMessage() = " + error.getMessage());
                // Undoes the increment made by pull-up so the failed page is requested again next
                // time: page 3 failing goes back to 2, and the next pull-up asks for 3 again. Page
                // 1 is never lowered.
                if (page > 1) page--;
                Toast.makeText(SearchActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                pullToRefreshListView.onRefreshComplete();
                myProgressDialog.dismiss();
            }
        }) {
            //重写 getParams() 方法，携带参数信息
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("page", page + "");
                map.put("pagesize", pagesize + "");
                map.put("category", category_id + "");
                map.put("child_id", child_id + "");
                map.put("provice", provice + "");
                map.put("city", city + "");
                map.put("lb",  lb  + "");
                // The keyword is read live from the text view rather than from a field, so
                // whatever was typed is sent even without pressing Enter.
                map.put("key",  tv_keyword.getText().toString()  + "");
                map.put("orderby",  orderby);
                System.out.println(map);
                return map;
            }
        };
        // 10 second initial timeout, up to 3 retries, with the timeout growing by the default
        // backoff multiplier on each retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(stringRequest);
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_category:
                getCategoryList();
                break;

            case R.id.go_search:
                page = 1;
                initProject();
                break;
            case R.id.go_sort:
                showSort();
                break;
            case R.id.go_area:
                showAREA();
                break;
            case R.id.go_lb:
                showLB();
                break;

        }


    }

    /**
     * Loads the top-level categories (channel_id 7) and shows them in a single-column picker with
     * an all-categories entry in front. Choosing one resets the child filter, rebuilds the child
     * strip and reloads page 1.
     */
    private void getCategoryList() {
        pvOptions.dismiss();
        String url = getString(R.string.appurl) + "?action=get_category";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,// 请求地址
                new Response.Listener<String>() {// 请求发送成功的回调

                    @Override
                    public void onResponse(String response) {// 对返回的响应进行处理
                        System.out.println("index count:" + response);
                        //解析json
                        Gson g = new Gson();
                        final ArrayList<CategoryBean> temp = g.fromJson(response.replace("：", ":"), new TypeToken<ArrayList<CategoryBean>>() {
                        }.getType());

                        // The extra entry sits at index 0 with id 0, so choosing it sets
                        // category_id to 0, which hides the strip and sends category 0.
                        final ArrayList<CategoryBean> statuslist = new ArrayList<>();
                        CategoryBean categoryBean_all = new CategoryBean("全部",0);
                        categoryBean_all.setTitle("全部");
                        categoryBean_all.setId(0);
                        statuslist.add(categoryBean_all);
                        statuslist.addAll(temp);

                        pvOptions = new OptionsPickerView(SearchActivity.this);

                        pvOptions.setPicker(statuslist);
                        pvOptions.setTitle("选择状态");
                        pvOptions.setCyclic(false);
                        // Index 0 is preselected, which is the all-categories entry added above.
                        pvOptions.setSelectOptions(0);

                        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3) {

                                // options1 indexes statuslist, which is the list the picker was
                                // given, so the same index gives the chosen bean.
                                category_id = statuslist.get(options1).getId();
                                if(category_id==0){
                                    horizontalScrollView.setVisibility(View.GONE);
                                }else{
                                    horizontalScrollView.setVisibility(View.VISIBLE);
                                }
                                // A child id from the old category makes no sense under the new
                                // one, so it is cleared before the reload.
                                child_id = 0;
                                String title = statuslist.get(options1).getTitle();
                                tv_category.setText(title);
                                // Rebuilds the strip for the new category; it is called even for
                                // id 0 and then sends p=0.
                                getCategoryChildList();
                                page = 1;
                                initProject();

                            }

                        });


                        pvOptions.show();
                    }
                }, new Response.ErrorListener() {// 请求发送失败的回调

            @Override
            public void onErrorResponse(VolleyError error) {// 对返回的异常进行处理
                // Failures only log and toast; no picker is shown.
                System.out.println("error.getMessage() = " + error.getMessage());
                Toast.makeText(SearchActivity.this, error.toString(), Toast.LENGTH_SHORT).show();

            }
        }) {
            //重写 getParams() 方法，携带参数信息
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("channel_id", "7");

                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(stringRequest);
    }


    /**
     * Removes the current child-category group at once, then loads the children of category_id and
     * builds a horizontal RadioGroup: an all button with id 0 followed by one button per child,
     * using the child's id as the view id. An empty response hides the strip.
     */
    private void getCategoryChildList() {
        int count = ll_activity_tabbar_content.getChildCount();
        // Only the view at index 0 is removed, the RadioGroup added by the previous call, so the
        // container is cleared before a new group is added.
        if (count > 0) {
            ll_activity_tabbar_content.removeViewAt(0);
        }

        String url = getString(R.string.appurl) + "?action=get_category";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,// 请求地址
                new Response.Listener<String>() {// 请求发送成功的回调

                    @Override
                    public void onResponse(String response) {// 对返回的响应进行处理
                        System.out.println("children count:" + response);
                        //解析json
                        Gson g = new Gson();
                        final ArrayList<CategoryBean> statuslist = g.fromJson(response.replace("：", ":"), new TypeToken<ArrayList<CategoryBean>>() {
                        }.getType());

                        // An empty list means the category has no children, so the strip is hidden
                        // instead of showing only the all button.
                        if (statuslist.size() > 0) {
                            RadioGroup myRadioGroup = new RadioGroup(SearchActivity.this);
                            myRadioGroup.setPadding(10, 10, 10, 10);
                            myRadioGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                            myRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
                            ll_activity_tabbar_content.addView(myRadioGroup);

                            RadioButton radio = new RadioButton(SearchActivity.this);
                            radio.setButtonDrawable(android.R.color.transparent);
                            radio.setHeight(26);
                            radio.setBackgroundResource(R.drawable.radiobutton_background);

                            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams((int) Utils.dp2px(SearchActivity.this, 80),
                                    (int) Utils.dp2px(SearchActivity.this, 30), Gravity.CENTER);
                            radio.setLayoutParams(l);
                            radio.setTextSize(15);

                            radio.setGravity(Gravity.CENTER);
                            radio.setText("全部");
                            ColorStateList csl = getResources().getColorStateList(R.color.text_title);
                            radio.setTextColor(csl);
                            // Id 0 lets the checked listener set child_id to 0, meaning no child
                            // filter.
                            radio.setId(0);
                            radio.setTag("全部");

                            myRadioGroup.addView(radio);


                            for (int i = 0; i < statuslist.size(); i++) {
                                String channel = statuslist.get(i).getTitle();
                                RadioButton radio1 = new RadioButton(SearchActivity.this);
                                radio1.setButtonDrawable(android.R.color.transparent);
                                radio1.setBackgroundResource(R.drawable.radiobutton_background);
                                ColorStateList csl1 = getResources().getColorStateList(R.color.text_title);
                                radio1.setTextColor(csl1);
                                LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams((int) Utils.dp2px(SearchActivity.this, 80),
                                        (int) Utils.dp2px(SearchActivity.this, 30), Gravity.CENTER);
                                radio1.setLayoutParams(l1);
                                radio1.setTextSize(15);
                                radio1.setHeight(32);

                                radio1.setGravity(Gravity.CENTER);
                                radio1.setText(channel);

                                // The view id is the server's category id, so the checked listener
                                // can read child_id straight from the button's id.
                                radio1.setId(statuslist.get(i).getId());

                                radio1.setTag(channel);


                                myRadioGroup.addView(radio1);

                            }

                            // The first child is the all button. It is checked before the listener
                            // below is attached, so this initial check does not trigger a reload.
                            if (!statuslist.isEmpty()) {
                                myRadioGroup.check(myRadioGroup.getChildAt(0).getId());
                            }

                            myRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                // Runs on each selection: it resets every button's text color,
                                // colors the checked one, stores its id as child_id, scrolls the
                                // strip and reloads page 1.
                                @Override
                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                    // 重新附予切换后按纽的颜色，默认为未选中
                                    for (int j = 0; j < group.getChildCount(); j++) {
                                        RadioButton radioButton = (RadioButton) group.getChildAt(j);

                                        radioButton.setTextColor(getResources().getColor(R.color.text_title));
                                    }

                                    int radioButtonId = group.getCheckedRadioButtonId();
                                    //根据ID获取RadioButton的实例
                                    RadioButton rb = (RadioButton) SearchActivity.this.findViewById(radioButtonId);
                                    //更改按钮文字颜色
                                    rb.setTextColor(getResources().getColorStateList(R.color.white));


                                    child_id = rb.getId();

                                    int mCurrentCheckedRadioLeft = rb.getLeft();//获取当前被选中的RadioButton距离左侧的距离
                                    // Keeps about 140dp of the strip visible left of the checked
                                    // button; for example a button at 500px on a 2x-density screen
                                    // scrolls to 500 - 280 = 220px, and a negative target leaves
                                    // the strip at its start.
                                    int width = (int) Utils.dp2px(SearchActivity.this, 140);//滚动时左侧保留的偏移量
                                    //horizontalscrollview要移动的距离
                                    horizontalScrollView.smoothScrollTo(mCurrentCheckedRadioLeft - width, 0);
                                    page = 1;
                                    initProject();

                                }
                            });

                        }else{
                            horizontalScrollView.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {// 请求发送失败的回调

            @Override
            public void onErrorResponse(VolleyError error) {// 对返回的异常进行处理
                // Failures here are only logged; the strip keeps whatever state it had after the
                // removal above.
                System.out.println("error.getMessage() = " + error.getMessage());

            }
        }) {
            //重写 getParams() 方法，携带参数信息
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("channel_id", "7");
                // p carries the parent category id as read when the request body is built.
                map.put("p", category_id + "");
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(stringRequest);
    }


    /**
     * Offers four fixed sort choices whose msg holds the orderby text. Choosing one stores that
     * text, shows its title, rebuilds the child strip and reloads page 1.
     */
    private void showSort() {
        pvOptions.dismiss();

        final ArrayList<CategoryBean> statuslist = new ArrayList<>();
        CategoryBean categoryBean = new CategoryBean("排序",1);

        categoryBean.setTitle("排序");
        categoryBean.setId(1);
        // The first choice adds is_jie to the clause; the next two send the same clause as each
        // other.
        categoryBean.setMsg("is_top desc,is_jie desc,add_time desc");
        statuslist.add(categoryBean);


        CategoryBean categoryBean1 = new CategoryBean("推荐",2);

        categoryBean1.setTitle("推荐");
        categoryBean1.setId(2);
        categoryBean1.setMsg("is_top desc,add_time desc");
        statuslist.add(categoryBean1);

        CategoryBean categoryBean2 = new CategoryBean("最新",3);

        categoryBean2.setTitle("最新");
        categoryBean2.setId(3);
        categoryBean2.setMsg("is_top desc,add_time desc");
        statuslist.add(categoryBean2);

        CategoryBean categoryBean3 = new CategoryBean("最热",4);

        categoryBean3.setTitle("最热");
        categoryBean3.setId(4);
        categoryBean3.setMsg("is_top desc,num_view desc,is_hot desc,add_time desc");
        statuslist.add(categoryBean3);




        pvOptions = new OptionsPickerView(SearchActivity.this);

        pvOptions.setPicker(statuslist);
        pvOptions.setTitle("选择排序方式");
        pvOptions.setCyclic(false);
        pvOptions.setSelectOptions(0);

        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {

                // options1 is the index into statuslist, so the chosen bean's msg becomes the
                // clause that initProject sends.
                orderby =statuslist.get(options1).getMsg();
                String title = statuslist.get(options1).getTitle();
                tv_sort.setText(title);
                getCategoryChildList();
                page = 1;
                initProject();

            }

        });


        pvOptions.show();

    }

    /**
     * Offers three fixed supply/demand choices whose msg is the lb value "0", "1" or "2". Choosing
     * one stores it, shows its title, rebuilds the child strip and reloads page 1.
     */
    private void showLB() {



        pvOptions.dismiss();

        final ArrayList<CategoryBean> statuslist = new ArrayList<>();
        CategoryBean categoryBean = new CategoryBean("供需类别",1);

        categoryBean.setTitle("供需类别");
        categoryBean.setMsg("0");
        categoryBean.setId(1);
        statuslist.add(categoryBean);


        CategoryBean categoryBean1 = new CategoryBean("供应",2);

        categoryBean1.setTitle("供应");
        categoryBean1.setMsg("1");
        categoryBean1.setId(2);
        statuslist.add(categoryBean1);

        CategoryBean categoryBean2 = new CategoryBean("需求",3);

        categoryBean2.setTitle("需求");
        categoryBean2.setMsg("2");
        categoryBean2.setId(3);
        statuslist.add(categoryBean2);


        pvOptions = new OptionsPickerView(SearchActivity.this);

        pvOptions.setPicker(statuslist);
        pvOptions.setTitle("选择供需类别");
        pvOptions.setCyclic(false);
        pvOptions.setSelectOptions(0);

        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {

                // lb is sent as given, so the msg values here must match what the server expects
                // for the lb parameter.
                lb =statuslist.get(options1).getMsg();
                String title = statuslist.get(options1).getTitle();
                tv_lb.setText(title);
                getCategoryChildList();
                page = 1;
                initProject();

            }

        });


        pvOptions.show();

    }

    /**
     * Loads all areas (channel_id 8), splits them by pid into provinces (pid 0) and the rest, and
     * shows a single-column picker of the provinces. Choosing one sets provice and reloads page 1.
     */
    private void showAREA() {
        pvOptions.dismiss();

        String url = getString(R.string.appurl) + "?action=get_area";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,// 请求地址
                new Response.Listener<String>() {// 请求发送成功的回调

                    @Override
                    public void onResponse(String response) {// 对返回的响应进行处理
                        System.out.println("area count:" + response);
                        //解析json
                        Gson g = new Gson();
                        ArrayList<AreaBean> temp = g.fromJson(response.replace("：", ":"), new TypeToken<ArrayList<AreaBean>>() {
                        }.getType());

                        // Cleared first so that opening the picker again does not list each
                        // province twice.
                        mListProvince.clear();

                        // Two passes over the same response: the first keeps entries whose pid is
                        // 0 and the second keeps all others, so each entry lands in exactly one
                        // list.
                        for (AreaBean item : temp) {

                            if (item.getPid() == 0) {
                                mListProvince.add(item);
                            }
                        }


                        for (AreaBean item : temp) {

                            if (item.getPid() != 0) {
                                mListCity.add(item);
                            }
                        }



                        pvOptions = new OptionsPickerView(SearchActivity.this);

                        // Only the province list is given to the picker, so options1 in the
                        // listener is an index into mListProvince.
                        pvOptions.setPicker(mListProvince);
                        pvOptions.setTitle("选择区域");
                        pvOptions.setCyclic(false);
                        pvOptions.setSelectOptions(0);

                        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3) {

                                provice =mListProvince.get(options1).getId();
                                // The label uses the same getPickerViewText the picker shows, so
                                // it matches the chosen row.
                                tv_area.setText(mListProvince.get(options1).getPickerViewText());
                                page = 1;
                                initProject();

                            }

                        });


                        pvOptions.show();
                    }
                }, new Response.ErrorListener() {// 请求发送失败的回调

            @Override
            public void onErrorResponse(VolleyError error) {// 对返回的异常进行处理
                System.out.println("error.getMessage() = " + error.getMessage());
                Toast.makeText(SearchActivity.this, error.toString(), Toast.LENGTH_SHORT).show();

            }
        }) {
            //重写 getParams() 方法，携带参数信息
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // A different channel_id from the category requests selects the area data.
                map.put("channel_id", "8");

                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(stringRequest);


    }


    /**
     * Held as a field because the picker's select listener reads it by index after showAREA has
     * returned.
     */
    private ArrayList<AreaBean> mListProvince = new ArrayList<>();
    private ArrayList<AreaBean> mListCity = new ArrayList<AreaBean>();
}
