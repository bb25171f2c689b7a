/*
 * Search tab screen: the user picks a category from a list fetched from the server, types a
 * keyword, and opens SearchActivity with both. After a login check it can also open the
 * add-project flow, or call the host's toMY. The chosen category lives in category_id and
 * category; the picker callback writes them and the search button reads them. Keywords are kept as
 * one comma-joined string under "keyword" in SPUtils storage. The host activity must implement
 * OnFragmentInteractionListener and be a MainActivity, whose initUserCount runs when the view is
 * built and again whenever an activity started for a result returns while a user id is stored.
 */
package com.velsarex.zhengbei.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.velsarex.zhengbei.MainActivity;
import com.velsarex.zhengbei.Member.ProfileActivity;
import com.velsarex.zhengbei.R;
import com.velsarex.zhengbei.common.MyApp;
import com.velsarex.zhengbei.common.SPUtils;
import com.velsarex.zhengbei.model.CategoryBean;
import com.velsarex.zhengbei.project.AddProjectActivity;
import com.velsarex.zhengbei.project.SearchActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SearchFragment extends Fragment implements View.OnClickListener{
    Button go_login;
    Button go_search;
    Button go_add;
    TextView tv_keyword;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Shared request queue taken from the application in onCreateView; getCategoryList relies on
     * it, which holds because the category label only gets its click listener there.
     */
    RequestQueue mQueue;
    private String mParam1;
    private String mParam2;

    TextView tv_category;
    OptionsPickerView pvOptions;
    /**
     * Current category filter sent with each search; it starts at id 0 with the same title the
     * picker puts in its first row, and changes only when the user picks a row.
     */
    int category_id=0;
    String category="全部";

    private OnFragmentInteractionListener mListener;

    public SearchFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SearchFragment.
     */
    public static SearchFragment newInstance(String param1, String param2) {
        // Arguments go through a Bundle so they survive the fragment being recreated by the
        // system; onCreate reads them back.
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MyApp myApp = (MyApp) getActivity().getApplication();
        mQueue= myApp.getmQueue();
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_search, container, false);
        go_login = (Button) view.findViewById(R.id.go_login);
        go_login.setOnClickListener(this);
        tv_category = (TextView) view.findViewById(R.id.tv_category);
        tv_category.setOnClickListener(this);
        go_search = (Button) view.findViewById(R.id.go_search);
        // Alpha 255 makes the button background fully opaque.
        go_search.getBackground().setAlpha(255);
        tv_keyword = (TextView) view.findViewById(R.id.tv_keyword);
        go_add = (Button) view.findViewById(R.id.go_add);

        go_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Perform action on click
                String keyword=tv_keyword.getText().toString().replace(",","");
                // An empty keyword is not saved, but the search below still starts with an empty
                // keyword.
                if(!keyword.equals("")){
                    String key = SPUtils.get(getContext(), "keyword","").toString();
                    // The history is split at its commas, so only a keyword equal to a stored
                    // entry is not stored again.
                    if(!Arrays.asList(key.split(",")).contains(keyword)){
                        // With history "a,b" and keyword "c" the stored value becomes "a,b,c";
                        // with an empty history it becomes just "c", with no leading comma.
                        if(key.equals("")){
                            SPUtils.put(getContext(), "keyword",keyword);
                        }else{
                            SPUtils.put(getContext(), "keyword",key+","+keyword);
                        }
                    }
                }
                // Request code 1; onActivityResult does not check it and refreshes the counts for
                // any activity that returns.
                startActivityForResult(new Intent(getContext(), SearchActivity.class).putExtra("category_id",category_id).putExtra("category",category).putExtra("keyword", keyword) , 1);

            }
        });
        go_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continues only when isNeedLogin returns false; otherwise the click does nothing
                // more here.
                if(!((MyApp) getActivity().getApplication()).isNeedLogin(getContext(),1)){
                    // A stored is_ver other than 1, including the default 0 when none is stored,
                    // sends the user to the profile screen instead of the add form.
                    if((int)SPUtils.get(getContext(), "is_ver",0)!=1){
                        Toast.makeText(getContext(), "请先完善个人信息",Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getContext(), ProfileActivity.class));

                    }else{
                        Intent i=new Intent(getContext(), AddProjectActivity.class);
                        startActivity(i);
                    }
                }

            }
        });
        // Runs on every view creation; the cast throws ClassCastException if the host is not a
        // MainActivity.
        MainActivity mainActivity=(MainActivity)getActivity();
        mainActivity.initUserCount();
        return view;
    }

    /**
     * Forwards to the host listener, and does nothing once onDetach has cleared it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails with the exception below.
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
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Handles only the category label and the login button; the search and add buttons have
        // their own listeners.
        switch (v.getId()){
            case R.id.tv_category:
                getCategoryList();
                break;
            case R.id.go_login :
                if(!((MyApp) getActivity().getApplication()).isNeedLogin(getContext(),1)){
                    MainActivity mainActivity=(MainActivity)getActivity();
                    mainActivity.toMY();
                }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    //类别
    private void getCategoryList() {

        // Each tap on the category label fetches a fresh list and builds a new picker, so nothing
        // is cached between taps.
        String url =getString(R.string.appurl) + "?action=get_category";

        //POST
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("index count:"+response);
                        // A reply that lands after the user left the screen has no picker to show.
                        if (!isAdded()) return;
                        Gson g = new Gson();
                        // Every full-width colon in the reply, including any inside values,
                        // becomes an ASCII colon before Gson parses the text as a CategoryBean
                        // list.
                        final ArrayList<CategoryBean> temp =  g.fromJson(response.replace("：",":"), new TypeToken<ArrayList<CategoryBean>>(){}.getType());
                        final ArrayList<CategoryBean> statuslist=new ArrayList<>();
                        // Row 0 is a prepended entry with id 0, so server item n appears at row
                        // n+1; picking row 0 resets the filter to its starting values.
                        CategoryBean categoryBean = new CategoryBean("全部", 0);
                        statuslist.add(categoryBean);
                        statuslist.addAll(temp);
                        //条件选择器
                        pvOptions = new OptionsPickerView(getContext());
                        pvOptions.setPicker(statuslist);
                        pvOptions.setTitle("选择类别");
                        pvOptions.setCyclic(false);
                        // Preselects row 0, the prepended entry, whatever was chosen before.
                        pvOptions.setSelectOptions(0);
                        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3) {

                                // options1 is the row index into statuslist; the other two indexes
                                // are not read because the picker is given a single list.
                                category_id =statuslist.get(options1).getId();
                                String title = statuslist.get(options1).getTitle();
                                tv_category.setText(title);
                                category=title;

                            }
                        });
                        pvOptions.show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error.getMessage() = " + error.getMessage());
                if (isAdded()) Toast.makeText(getContext(), getString(R.string.error_login), Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<>();
                map.put("channel_id", "7");//类别
                return map;
            }
        };
        //超时 10 秒，最多重试 3 次
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));

        // With a backoff multiplier of 1.0 each retry adds the current timeout to itself, so the
        // up to four attempts wait 10, 20, 40 and 80 seconds.
        mQueue.add(stringRequest);//添加到请求队列
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Skips the refresh when user_id is absent or 0.
        if((int)SPUtils.get(getContext(), "user_id",0)!=0){
            MainActivity mainActivity=(MainActivity)getActivity();
            mainActivity.initUserCount();
        }

    }
}
