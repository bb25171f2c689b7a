/*
 * Builds the home screen: it inflates the layout, routes taps on the category and sort buttons to
 * search screens, and fills three areas through the application's shared Volley queue. A paged
 * project list feeds the grid, one article request feeds the auto-scrolling banner and another
 * fills the notice flipper. The page field is shared state: pull-down sets it to 1, pull-up raises
 * it, every request sends it, and every success handler reads it again to decide whether to start
 * its list afresh. Scrolling fades the toolbar background in, and returning from a launched screen
 * re-checks the add-project gate.
 */
package com.velsarex.zhengbei.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.velsarex.zhengbei.GridViewAdapter.ProjectAdapter;
import com.velsarex.zhengbei.LoginActivity;
import com.velsarex.zhengbei.MainActivity;
import com.velsarex.zhengbei.Member.ProfileActivity;
import com.velsarex.zhengbei.R;
import com.velsarex.zhengbei.common.MyApp;
import com.velsarex.zhengbei.common.SPUtils;
import com.velsarex.zhengbei.common.bannerview.CircleFlowIndicator;
import com.velsarex.zhengbei.common.bannerview.TopImagePagerAdapter;
import com.velsarex.zhengbei.common.bannerview.ViewFlow;
import com.velsarex.zhengbei.model.ArticleBean;
import com.velsarex.zhengbei.model.CouselBean;
import com.velsarex.zhengbei.model.ProjectBean;
import com.velsarex.zhengbei.news.NewsDetailActivity;
import com.velsarex.zhengbei.project.AddProjectActivity;
import com.velsarex.zhengbei.project.SearchActivity;
import com.velsarex.zhengbei.project.SearchTagsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link HomeFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link HomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private CircleFlowIndicator mFlowIndicator;
    private ViewFlow mViewFlow;

    private String mParam1;
    private String mParam2;
    /**
     * All twelve radio buttons are bound in onCreateView with this fragment as their click
     * listener, and onClick tells them apart by view id.
     */
    RadioButton go_money,go_case,go_person,go_team,go_goods,go_road,go_source,go_ask,go_guess,go_hot,go_newest,go_all;
    Button go_add,go_search;
    EditText tv_search;
    GridView gv_project;
    ViewFlipper viewFlipper;
    Toolbar toolbar;
    private OnFragmentInteractionListener mListener;
    PullToRefreshScrollView pullToRefreshScrollView;
    ScrollView scrollView;
    /**
     * Backing list of the project grid; every ProjectAdapter here is built over this same list
     * object, so it is cleared and appended in place rather than replaced.
     */
    public ArrayList<ProjectBean.ItemsBean> projectBeanArrayList=new ArrayList<>();
    /**
     * Unlike the project list, the banner and notice lists are replaced by a new list when page is
     * 1, before new items are appended.
     */
    public ArrayList<ArticleBean.ItemsBean> bannerList=new ArrayList<>();
    public ArrayList<ArticleBean.ItemsBean> noticeList=new ArrayList<>();
    /**
     * Next page of projects to request; it starts at 1 and is sent together with pagesize as the
     * page length.
     */
    int page=1;
    int pagesize=20;
    /**
     * Taken from the application in onCreateView; every request built in this class is added to
     * this queue.
     */
    RequestQueue mQueue;
    ProjectAdapter projectAdapter;
    /**
     * True only when the last tap was the add button, so onActivityResult knows whether to retry
     * opening the add-project screen.
     */
    boolean is_add=false;
    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        // Arguments travel in a Bundle so they survive the framework re-creating the fragment
        // through the empty constructor.
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without newInstance there are no arguments and both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The queue must be fetched before initProject, initCalousel and initNotice run at the end
        // of this method, since each adds its request to mQueue.
        MyApp myApp= (MyApp) getActivity().getApplication();
        mQueue=myApp.getmQueue();
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_home, container, false);
        go_add= (Button) view.findViewById(R.id.go_add);
        go_add.setOnClickListener(this);
        go_money= (RadioButton) view.findViewById(R.id.go_money);
        go_money.setOnClickListener(this);
        go_case= (RadioButton) view.findViewById(R.id.go_case);
        go_case.setOnClickListener(this);
        go_person= (RadioButton) view.findViewById(R.id.go_person);
        go_person.setOnClickListener(this);
        go_team= (RadioButton) view.findViewById(R.id.go_team);
        go_team.setOnClickListener(this);
        go_goods= (RadioButton) view.findViewById(R.id.go_goods);
        go_goods.setOnClickListener(this);
        go_road= (RadioButton) view.findViewById(R.id.go_road);
        go_road.setOnClickListener(this);
        go_source= (RadioButton) view.findViewById(R.id.go_source);
        go_source.setOnClickListener(this);
        go_ask= (RadioButton) view.findViewById(R.id.go_ask);
        go_ask.setOnClickListener(this);
        go_guess= (RadioButton) view.findViewById(R.id.go_guess);
        go_guess.setOnClickListener(this);
        go_hot= (RadioButton) view.findViewById(R.id.go_hot);
        go_hot.setOnClickListener(this);
        go_newest= (RadioButton) view.findViewById(R.id.go_newest);
        go_newest.setOnClickListener(this);
        go_all= (RadioButton) view.findViewById(R.id.go_all);
        go_all.setOnClickListener(this);
        tv_search= (EditText) view.findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);
        // With TYPE_NULL the field does not bring up the soft keyboard, so a tap acts like a
        // button and onClick opens the tag search screen.
        tv_search.setInputType(InputType.TYPE_NULL);
        viewFlipper= (ViewFlipper) view.findViewById(R.id.main_notice);
        mViewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
        mFlowIndicator = (CircleFlowIndicator) view.findViewById(R.id.viewflowindic);
        toolbar= (Toolbar) view.findViewById(R.id.toolbar);
        // Starts the toolbar background nearly transparent, 25 of 255, the same value the scroll
        // listener uses near the top.
        toolbar.getBackground().setAlpha(25);
        MainActivity mainActivity= (MainActivity) getActivity();
        mainActivity.initUserCount();
        pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.refresh_root);
        scrollView=pullToRefreshScrollView.getRefreshableView();
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which asks for the next
        // page; both are handled by the listener below.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Up to 65 px of scroll the alpha stays at 25; beyond that it grows linearly with
                // the offset, e.g. y=410 gives 410/820*255=127.5, cast to 127; a negative offset
                // hides the toolbar.
                float y = scrollView.getScrollY();
                if (y <= 65 && y >= 0) {
                    toolbar.getBackground().setAlpha(25);
                    toolbar.setVisibility(View.VISIBLE);
                } else if (y < 0) {
                    toolbar.setVisibility(View.GONE);
                } else {
                    float apl = y / 820 * 255;
                    // Clamp so offsets past 820 px, e.g. 1640 which would give 510, still set the
                    // maximum of 255.
                    if (apl > 255)
                        apl = 255;
                    toolbar.getBackground().setAlpha((int) apl);
                    toolbar.setVisibility(View.VISIBLE);
                }

            }
        });
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Resetting to 1 makes the success handler clear the grid list before adding the
                // fresh first page, so items are not doubled.
                page = 1;
                initProject();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // page is raised before the request and read again when Volley builds the body.
                // A failed request lowers it again, so the next pull-up asks for the same page.
                page++;
                initProject();
            }
        });
        projectAdapter=new ProjectAdapter(getContext(),projectBeanArrayList,R.layout.layout_project,0);
        gv_project= (GridView) view.findViewById(R.id.gv_project);
        gv_project.setAdapter(projectAdapter);
        // page is set to 1 before the three loaders because all of them send it and their success
        // handlers treat page 1 as a fresh start.
        page=1;
        initProject();
        initCalousel();
        initNotice();
        String time="20171234";
        System.out.println(time.substring(0,4)+"-"+time.substring(4,6)+"-"+time.substring(6,8));
        return view;
    }

    /**
     * Forwards a URI to the host activity; mListener is null before onAttach and after onDetach,
     * in which case nothing happens.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; attaching to any other context fails at once with
        // a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps onButtonPressed from calling an activity that is no longer
        // attached.
        mListener = null;
    }
    @Override
    public void onClick(View v) {
        // intent is only reassigned by the add and login branches; the search branches build their
        // own intents inline.
        Intent intent=new Intent();
        // Cleared on every tap so that only the add branch below leaves it set for
        // onActivityResult.
        is_add=false;
        switch (v.getId()){
            // Each category button opens SearchActivity with a display label and a numeric
            // category_id extra; request code 1 routes the return through onActivityResult.
            case R.id.go_money:
                startActivityForResult(new Intent(getContext(),SearchActivity.class).putExtra("category","资金").putExtra("category_id",52),1);
                break;
            case R.id.go_case:
                startActivityForResult(new Intent(getContext(),SearchActivity.class).putExtra("category","项目").putExtra("category_id",53),1);
                break;
            case R.id.go_person:
                startActivityForResult(new Intent(getContext(),SearchActivity.class).putExtra("category","人脉").putExtra("category_id",54),1);
                break;
            case R.id.go_team:
                startActivityForResult(new Intent(getContext(),SearchActivity.class).putExtra("category","人才和团队").putExtra("category_id",55),1);
                break;
            case R.id.go_goods:
                startActivityForResult(new Intent(getContext(),SearchActivity.class).putExtra("category","产品和采购").putExtra("category_id",56),1);
                break;
            case R.id.go_road:
                startActivityForResult(new Intent(getContext(),SearchActivity.class).putExtra("category","渠道和平台").putExtra("category_id",57),1);
                break;
            case R.id.go_source:
                startActivityForResult(new Intent(getContext(),SearchActivity.class).putExtra("category","场地和资源").putExtra("category_id",58),1);
                break;
            case R.id.go_ask:
                startActivityForResult(new Intent(getContext(),SearchActivity.class).putExtra("category","商务服务").putExtra("category_id",59),1);
                break;
            case R.id.go_guess:
                // The recommended, hottest and newest buttons pass a sort clause in orderby and a
                // label in ordermsg instead of a category; the hot and newest ones also pass type
                // 2 and type 1.
                startActivityForResult(new Intent(getContext(),SearchActivity.class).putExtra("orderby","is_jie desc").putExtra("ordermsg","推荐"),1);
                break;
            case R.id.go_hot:
                startActivityForResult(new Intent(getContext(),SearchActivity.class).putExtra("orderby","is_hot desc,num_view desc").putExtra("ordermsg","最热").putExtra("type",2),1);
                break;
            case R.id.go_newest:
                startActivityForResult(new Intent(getContext(),SearchActivity.class).putExtra("orderby","add_time desc").putExtra("ordermsg","最新").putExtra("type",1),1);
                break;
            case R.id.go_all:
                // go_all opens no screen here; it hands control to MainActivity.toGong.
                MainActivity mainActivity= (MainActivity) getActivity();
                mainActivity.toGong();
                break;
            case R.id.tv_search:
                startActivity(new Intent(getContext(),SearchTagsActivity.class));
                break;
            case R.id.go_add:
                is_add=true;
                // Adding needs login and a verified profile: when isNeedLogin returns false and
                // the stored is_ver value is 1 the add screen opens; any other is_ver, 0 when
                // unset, shows a toast and opens the profile screen with request code 5.
                if (!((MyApp)getActivity().getApplication()).isNeedLogin(getContext(),1)){
                    if ((int)SPUtils.get(getContext(),"is_ver",0)!=1){
                        Toast.makeText(getContext(),"请先完善个人信息",Toast.LENGTH_SHORT).show();
                        startActivityForResult(new Intent(getContext(),ProfileActivity.class),5);
                        // This break leaves the switch without opening the add screen;
                        // onActivityResult opens it later if is_ver reads 1 once the profile
                        // screen returns.
                        break;
                    }
                    intent=new Intent(getContext(),AddProjectActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.go_search:
                intent=new Intent(getContext(),LoginActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    /**
     * Loads one page of projects: page 1 replaces the grid list, any later page appends to it, and
     * the pull-to-refresh spinner is closed on success as well as on failure.
     */
    private void initProject() {
        String url=getString(R.string.appurl)+"?action=get_project_list";
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("index count:"+response);
                // A reply that lands after the user left the screen has no screen to fill.
                if (!isAdded()) return;
                Gson g = new Gson();
                // Full-width colons in the reply are turned into ASCII colons before Gson parses
                // it into a ProjectBean.
                ProjectBean temp= g.fromJson(response.replace("：",":"), new TypeToken<ProjectBean>() {}.getType());
                if (page==1){projectBeanArrayList.clear();}
                // Later pages append, e.g. a second page of 20 items after a first of 20 leaves 40
                // in the list.
                projectBeanArrayList.addAll(temp.getItems());
                System.out.println("数量:"+projectBeanArrayList.size()+"个");
                projectAdapter.notifyDataSetChanged();
                // The grid gets a new adapter over the same list, so after the first reply
                // projectAdapter is no longer the adapter attached to gv_project.
                gv_project.setAdapter(new ProjectAdapter(getContext(), projectBeanArrayList, R.layout.layout_project,0));
                pullToRefreshScrollView.onRefreshComplete();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error.getMessage() = " + error.getMessage());
                // page never drops below 1: a failed first page leaves it at 1.
                if (page > 1) page--;
                if (!isAdded()) return;
                Toast.makeText(getContext(), getResources().getString(R.string.error_login), Toast.LENGTH_SHORT).show();
                pullToRefreshScrollView.onRefreshComplete();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Values go as form strings, e.g. page 3 is sent as "3" with pagesize "20"; the
                // order clause sorts by is_jie and then add_time, both descending.
                map.put("page", page+"");
                map.put("pagesize", pagesize+"");
                map.put("orderby"," is_jie desc,add_time desc");
                return map;
            }
        };
        // Each attempt waits 10000 ms and with backoff 1.0 Volley doubles the timeout per retry,
        // so up to four attempts at 10, 20, 40 and 80 seconds run before the error listener fires.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
        mQueue.add(stringRequest);
    }
    /**
     * Loads the banner carousel from the get_article action with channel_id 9, category_id 105 and
     * ten items per request, then starts the auto flow once the reply arrives.
     */
    private void initCalousel() {
        String url=getString(R.string.appurl)+"?action=get_article";
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("index count:"+response);
                if (!isAdded()) return;
                Gson g = new Gson();
                ArticleBean temp= g.fromJson(response.replace("：",":"), new TypeToken<ArticleBean>() {}.getType());
                if (page==1){bannerList=new ArrayList<>();}
                bannerList.addAll(temp.getItems());

                ArrayList<CouselBean> couselBeanArrayList=new ArrayList<>();
                // Each article becomes one banner: image from img_url, type from call_index, both
                // val and id from link_url, and an empty name.
                for(ArticleBean.ItemsBean item:bannerList){
                    CouselBean couselBean=new CouselBean();
                    couselBean.setImg(item.getImg_url());
                    couselBean.setName("");
                    couselBean.setVal(item.getLink_url());
                    couselBean.setType(item.getCall_index());
                    couselBean.setId(item.getLink_url());
                    couselBeanArrayList.add(couselBean);
                }
                mViewFlow.setAdapter(new TopImagePagerAdapter(getContext(),
                        couselBeanArrayList, true).setInfiniteLoop(true));
                // The side buffer equals the banner count and the flow advances every 2000 ms.
                mViewFlow.setmSideBuffer(couselBeanArrayList.size());
                mViewFlow.setFlowIndicator(mFlowIndicator);
                mViewFlow.setTimeSpan(2000);
                // Starting at count times 1000, e.g. 5000 for five banners, places the
                // infinite-loop adapter far from position 0 on a multiple of the banner count.
                mViewFlow.setSelection(couselBeanArrayList.size() * 1000);
                mViewFlow.startAutoFlowTimer();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error.getMessage() = " + error.getMessage());
                if (!isAdded()) return;
                Toast.makeText(getContext(), getResources().getString(R.string.error_login), Toast.LENGTH_SHORT).show();
                // A failed banner load also closes the refresh spinner, as the project loader
                // does.
                pullToRefreshScrollView.onRefreshComplete();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("page", page+"");
                map.put("pagesize", 10+"");
                map.put("channel_id", 9+"");
                map.put("category_id",105+"");
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
        mQueue.add(stringRequest);
    }

    /**
     * Loads notices from the same article action with category_id 124 and adds one flipper row per
     * notice in noticeList.
     */
    private void initNotice() {
        String url=getString(R.string.appurl)+"?action=get_article";
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("通知:"+response);
                if (!isAdded()) return;
                Gson g = new Gson();
                ArticleBean temp= g.fromJson(response.replace("：",":"), new TypeToken<ArticleBean>() {}.getType());
                if (page==1){noticeList=new ArrayList<>();}
                noticeList.addAll(temp.getItems());
                // item is final so each row's click listener keeps its own article and opens
                // NewsDetailActivity with that article's id and title.
                for (final ArticleBean.ItemsBean item:noticeList) {
                    // Inflating with a null parent gives a detached row, which addView then
                    // attaches to the flipper.
                    View view= View.inflate(getContext(),R.layout.layout_notice,null);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            System.out.println("id"+item.getId());
                            startActivity(new Intent(getContext(), NewsDetailActivity.class)
                                    .putExtra("id", item.getId())
                                    .putExtra("title", item.getTitle()));
                        }
                    });
                    TextView tv_notice= (TextView) view.findViewById(R.id.tv_notice);
                    tv_notice.setText(item.getTitle());
                    viewFlipper.addView(view);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error.getMessage() = " + error.getMessage());
                if (!isAdded()) return;
                Toast.makeText(getContext(), getResources().getString(R.string.error_login), Toast.LENGTH_SHORT).show();
                pullToRefreshScrollView.onRefreshComplete();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("page", page+"");
                map.put("pagesize", 10+"");
                map.put("channel_id", 9+"");
                map.put("category_id",124+"");
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
        mQueue.add(stringRequest);
    }

    public void initData() {

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the URI to hand to the host activity.
         */
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request code, 1 from the search screens and 5 from the profile screen,
        // and refreshes the user count in MainActivity each time.
        super.onActivityResult(requestCode, resultCode, data);
        MainActivity mainActivity= (MainActivity) getActivity();
        mainActivity.initUserCount();
        // Only after the add button: if login is still satisfied and is_ver now reads 1, the add
        // screen opens, so finishing the profile completes the original tap.
        if (is_add) {
            if (!((MyApp)getActivity().getApplication()).isNeedLogin(getContext(),1)){
            if ((int)SPUtils.get(getContext(),"is_ver",0)==1){
                startActivity(new Intent(getContext(), AddProjectActivity.class));
            }
        }}
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaves the toolbar fully opaque while paused; onResume does not restore it, so the
        // scroll-based alpha returns only with the next scroll event.
        toolbar.getBackground().setAlpha(255);
    }
}
