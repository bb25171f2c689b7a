/*
 * Holds process-wide state for the app: it builds one Volley request queue and loads a Users
 * object from the private "userinfo" preferences when the process starts. Other code reaches both
 * through getmQueue and getUsers. isNeedLogin and isLogin read the same preferences file, but they
 * test the "user_name" key, which initUserInfo never reads. setUser swaps the shared Users object,
 * and setmQueue swaps the shared queue, for every caller at once.
 */
package com.velsarex.zhengbei.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.support.annotation.RequiresApi;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.velsarex.zhengbei.LoginActivity;
import com.velsarex.zhengbei.model.Users;

public class MyApp extends Application {

    /**
     * Created once in onCreate and handed out by getmQueue, so requests from any screen share one
     * queue.
     */
    RequestQueue mQueue;
    public Users user;

    public RequestQueue getmQueue() {
        return mQueue;
    }

    public void setmQueue(RequestQueue mQueue) {
        this.mQueue = mQueue;
    }

    /**
     * The queue is built from the application context, so it lives as long as the process rather
     * than as long as any one activity.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onCreate() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        super.onCreate();
        mQueue = Volley.newRequestQueue(getApplicationContext());
        // This runs after the queue exists, so getUsers returns a populated object once onCreate
        // has returned.
        initUserInfo();
    }

    /**
     * Each missing key falls back to 0 or "", so on a fresh install the Users object has userid 0
     * and empty appkey and mobile.
     */
    public void initUserInfo(){
        user = new Users();
        SharedPreferences userinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        int userid = userinfo.getInt("userid",0);
        String appkey = userinfo.getString("appkey","");
        String mobile = userinfo.getString("mobile","");
        int is_ver = userinfo.getInt("is_ver",0);
        user.mobile = mobile;
        user.appkey = appkey;
        user.is_ver = is_ver;
        user.userid = userid;
    }

    /**
     * Returns true only when "user_name" is empty or absent. In that case it shows a toast and
     * launches LoginActivity, and the "isBack" extra is added only when key is 1. Otherwise it
     * returns false and does nothing.
     */
    public boolean isNeedLogin(Context context, int key){
        SharedPreferences userinfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String user_name = userinfo.getString("user_name", "");
        if(user_name.equals("") && context != null) {
            Toast.makeText(context, "您还未登录!", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, LoginActivity.class);
            if (key == 1) {
                intent.putExtra("isBack", key);
            }

            context.startActivity(intent);
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Reads the same key as isNeedLogin, but only reports the result and shows no UI.
     */
    public boolean isLogin(Context context){
        SharedPreferences userinfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String user_name = userinfo.getString("user_name", "");
        if(user_name.equals("")) {
            return false;
        }
        else{
            return true;
        }
    }


    public Users getUsers() { // not getUser(): Context already has a getUser() of another type
        return user;
    }

    public void setUser(Users user) {
        this.user = user;
    }
}
