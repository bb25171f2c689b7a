/*
 * Lets a signed-in user withdraw money from their balance to a bank card. initView binds the
 * views, attaches a watcher that recomputes the fee and payout whenever the amount changes, and
 * then calls initData, which loads the holder name, card number, bank and balance into the form
 * and into ye. doALL fills in the whole balance, and onSave posts the computed fee and payout with
 * the card details to the moneyout action of the submit URL. The fields ye, rate and money are
 * shared state: the watcher and doALL write them, and onSave reads rate and money.
 */
package com.velsarex.zhengbei.Member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsarex.zhengbei.LoginActivity;
import com.velsarex.zhengbei.R;
import com.velsarex.zhengbei.common.MyProgressDialog;
import com.velsarex.zhengbei.common.SPUtils;
import com.velsarex.zhengbei.common.baseActivity;
import com.velsarex.zhengbei.model.Jsonrtn;
import com.velsarex.zhengbei.model.UserBean;

import java.util.HashMap;
import java.util.Map;

public class MoneyOutActivity extends baseActivity {
    TextView tv_nickname, tv_cardno, tv_khh, tv_money, tv_rate, tv_je, tv_rate_bl;
    EditText et_money;
    MyProgressDialog progressDialog;
    /**
     * ye is the balance from the server, rate is the fee, and money is the payout after the fee.
     * All three stay 0 until initData's reply arrives, so any amount typed before then is clamped
     * to 0.
     */
    double ye = 0.00, money = 0.00, rate = 0.00;
    /**
     * The fee is a whole percentage of the amount, so 5 means 5 per cent.
     */
    int rate_rate = 5;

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
        return R.layout.activity_money_out;
    }

    private void initData() {
        progressDialog.show();
        // Profile data for this screen comes from the get_profile action on appurl, while the
        // withdrawal itself goes to submiturl.
        String url = getString(R.string.appurl) + "?action=get_profile";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                System.out.println("index count:" + response);
                Gson g = new Gson();
                // Full-width colons are replaced with ASCII colons before parsing, so replies that
                // contain them still parse as JSON.
                UserBean temp = g.fromJson(response.replace("：", ":"), new TypeToken<UserBean>() {
                }.getType());
                // Status 1 fills the form and the balance. Status -1 means the login expired: the
                // login screen opens with isBack set to 1, and this screen closes. Any other
                // status leaves the form blank with no message.
                if (temp.getStatus() == 1) {
                    tv_nickname.setText(temp.getItems().getNick_name());
                    ye = temp.getItems().getAmount();
                    tv_cardno.setText(temp.getItems().getCardno());
                    tv_khh.setText(temp.getItems().getKhh());
                    tv_money.setText("" + ye);

                } else if (temp.getStatus() == -1) {
                    Toast.makeText(MoneyOutActivity.this, "登陆失效,请重新登陆", Toast.LENGTH_SHORT).show();
                    startActivityForResult(new Intent(MoneyOutActivity.this, LoginActivity.class).putExtra("isBack", 1), 1);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only dismisses the dialog, so the form stays empty and the
                // balance stays 0.
                System.out.println("error.getMessage() = " + error.getMessage());
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("mobile", SPUtils.get(MoneyOutActivity.this, "user_name", "").toString());
                map.put("appkey", SPUtils.get(MoneyOutActivity.this, "appkey", "").toString());
                map.put("user_id", SPUtils.get(MoneyOutActivity.this, "user_id", 0).toString());
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 10, 3, 1.0f));
        mQueue.add(stringRequest);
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

        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        tv_cardno = (TextView) view.findViewById(R.id.tv_cardno);
        tv_khh = (TextView) view.findViewById(R.id.tv_khh);
        tv_money = (TextView) view.findViewById(R.id.tv_money);
        tv_rate = (TextView) view.findViewById(R.id.tv_rate);
        tv_je = (TextView) view.findViewById(R.id.tv_je);
        tv_rate_bl = (TextView) view.findViewById(R.id.tv_rate_bl);
        et_money = (EditText) view.findViewById(R.id.et_money);
        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // This runs on every edit, including the ones made by setText below and in
                    // doALL.
                    double fee = Double.parseDouble(et_money.getText().toString());
                    if (fee <= ye) {
                        // Worked example at the 5 per cent rate: typing 200 with a balance of 500
                        // gives a fee of 5*200/100 = 10 and a payout of 190.
                        rate = rate_rate * fee / 100;
                        money = fee - rate;
                        tv_rate.setText("" + rate);
                        tv_je.setText("" + money);
                    } else {
                        // Amount exceeds the balance: clamp it to the balance
                        fee = ye;
                        // Setting the text fires this watcher again with the clamped value, which
                        // then takes the branch above. With a balance of 100 and 150 typed, the
                        // box becomes 100.0, the fee 5 and the payout 95.
                        et_money.setText("" + fee);
                        rate = rate_rate * fee / 100;
                        money = ye - rate;
                        tv_rate.setText("" + rate);
                        tv_je.setText("" + money);
                    }
                } catch (Exception e) {
                    // Empty or non-numeric text, such as after the amount is deleted, lands here
                    // and zeroes the fee and the payout.
                    money = 0.00;
                    rate = 0.00;
                    tv_rate.setText("" + rate);
                    tv_je.setText("" + money);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        progressDialog = new MyProgressDialog(this);

        initData();
    }

    @Override
    public void setListener() {
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    /**
     * Puts the full balance in the box. The watcher also fires on this setText, so the fields are
     * computed twice, with the same result.
     */
    public void doALL(View view) {
        et_money.setText("" + ye);
        rate = ye * rate_rate / 100;
        tv_rate.setText("" + rate);
        money = ye - rate;
        tv_je.setText("" + money);
    }

    public void onSave(View view) {
        // Only a payout of exactly 0.0 is refused. The payout is 0.0 after an empty or unparsable
        // amount, or when the balance is 0.
        if (money==0.0) {
            Toast.makeText(this, "提现金额无效", Toast.LENGTH_SHORT).show();
        }else{
            // The card details come from the loaded profile. If initData failed they stay empty,
            // and the withdrawal is blocked here.
            if (tv_nickname.getText().toString().equals("") || tv_cardno.getText().toString().equals("")
                    || tv_khh.getText().toString().equals("")) {
                Toast.makeText(this, "卡号开户行户名不能为空", Toast.LENGTH_SHORT).show();
            } else {

                progressDialog.show();
                String url = getString(R.string.submiturl);
                url += "?action=moneyout";
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("11111111111:" + response);
                        progressDialog.dismiss();
                        Gson g = new Gson();
                        Jsonrtn jsonrtn = g.fromJson(response, Jsonrtn.class);
                        // The server's msg is shown whatever the status, and the screen stays open
                        // after the request.
                        Toast.makeText(MoneyOutActivity.this, jsonrtn.msg, Toast.LENGTH_LONG).show();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getBaseContext(), "加载数据失败!" + error.toString(), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();
                        // Sends the last values the watcher or doALL computed: rate is the fee,
                        // and fee is the payout after the fee, not the amount typed.
                        map.put("rate", "" + rate);
                        map.put("fee", "" + money);
                        map.put("khh", tv_khh.getText().toString());
                        map.put("nickname", tv_nickname.getText().toString());
                        map.put("cardno", tv_cardno.getText().toString());
                        map.put("mobile", SPUtils.get(MoneyOutActivity.this, "user_name", "").toString());
                        map.put("appkey", SPUtils.get(MoneyOutActivity.this, "appkey", "").toString());
                        map.put("user_id", SPUtils.get(MoneyOutActivity.this, "user_id", 0).toString());
                        return map;
                    }
                };
                // Sent once: a retry after a slow reply would post the same withdrawal again.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 10, 0, 1.0f));
                mQueue.add(stringRequest);
            }
        }

    }
}
