/*
 * Profile editor built around one helper, post, which adds the stored mobile, appkey and user_id
 * to a field map and sends it to the given action on the app address. doBusiness loads the profile
 * through get_profile and fills the fields, and onSave sends the edited fields with the current
 * avatar path through user_profile_update. A picked image comes back through onActivityResult; it
 * is decoded at half size, base64-encoded and posted to upload_file, and the returned path becomes
 * the avatar that the next save sends. avatar therefore holds a server path, not a local file.
 */
package com.velsarex.zhengbei.Member;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.velsarex.zhengbei.LoginActivity;
import com.velsarex.zhengbei.R;
import com.velsarex.zhengbei.common.MyProgressDialog;
import com.velsarex.zhengbei.common.SPUtils;
import com.velsarex.zhengbei.common.Utils;
import com.velsarex.zhengbei.common.baseActivity;
import com.velsarex.zhengbei.model.PhotoBean;
import com.velsarex.zhengbei.model.UserBean;
import com.velsarex.zhengbei.model.Users;
import com.yongchun.library.view.ImageSelectorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The member's profile: nickname, sex, bank card and bank, avatar. A save with all four filled
 * makes the member verified (is_ver 1, kept through SPUtils). Doors to password and mobile changes.
 */
public class ProfileActivity extends baseActivity {
    MyProgressDialog progressDialog;
    ImageView iv_avatar;
    TextView tv_nickname, tv_cardno, tv_khh;
    RadioButton rb_man, rb_woman;
    /**
     * Server-side avatar path, appended to imgurl for display and sent unchanged on save; empty
     * until a profile load or an upload sets it.
     */
    String avatar = "";

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                // Its result comes back in onActivityResult, which accepts only REQUEST_IMAGE with
                // RESULT_OK.
                ImageSelectorActivity.start(this, 1, 2, true, false, false);
                break;
            case R.id.btn_password:
                startActivity(new Intent(this, ModifyActivity.class));
                break;
            case R.id.btn_mobile:
                startActivity(new Intent(this, ModifyMobileActivity.class));
                break;
        }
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
        return R.layout.activity_profile;
    }

    @Override
    public void initView(View view) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.getBackground().setAlpha(255);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressDialog = new MyProgressDialog(this);
        iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        tv_cardno = (TextView) view.findViewById(R.id.tv_cardno);
        tv_khh = (TextView) view.findViewById(R.id.tv_khh);
        rb_man = (RadioButton) view.findViewById(R.id.rb_man);
        rb_woman = (RadioButton) view.findViewById(R.id.rb_woman);
    }

    @Override
    public void setListener() {
        // All three views route to widgetClick, which switches on the view id.
        iv_avatar.setOnClickListener(this);
        findViewById(R.id.btn_password).setOnClickListener(this);
        findViewById(R.id.btn_mobile).setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        // The empty map receives only the login fields inside post.
        post("get_profile", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                System.out.println("profile:" + response);
                UserBean temp = new Gson().fromJson(response.replace("：", ":"), UserBean.class);
                if (temp.getStatus() == 1) {
                    UserBean.ItemsBean u = temp.getItems();
                    tv_nickname.setText(u.getNick_name());
                    tv_cardno.setText(u.getCardno());
                    tv_khh.setText(u.getKhh());
                    // Sex is stored as the Chinese words for female and male; any other value,
                    // null included, leaves both buttons unchecked.
                    rb_woman.setChecked("女".equals(u.getSex()));
                    rb_man.setChecked("男".equals(u.getSex()));
                    // Also records the returned path, so a save without a new upload sends the
                    // same avatar back.
                    showAvatar(u.getAvatar());
                } else if (temp.getStatus() == -1) {
                    Toast.makeText(ProfileActivity.this, "登陆失效,请重新登陆", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(ProfileActivity.this, LoginActivity.class).putExtra("isBack", 1));
                    finish();
                }
            }
        }, new HashMap<String, String>());
    }

    void showAvatar(String src) {
        // null becomes an empty string, so the save sends "" and the picture request is imgurl
        // with nothing appended, falling back to the default head image if that load fails.
        avatar = src == null ? "" : src;
        Picasso.with(this).load(getString(R.string.imgurl) + avatar).placeholder(R.mipmap.loading)
                .error(R.mipmap.icon_my_defaulthead).into(iv_avatar);
    }

    public void onSave(View view) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("nick_name", tv_nickname.getText().toString());
        // A checked female button gives 女, else a checked male button gives 男, else an empty
        // string.
        map.put("sex", rb_woman.isChecked() ? "女" : rb_man.isChecked() ? "男" : "");
        map.put("cardno", tv_cardno.getText().toString());
        map.put("khh", tv_khh.getText().toString());
        map.put("avatar", avatar);
        post("user_profile_update", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                System.out.println("profile update:" + response);
                Users users = new Gson().fromJson(response.replace("：", ":"), Users.class);
                Toast.makeText(ProfileActivity.this, users.msg, Toast.LENGTH_SHORT).show();
                // is_ver is stored after every successful save; only is_ver 1 returns RESULT_OK
                // and closes, so an incomplete profile stays open showing the server message.
                if (users.status == 1) {
                    SPUtils.put(ProfileActivity.this, "is_ver", users.is_ver);
                    if (users.is_ver == 1) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        }, map);
    }

    /** Sends action with the stored login and the given fields; the dialog shows meanwhile. */
    void post(String action, Response.Listener<String> listener, final Map<String, String> fields) {
        progressDialog.show();
        // The caller's map is written into, and each call site passes a fresh map, so login keys
        // never leak between requests.
        fields.put("mobile", SPUtils.get(this, "user_name", "").toString());
        fields.put("appkey", SPUtils.get(this, "appkey", "").toString());
        fields.put("user_id", SPUtils.get(this, "user_id", 0).toString());
        // getParams returns this same map, so the body carries the caller's fields plus the three
        // login keys.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.appurl) + "?action=" + action, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Shared by every action, so a failed load, save or upload all end with
                        // the same toast.
                        progressDialog.dismiss();
                        Toast.makeText(ProfileActivity.this, getString(R.string.error_login), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return fields;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
        mQueue.add(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick from the image selector is handled; a cancel leaves the avatar
        // unchanged.
        if (requestCode == ImageSelectorActivity.REQUEST_IMAGE && resultCode == RESULT_OK) {
            ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
            // Each selected path gets its own upload; whichever reply arrives last sets the
            // avatar.
            for (String string : images) {
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                // inSampleSize 2 decodes at half width and height, so a 4000 x 3000 photo becomes
                // 2000 x 1500, a quarter of the pixels, before encoding.
                newOpts.inSampleSize = 2;
                Map<String, String> map = new HashMap<String, String>();
                // The image travels as a base64 string in the strbase64 field through the same
                // post helper, so it carries the login keys too.
                map.put("strbase64", Utils.Bitmap2StrByBase64(BitmapFactory.decodeFile(string, newOpts)));
                post("upload_file", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // The src from the reply becomes the avatar, shown at once and sent with
                        // the next save.
                        showAvatar(new Gson().fromJson(response, PhotoBean.class).getSrc());
                    }
                }, map);
            }
        }
    }
}
