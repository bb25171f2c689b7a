/*
 * Hosts the app's main screen. A bottom bar of four text tabs switches one fragment container
 * between the home, message, search and "my" pages. A fifth page is reached through toGong, which
 * onClick does not dispatch to. Each switch method creates its fragment on first use and adds it
 * once, then hides every other fragment that exists and shows its own, so pages keep their state
 * instead of being rebuilt. On creation the activity also sends two Volley POSTs on the
 * application's queue: one fetches counts for the badges on the "my" and message tabs, and the
 * other compares the server's version code with the installed one. Back must be pressed twice
 * within two seconds to exit.
 */
package com.velsarex.zhengbei;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jauker.widget.BadgeView;
import com.velsarex.zhengbei.common.MyApp;
import com.velsarex.zhengbei.common.SPUtils;
import com.velsarex.zhengbei.common.UpdateManager;
import com.velsarex.zhengbei.common.Utils;
import com.velsarex.zhengbei.fragment.GongFragment;
import com.velsarex.zhengbei.fragment.HomeFragment;
import com.velsarex.zhengbei.fragment.MessageFragment;
import com.velsarex.zhengbei.fragment.MyFragment;
import com.velsarex.zhengbei.fragment.SearchFragment;
import com.velsarex.zhengbei.model.UserCountBean;
import com.velsarex.zhengbei.model.Version;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements GongFragment.OnFragmentInteractionListener, MessageFragment.OnFragmentInteractionListener, SearchFragment.OnFragmentInteractionListener, HomeFragment.OnFragmentInteractionListener, MyFragment.OnFragmentInteractionListener {
    /**
     * Index of the page last shown: 0 home, 1 message, 2 search, 3 my, 4 the page from toGong;
     * each switch method writes it first.
     */
    private int currentId = 0;
    TextView txt_home;
    TextView txt_message;
    TextView txt_search;
    /**
     * Page fragments stay null until their page is first opened, so the switch methods test each
     * one for null before hiding it.
     */
    MyFragment myFragment ;
    GongFragment gongFragment ;
    HomeFragment homeFragment;
    SearchFragment searchFragment ;
    MessageFragment messageFragment ;
    RequestQueue mQueue;
    MyApp myApp;
    FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Every switch method replaces this with a fresh transaction, because a FragmentTransaction
     * can be committed only once.
     */
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    /**
     * Time in milliseconds of the last back press that showed the exit prompt; starting at 0 means
     * the first press always prompts.
     */
    private long exitTime = 0;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The Volley queue comes from the application object, so it is shared with other screens
        // that take it from MyApp.
        MyApp myApp=(MyApp)getApplication();
        mQueue=myApp.getmQueue();
        txt_home = (TextView) findViewById(R.id.txt_home);
        txt_message = (TextView) findViewById(R.id.txt_message);
        txt_search = (TextView) findViewById(R.id.txt_search);
        txt_my=(TextView)findViewById(R.id.txt_my);


        //初始化控件信息
        toHome();
        // The home page is shown before the two network calls go out; both replies arrive later on
        // the main thread and touch the tab views found above.
        initUserCount();
        getNEWapp();
    }


    TextView txt_my;
    /**
     * Kept so that the next count load can detach the previous badges from the tabs before it
     * attaches new ones.
     */
    BadgeView badgeMy, badgeMessage;
    /**
     * Clears the highlight on all four tabs; each switch method calls it before marking its own
     * tab, so at most one tab stays selected, and none after toGong.
     */
    public void cancelSelected(){

        txt_home.setSelected(false);
        txt_message.setSelected(false);
        txt_search.setSelected(false);
        txt_my.setSelected(false);
    }
    /**
     * Click handler shared by the four tab views, dispatching on view id; any other id falls
     * through and does nothing.
     */
    public void onClick(View view){
        switch (view.getId()){
            case R.id.txt_home:{

                toHome();
                break;
            }
            case R.id.txt_message:{

                toMessage();
                break;
            }
            case R.id.txt_search:{

                toSearch();
                break;
            }
            case R.id.txt_my: {

                toMY();
                break;
            }

        }
    }
    /**
     * Switches to the "my" page. It marks the tab, starts a new transaction, creates the fragment
     * on first use, and adds it only if it is not yet attached, since adding it twice throws. It
     * then hides each other page that exists, shows this one and commits. The other switch methods
     * follow the same steps.
     */
    public void toMY(){
        currentId=3;
        cancelSelected();
        txt_my.setSelected(true);
        fragmentTransaction = fragmentManager.beginTransaction();
        if (myFragment==null){
            myFragment  = new MyFragment();
        }
        if (!myFragment.isAdded()) {
            fragmentTransaction.add(R.id.fragment_container, myFragment);
        }

        if (gongFragment!=null){
            fragmentTransaction.hide(gongFragment);
        }
        if (homeFragment!=null){
            fragmentTransaction.hide(homeFragment);
        }
        if (messageFragment!=null){
            fragmentTransaction.hide(messageFragment);
        }
        if (searchFragment!=null){
            fragmentTransaction.hide(searchFragment);
        }

        fragmentTransaction.show(myFragment);
        fragmentTransaction.commit();
    }
    /**
     * Same steps as toMY, but no tab is marked, so after cancelSelected the bar shows no selection
     * while this page is up.
     */
    public void toGong(){
        currentId=4;
        cancelSelected();
        fragmentTransaction = fragmentManager.beginTransaction();
        if (gongFragment==null){
            gongFragment  = new GongFragment();
        }
        if (!gongFragment.isAdded()) {
            fragmentTransaction.add(R.id.fragment_container, gongFragment);
        }
        if (myFragment!=null){
            fragmentTransaction.hide(myFragment);
        }
        if (homeFragment!=null){
            fragmentTransaction.hide(homeFragment);
        }
        if (messageFragment!=null){
            fragmentTransaction.hide(messageFragment);
        }
        if (searchFragment!=null){
            fragmentTransaction.hide(searchFragment);
        }

        fragmentTransaction.show(gongFragment);
        fragmentTransaction.commit();
    }
    /**
     * Switches to the message page and hides the other four pages that exist.
     */
    public void toMessage(){
        currentId=1;
        cancelSelected();
        txt_message.setSelected(true);
        fragmentTransaction = fragmentManager.beginTransaction();
        if (messageFragment==null){
            messageFragment  = new MessageFragment();
        }
        if (!messageFragment.isAdded()) {
            fragmentTransaction.add(R.id.fragment_container, messageFragment);
        }



        if (gongFragment!=null){
            fragmentTransaction.hide(gongFragment);
        }
        if (homeFragment!=null){
            fragmentTransaction.hide(homeFragment);
        }
        if (searchFragment!=null){
            fragmentTransaction.hide(searchFragment);
        }
        if (myFragment!=null){
            fragmentTransaction.hide(myFragment);
        }

        fragmentTransaction.show(messageFragment);
        fragmentTransaction.commit();
    }
    /**
     * The hide of the toGong page is queued before the add here; all operations commit together,
     * so this order does not change which page ends up visible.
     */
    private void toSearch(){
        currentId=2;
        cancelSelected();
        txt_search.setSelected(true);
        fragmentTransaction = fragmentManager.beginTransaction();
        if (searchFragment==null){
            searchFragment  = new SearchFragment();
        }
        if (gongFragment!=null){
            fragmentTransaction.hide(gongFragment);
        }

        if (!searchFragment.isAdded()) {
            fragmentTransaction.add(R.id.fragment_container, searchFragment);
        }
        if (homeFragment!=null){
            fragmentTransaction.hide(homeFragment);
        }
        if (messageFragment!=null){
            fragmentTransaction.hide(messageFragment);
        }


        if (myFragment!=null){
            fragmentTransaction.hide(myFragment);
        }
        fragmentTransaction.show(searchFragment);
        fragmentTransaction.commit();
    }
    /**
     * Also called from onCreate, so it makes the first transaction and creates the home fragment.
     */
    public void toHome(){
        currentId=0;
        cancelSelected();
        txt_home.setSelected(true);
        fragmentTransaction = fragmentManager.beginTransaction();
        if (homeFragment==null){
            homeFragment  = new HomeFragment();
        }
        if (!homeFragment.isAdded()) {
            fragmentTransaction.add(R.id.fragment_container, homeFragment);
        }

        if (gongFragment!=null){
            fragmentTransaction.hide(gongFragment);
        }
        if (myFragment!=null){
            fragmentTransaction.hide(myFragment);
        }
        if (searchFragment!=null){
            fragmentTransaction.hide(searchFragment);
        }
        if (messageFragment!=null){
            fragmentTransaction.hide(messageFragment);
        }

        fragmentTransaction.show(homeFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Worked case: exitTime starts at 0, so the first back press prompts and records the time. A
     * second press 1,500 ms later is within 2,000 ms, so it finishes the activity and ends the
     * process; a press 2,500 ms later prompts again. Returning true consumes the press, so the
     * default back handling does not close the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }


        // Keys other than back go to the default handling.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Asks the server for the user's link, favorite and message counts and draws them as badges on
     * the "my" and message tabs. Credentials come from SPUtils with defaults of empty strings and
     * user id 0, so the request is sent even with nothing stored.
     */
    public void initUserCount() {
        String url = getString(R.string.appurl);
        url += "?action=get_usercount";
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("index count:"+response);
                Gson g=new Gson();
                // Full-width colons in the reply are turned into ASCII colons before Gson parses
                // it.
                UserCountBean temp=g.fromJson(response.replace("：",":"),new TypeToken<UserCountBean>(){}.getType());
                // The badges of the last load are taken off their tabs before new ones are laid on.
                if (badgeMy != null) badgeMy.setTargetView(null);
                if (badgeMessage != null) badgeMessage.setTargetView(null);
                if (temp.getStatus()==1){
                    // The "my" badge shows links plus favorites, so 3 links and 2 favorites give
                    // 5; a sum of 0 hides the badge.
                    BadgeView badgeView = badgeMy = new BadgeView(MainActivity.this);
                    badgeView.setTargetView(txt_my);
                    badgeView.setBadgeCount(temp.getItems().getNum_mylink()+temp.getItems().getNum_myfavorite());
                    badgeView.setBadgeMargin(0,0,20,0);
                    if (temp.getItems().getNum_mylink()+temp.getItems().getNum_myfavorite()==0){
                        badgeView.setVisibility(View.GONE);
                        badgeView.setHideOnNull(false);
                        badgeView.isHideOnNull();
                        badgeView.setBackgroundColor(Color.WHITE);

                    }else{
                        badgeView.setVisibility(View.VISIBLE);
                    }


                    //消息数量提示框
                    badgeView = badgeMessage = new BadgeView(MainActivity.this);
                    // The message badge uses the message count alone and is hidden at 0, like the
                    // one above.
                    badgeView.setTargetView(txt_message);
                    badgeView.setBadgeCount(temp.getItems().getNum_message());
                    badgeView.setBadgeMargin(0,0,20,0);
                    if (temp.getItems().getNum_message()==0){
                        badgeView.setVisibility(View.GONE);
                        badgeView.setHideOnNull(false);
                        badgeView.isHideOnNull();
                        badgeView.setBackgroundColor(Color.WHITE);

                    }else{
                        badgeView.setVisibility(View.VISIBLE);
                    }

                }else{
                    //我的身份信息
                    BadgeView  badgeView = badgeMy = new BadgeView(MainActivity.this);
                    // When the status is anything but 1, both tabs still get new badges with a
                    // count of 0 and a white background, replacing the ones detached above.
                    badgeView.setTargetView(txt_my);
                    badgeView.setBadgeCount(0);
                    badgeView.setBadgeMargin(0,0,20,0);
                    badgeView.setHideOnNull(false);
                    badgeView.setBackgroundColor(Color.WHITE);

                    //消息数量提示框
                    badgeView = badgeMessage = new BadgeView(MainActivity.this);
                    badgeView.setTargetView(txt_message);
                    badgeView.setBadgeCount(0);
                    badgeView.setBadgeMargin(0,0,20,0);

                    badgeView.setHideOnNull(false);
                    badgeView.setBackgroundColor(Color.WHITE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only printed, so badges from any earlier load stay in place.
                System.out.println("error.getMessage() = " + error.getMessage());

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<>();
                map.put("mobile",SPUtils.get(MainActivity.this,"user_name","").toString());
                map.put("appkey",SPUtils.get(MainActivity.this,"appkey","").toString());
                map.put("user_id",SPUtils.get(MainActivity.this,"user_id",0).toString());
                return map;
            }
        };
        // The first timeout is 10 s with up to 3 retries; with multiplier 1.0 Volley doubles the
        // timeout on each retry, so the attempts wait 10, 20, 40 and 80 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,3,1.0f));
        mQueue.add(stringRequest);
    }

    /**
     * Fetches the latest version code and starts the update check only when it is strictly greater
     * than the installed one: 12 against 11 triggers it, and 11 against 11 does nothing. The
     * request sends no parameters.
     */
    public void getNEWapp(){
        String url = getString(R.string.appurl);
        url += "?action=get_app_version";
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("版本:"+response);
                Gson g = new Gson();
                Version version = g.fromJson(response, Version.class);
                if(version.verCode>Utils.getVerCode(MainActivity.this)){
                    UpdateManager mUpdateManager  = new UpdateManager(MainActivity.this);
                    mUpdateManager.checkUpdate();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed version check shows the error_login message as a toast.
                Toast.makeText(getBaseContext(), getString(R.string.error_login), Toast.LENGTH_SHORT).show();

            }
        }){};
        // Same retry timing as the count request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,3,1.0f));
        mQueue.add(stringRequest);
    }

}
