/*
 * Shows a member's account screen: the balance and free-quota counters from a profile request, and
 * one pull-to-refresh list that shows either trade records or withdrawal records. initView wires
 * the toolbar and the charge and withdraw buttons, takes the shared Volley queue from the
 * application, then sends the profile and trade requests. Every request posts the mobile, appkey
 * and user_id stored through SPUtils, and its listener parses the reply with Gson and sets a fresh
 * adapter on the list. goTrade switches between the two trade types and the withdrawal list, and
 * returning from the charge or withdraw screens reloads the profile.
 */
package com.velsarex.zhengbei.Member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velsarex.zhengbei.R;
import com.velsarex.zhengbei.common.MyApp;
import com.velsarex.zhengbei.common.MyProgressDialog;
import com.velsarex.zhengbei.common.SPUtils;
import com.velsarex.zhengbei.common.Utils;
import com.velsarex.zhengbei.common.baseActivity;
import com.velsarex.zhengbei.model.OutBean;
import com.velsarex.zhengbei.model.TradeBean;
import com.velsarex.zhengbei.model.UserBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AccountActivity extends baseActivity {

    String project = "";
    /**
     * Filled from the "project_id" intent extra in initView; 0 when the extra is absent.
     */
    int project_id = 0;
    /**
     * Last amount from a successful profile reply, passed to ChargeActivity as the "balance"
     * extra; it stays 0 if the button is tapped before that reply arrives.
     */
    double balance = 0;
    /**
     * Sent as the "type" parameter of the trade request; goTrade sets it to 1 or 2, and it starts
     * at 1 so the first load from initView asks for type 1.
     */
    int type = 1;
    PullToRefreshListView pullToRefreshListView;
    TextView tv_balance, tv_num_link, tv_num_message, tv_num_add, tv_num_topday, tv_cz, tv_out;
    /**
     * Nothing in this class changes page or pagesize, so every trade request asks for page 1 with
     * a page size of 50.
     */
    int page = 1;
    int pagesize = 50;
    /**
     * Holds the rows of the latest successful trade reply.
     */
    ArrayList<TradeBean.ItemsBean> tradeBeanArrayList = new ArrayList<>();
    /**
     * Shown before each request and dismissed by its listeners; it is created first in initView
     * because the requests started at the end of that method show it.
     */
    MyProgressDialog myProgressDialog;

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
        return R.layout.activity_account;
    }

    @Override
    public void initView(View view) {
        // Must come before initUser and initTrade, which call show() on it straight away.
        myProgressDialog = new MyProgressDialog(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.getBackground().setAlpha(255);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        project_id = getIntent().getIntExtra("project_id", 0);
        MyApp myApp = (MyApp) getApplication();
        // mQueue comes from baseActivity and must be set here, before initUser and initTrade add
        // requests to it.
        mQueue = myApp.getmQueue();

        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        tv_balance = (TextView) view.findViewById(R.id.tv_balance);
        tv_num_link = (TextView) view.findViewById(R.id.tv_num_link);
        tv_num_message = (TextView) view.findViewById(R.id.tv_num_message);
        tv_num_add = (TextView) view.findViewById(R.id.tv_num_add);
        tv_num_topday = (TextView) view.findViewById(R.id.tv_num_topday);
        tv_cz = (TextView) view.findViewById(R.id.tv_cz);
        tv_out = (TextView) view.findViewById(R.id.tv_out);
        tv_cz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is not checked later: onActivityResult reloads the profile for
                // any return from either screen.
                startActivityForResult(new Intent(AccountActivity.this, ChargeActivity.class).putExtra("balance", balance), 1);
            }
        });
        tv_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AccountActivity.this, MoneyOutActivity.class), 1);

            }
        });

        // Both requests run at once and share the one dialog, so the first reply to arrive
        // dismisses it while the other is still pending.
        initUser();
        initTrade();
    }

    /**
     * go_1 and go_2 set type and reload trades; go_3 loads withdrawals and leaves type unchanged,
     * so after go_2 then go_3 the type is still 2. Any other view id does nothing.
     */
    public void goTrade(View view) {
        switch (view.getId()) {
            case R.id.go_1:
                type = 1;
                initTrade();
                break;
            case R.id.go_2:
                type = 2;
                initTrade();
                break;
            case R.id.go_3:
                initOut();
                break;
            default:
                break;
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public void doBusiness(Context mContext) {

    }

    /**
     * Posts a get_profile action. When the reply's status is 1 it stores the amount and fills the
     * balance and quota labels; any other status shows the server's msg. A parse failure, an empty
     * body or a reply without items throws inside the try and shows the error_login text.
     */
    public void initUser() {

        myProgressDialog.show();
        String url = getString(R.string.appurl) + "?action=get_profile";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so the dialog closes even when the reply is
                        // unusable.
                        myProgressDialog.dismiss();
                        Log.v("PayActivity", response);
                        System.out.println("PayActivity getBalance = " + response);
                        Gson g = new Gson();
                        try {
                            UserBean result = g.fromJson(response, UserBean.class);
                            if (result.getStatus() == 1) {
                                // balance is set together with the label, so a later charge tap
                                // passes the amount now on screen.
                                balance = result.getItems().getAmount();
                                tv_balance.setText("" + result.getItems().getAmount());
                                tv_num_link.setText("免费查看联系方式数:" + result.getItems().getNum_link());
                                tv_num_message.setText("免费发送对接短信数:" + result.getItems().getNum_message());
                                tv_num_add.setText("免费发布信息次数:" + result.getItems().getNum_add());
                                tv_num_topday.setText("剩余置顶天数:" + result.getItems().getNum_top());
                            } else {
                                Toast.makeText(AccountActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(AccountActivity.this, getResources().getString
                                    (R.string.error_login), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed profile request leaves the labels and balance as they were.
                Log.e("PayActivity", error.getMessage(), error);
                myProgressDialog.dismiss();
                Toast.makeText(AccountActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("mobile", SPUtils.get(AccountActivity.this, "user_name", "").toString());
                map.put("appkey", SPUtils.get(AccountActivity.this, "appkey", "").toString());
                map.put("user_id", SPUtils.get(AccountActivity.this, "user_id", 0).toString());
                return map;
            }
        };
        mQueue.add(stringRequest);

    }

    /**
     * Posts a get_usertrade action with the credentials plus page, pagesize and type, then shows
     * the parsed rows through a new TradeAdapter. Success, failure and parse errors all end by
     * closing the refresh header and the dialog.
     */
    private void initTrade() {
        myProgressDialog.show();
        String url = getString(R.string.appurl) + "?action=get_usertrade";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("index count:" + response);
                        Gson g = new Gson();
                        try {
                            //把全角冒号替换为半角
                            TradeBean temp = g.fromJson(response.replace("：", ":"), new TypeToken<TradeBean>() {
                            }.getType());

                            // This replaces the field rather than filling the old list. Any adapter
                            // built earlier keeps its own reference to the old list. A reply
                            // without items throws here and leaves the field as it was.
                            tradeBeanArrayList = new ArrayList<>(temp.getItems());
                            System.out.println("数量:" + tradeBeanArrayList.size() + "个");
                            // A new adapter is set on every successful reply, so the list always
                            // shows exactly the rows of the last reply.
                            pullToRefreshListView.setAdapter(new TradeAdapter(AccountActivity.this, tradeBeanArrayList));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(AccountActivity.this, getResources().getString
                                    (R.string.error_login), Toast.LENGTH_SHORT).show();
                        }
                        // Runs on both the success and the parse-error path, so the
                        // pull-to-refresh header never stays in its loading state.
                        pullToRefreshListView.onRefreshComplete();
                        myProgressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error.getMessage() = " + error.getMessage());
                Toast.makeText(AccountActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                pullToRefreshListView.onRefreshComplete();
                myProgressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("mobile", SPUtils.get(AccountActivity.this, "user_name", "").toString());
                map.put("appkey", SPUtils.get(AccountActivity.this, "appkey", "").toString());
                map.put("user_id", SPUtils.get(AccountActivity.this, "user_id", 0).toString());
                map.put("page", page + "");
                map.put("pagesize", pagesize + "");
                map.put("type", type + "");

                return map;
            }
        };
        // With DefaultRetryPolicy a multiplier of 1.0 doubles the timeout on each retry, so the
        // request may be tried four times, waiting 10, 20, 40 and then 80 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                3,
                1.0f));
        mQueue.add(stringRequest);
    }

    /**
     * Renders the trade list it was given; the item id is just the position, so ids are not stable
     * across reloads.
     */
    public class TradeAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<TradeBean.ItemsBean> tradeList;

        public TradeAdapter(Context mContext, ArrayList<TradeBean.ItemsBean> tradeList) {
            this.mContext = mContext;
            this.tradeList = tradeList;
        }

        @Override
        public int getCount() {
            return tradeList.size();
        }

        @Override
        public Object getItem(int position) {
            return tradeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder is stored as the view's tag, but its fields are looked up again on every
            // call, so a recycled row is always refilled from the current position.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent, so the row layout's own layout parameters are not
                // applied.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_trade, null, false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //标题
            holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
            holder.tv_remark.setText(tradeList.get(position).getRemark());

            holder.tv_fee = (TextView) convertView.findViewById(R.id.tv_fee);
            holder.tv_fee.setText(tradeList.get(position).getFee() + "");

            holder.tv_addtime = (TextView) convertView.findViewById(R.id.tv_addtime);
            holder.tv_addtime.setText(Utils.getTimeShortStr(tradeList.get(position).getAdd_time()));

            holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
            // Shows the ZFPS value followed by the trade number in parentheses; for example "A"
            // and "T1" give "A(T1)".
            holder.tv_msg.setText(tradeList.get(position).getZFPS() + "(" + tradeList.get(position).getTrade_no() + ")");

            return convertView;

        }

        /**
         * Holds one row's text views; getView assigns each field on every call.
         */
        private class ViewHolder {
            TextView tv_remark;
            TextView tv_addtime;
            TextView tv_fee;
            TextView tv_msg;
        }
    }

    /**
     * Posts a get_user_moneyout action with only the credentials, with no page or type, and shows
     * the reply through a new OutAdapter. It uses the same retry policy and the same cleanup on
     * each path as initTrade.
     */
    private void initOut() {
        myProgressDialog.show();
        String url = getString(R.string.appurl) + "?action=get_user_moneyout";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("index count:" + response);
                        Gson g = new Gson();
                        try {
                            //把全角冒号替换为半角
                            OutBean temp = g.fromJson(response.replace("：", ":"), new TypeToken<OutBean>() {
                            }.getType());

                            System.out.println("数量:" + tradeBeanArrayList.size() + "个");
                            // Replaces whatever adapter the trade view set, so switching tabs rebuilds
                            // the list from this response only. A reply without items throws
                            // before the adapter is set.
                            pullToRefreshListView.setAdapter(new OutAdapter(AccountActivity.this, new ArrayList<>(temp.getItems())));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(AccountActivity.this, getResources().getString
                                    (R.string.error_login), Toast.LENGTH_SHORT).show();
                        }
                        // Reached after both a successful parse and a caught exception, so the
                        // header and dialog are always released.
                        pullToRefreshListView.onRefreshComplete();
                        myProgressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error.getMessage() = " + error.getMessage());
                Toast.makeText(AccountActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                pullToRefreshListView.onRefreshComplete();
                myProgressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("mobile", SPUtils.get(AccountActivity.this, "user_name", "").toString());
                map.put("appkey", SPUtils.get(AccountActivity.this, "appkey", "").toString());
                map.put("user_id", SPUtils.get(AccountActivity.this, "user_id", 0).toString());
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                3,
                1.0f));
        mQueue.add(stringRequest);
    }

    /**
     * Renders withdrawal records; like TradeAdapter it uses the position as the item id.
     */
    public class OutAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<OutBean.ItemsBean> outList;

        public OutAdapter(Context mContext, ArrayList<OutBean.ItemsBean> outList) {
            this.mContext = mContext;
            this.outList = outList;
        }

        @Override
        public int getCount() {
            return outList.size();
        }

        @Override
        public Object getItem(int position) {
            return outList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_moneyout, null, false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //标题
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            // The first label is used when is_zx is 1 and the second for any other value. The sum
            // inside the parentheses is worked out before it is joined to the text, so with
            // numeric fields a fee of 98 and a rate of 2 shows 100, followed by the rate 2 in the
            // fee note.
            holder.tv_title.setText((outList.get(position).getIs_zx() == 1 ? "(已打款)" : "(审核中)")
                    + "提现金额:" + (outList.get(position).getFee() + outList.get(position).getRate())
                    + "(手续费" + outList.get(position).getRate() + ")");


            holder.tv_addtime = (TextView) convertView.findViewById(R.id.tv_addtime);
            // The time is formatted by Utils.getTimeShortStr, the same helper the trade rows use.
            holder.tv_addtime.setText(Utils.getTimeShortStr(outList.get(position).getAdd_time()));


            return convertView;

        }

        /**
         * Only the title and time views are kept, matching the two fields that getView fills.
         */
        private class ViewHolder {
            TextView tv_title;
            TextView tv_addtime;

        }
    }

    /**
     * Reloads only the profile, whatever the request code or result, so a cancelled charge also
     * causes a refresh; the list shown below is not reloaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        initUser();
    }

}
