/*
 * Registration screen built on baseActivity's template: bindLayout supplies the layout, and
 * initView wires the toolbar back button, the shared Volley queue, a progress dialog and the form
 * fields. The user requests an SMS code through doYZM, which on success starts a 60-second
 * countdown that disables the code button. onClick then checks the agreement box and the field
 * rules and, if all pass, doRegTrue posts the form. The progress dialog is shown before each
 * request and dismissed in each reply and error path, and a successful registration closes the
 * screen.
 */
package com.velsarex.zhengbei;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.velsarex.zhengbei.common.MyApp;
import com.velsarex.zhengbei.common.MyProgressDialog;
import com.velsarex.zhengbei.common.baseActivity;
import com.velsarex.zhengbei.model.Jsonrtn;
import com.velsarex.zhengbei.model.Users;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class RegisterActivity extends baseActivity {
    TextView tv_mobile;
    TextView tv_password;
    TextView tv_password2;
    TextView tv_yzm;
    TextView tv_refer;
    Button btn_yzm;
    CheckBox cb_check;

    RequestQueue mQueue;
    MyProgressDialog progressDialog;
    private Timer timer;
    private int time = 60;
    /**
     * Countdown started after a code is sent; it is held in a field so onDestroy can cancel it.
     */
    MyCount myCount;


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
        return R.layout.activity_register;
    }

    @Override
    public void initView(View view) {

        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        // An alpha of 255 makes the toolbar background fully opaque.
        toolbar.getBackground().setAlpha(255);
        // The back arrow only closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        MyApp myApp=(MyApp)getApplication();
        mQueue=myApp.getmQueue();
        progressDialog=new MyProgressDialog(this);

        tv_mobile=(TextView)view.findViewById(R.id.tv_mobile);
        tv_password=(TextView)view.findViewById(R.id.tv_password);
        tv_password2=(TextView)view.findViewById(R.id.tv_password2);
        tv_yzm=(TextView)view.findViewById(R.id.tv_yzm);
        tv_refer=(TextView)view.findViewById(R.id.tv_refer);
        btn_yzm=(Button)view.findViewById(R.id.btn_yzm);

        cb_check=(CheckBox)view.findViewById(R.id.cb_check);

    }

    @Override
    public void setListener() {

    }

    @Override
    public void doBusiness(Context mContext) {

    }

    /**
     * Submit handler. An unchecked agreement box stops everything before any field check. Every
     * field check then runs; each failure sets an error on its field and picks it for focus, so
     * the last failing check wins. A bad mobile number plus mismatched passwords leaves focus on
     * the confirm field.
     */
    public void onClick(View view){

        if(!cb_check.isChecked()){
            Toast.makeText(this,"需先同意免责条款",Toast.LENGTH_SHORT).show();
            return;
        }
        boolean cancel=false;
        View focusView=null;
        String mobile=tv_mobile.getText().toString();
        String vcode=tv_yzm.getText().toString();
        String referee=tv_refer.getText().toString();
        // The mobile number must be exactly 11 characters; only its length is checked.
        if(TextUtils.isEmpty(mobile)||mobile.length()!=11){
            tv_mobile.setError("手机号码无效!");
            focusView=tv_mobile;
            cancel=true;
        }
        // The SMS code must be exactly 6 characters.
        if(TextUtils.isEmpty(vcode)||vcode.length()!=6){
            tv_yzm.setError("验证码无效!");
            focusView=tv_yzm;
            cancel=true;
        }
        if(TextUtils.isEmpty(tv_password.getText().toString())||tv_password.getText().toString().length()<6 ){
            tv_password.setError("密码无效!");
            focusView=tv_password;
            cancel=true;
        }
        if(TextUtils.isEmpty(tv_password2.getText().toString())||tv_password2.getText().toString().length()<6){
            tv_password2.setError("确认密码无效!");
            focusView=tv_password2;
            cancel=true;
        }
        // Runs after the length checks, so on a mismatch its message replaces any earlier error on
        // both password fields.
        if(!tv_password.getText().toString().equals(tv_password2.getText().toString())){
            tv_password.setError("确认密码与密码不一致!");
            tv_password2.setError("确认密码与密码不一致!");
            focusView=tv_password2;
            cancel=true;
        }
        if(cancel){
            // focusView is non-null here, because every branch that sets cancel also sets it.
            focusView.requestFocus();
        }else{
            doRegTrue();
        }
    }
    /**
     * 提交注册信息
     */
    private void doRegTrue() {
        // Shown until the reply or error arrives; both listeners dismiss it.
        progressDialog.show();
        String url = getString(R.string.appurl);
        url += "?action=reg";
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("register:"+response);
                progressDialog.dismiss();

                Gson g=new Gson();
                // The reply is parsed twice: first as Jsonrtn for the overall status and message,
                // then on status 1 as Users, whose own status decides success. Either failure
                // shows the server's msg.
                Jsonrtn jsonrtn=g.fromJson(response,Jsonrtn.class);
                if(jsonrtn.status==1){
                    Users users=g.fromJson(response,Users.class);
                    if(users.status==1){
                        Toast.makeText(RegisterActivity.this,"注册成功!请返回登陆",Toast.LENGTH_SHORT).show();
                        finish();
                    }else{
                        Toast.makeText(RegisterActivity.this,users.msg,Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(RegisterActivity.this,jsonrtn.msg,Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                System.out.println("error.getMessage() = " + error.getMessage());
                progressDialog.dismiss();
                Toast.makeText(RegisterActivity.this, getString(R.string.error_login), Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the body, so the fields are read at send
                // time, not when doRegTrue ran.
                Map<String,String> params=new HashMap<>();
                params.put("mobile",tv_mobile.getText().toString());
                params.put("smscode",tv_yzm.getText().toString());
                params.put("referee",tv_refer.getText().toString());
                // Only the first password is sent; the confirm field and the agreement box are not
                // sent.
                params.put("password",tv_password.getText().toString());
                return params;
            }
        };
        // A 10 s timeout and no retry: a retry after a slow reply would register again and
        // report the mobile as taken.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,0,1.0f));
        mQueue.add(stringRequest);
    }
    /**
     * Requests an SMS code for the entered mobile. Only emptiness is checked here, not the
     * 11-character rule used at submit.
     */
    public void doYZM(View view){
        if(tv_mobile.getText().toString().equals("")){
            Toast.makeText(this,"请输入手机号",Toast.LENGTH_SHORT).show();
        }else{
            progressDialog.show();
            String url = getString(R.string.appurl);
            url += "?action=get_sms_code";
            StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Gson g=new Gson();
                    Jsonrtn jsonrtn=g.fromJson(response,Jsonrtn.class);
                    if(jsonrtn.status==1){
                        Toast.makeText(RegisterActivity.this,jsonrtn.msg,Toast.LENGTH_SHORT).show();
                        // Runs for 60,000 ms with 1,000 ms ticks; it starts only on status 1, so a
                        // rejected request leaves the button usable.
                        myCount=new MyCount(60000,1000);
                        myCount.start();
                        progressDialog.dismiss();
                    }else{
                        Toast.makeText(RegisterActivity.this,jsonrtn.msg,Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, error.getMessage(), error);
                    System.out.println("error.getMessage() = " + error.getMessage());
                    Toast.makeText(RegisterActivity.this, getString(R.string.error_login), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> map=new HashMap<>();
                    map.put("mobile",tv_mobile.getText().toString());
                    return map;
                }
            };
            // 10 s timeout with up to 3 retries, the timeout doubling each time: 10, 20, 40 and 80
            // s.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,3,1.0f));
            mQueue.add(stringRequest);
        }
    }
    /**
     * Drives the code button during the wait. Each tick shows whole seconds by integer division,
     * so 59,400 ms left shows 59, and keeps the button disabled; onFinish restores the label and
     * enables the button.
     */
    public class MyCount extends CountDownTimer{
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btn_yzm.setText(millisUntilFinished/1000+"秒后重新获取");
            btn_yzm.setEnabled(false);
        }

        @Override
        public void onFinish() {
            btn_yzm.setText("获取验证码");
            btn_yzm.setEnabled(true);
        }
    }
    /**
     * Opens ContentActivity with a caption and a type key; goView2 does the same with the other
     * pair.
     */
    public void goView(View view){
        startActivity(new Intent(this,ContentActivity.class).putExtra("caption","免责条款").putExtra("type","mztk"));
    }
    public void goView2(View view){
        startActivity(new Intent(this,ContentActivity.class).putExtra("caption","隐私条款").putExtra("type","ystk"));
    }

    @Override
    protected void onDestroy() {
        // A countdown still running would keep this closed screen and its button alive.
        if(myCount!=null){
            myCount.cancel();
        }
        super.onDestroy();
    }

}
