/*
 * Shows the signed-in member's messages in a pull-to-refresh list, fetched one page at a time with
 * POST requests on the app's shared Volley queue. Pulling down, showing the tab and first creation
 * all end in initMessage, which reads the shared page counter when it builds the request body. The
 * response handler clears messageList only when page is 1, so page 1 replaces the list and later
 * pages append to it. The list is the same object the adapter holds, so the handler's in-place
 * changes followed by notifyDataSetChanged are what redraw it.
 */
package com.velsarex.zhengbei.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velsarex.zhengbei.GridViewAdapter.MessageAdapter;
import com.velsarex.zhengbei.R;
import com.velsarex.zhengbei.common.MyApp;
import com.velsarex.zhengbei.common.MyProgressDialog;
import com.velsarex.zhengbei.common.SPUtils;
import com.velsarex.zhengbei.model.MessageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The messages tab: the member's messages, pull down reloads, pull up loads the next page. Needs
 * login; it loads again each time the tab is shown.
 */
public class MessageFragment extends Fragment {

    PullToRefreshListView pullToRefreshListView;
    /**
     * Handed to MessageAdapter in onCreateView, so it must be changed in place (clear, addAll) and
     * never reassigned, or the adapter would keep drawing the old list.
     */
    ArrayList<MessageBean.ItemsBean> messageList = new ArrayList<>();
    MessageAdapter messageAdapter;
    MyProgressDialog myProgressDialog;
    RequestQueue mQueue;
    /**
     * 1-based page sent as "page"; getParams reads it when Volley builds the body, and the
     * response handler reads it again to decide between replacing and appending.
     */
    int page = 1;
    /**
     * Fixed request size: page 3 asks the server for items 41 to 60.
     */
    int pagesize = 20;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        // The application-wide queue, shared with other screens.
        mQueue = ((MyApp) getActivity().getApplication()).getmQueue();
        myProgressDialog = new MyProgressDialog(getContext());
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        messageAdapter = new MessageAdapter(getContext(), messageList);
        pullToRefreshListView.setAdapter(messageAdapter);
        // BOTH turns on the pull-down and the pull-up gestures, which map to the two callbacks
        // below.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Back to the first page so the response clears the old rows before adding the new
                // ones.
                page = 1;
                initMessage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request, so the response sees page greater than 1 and appends.
                page++;
                initMessage();
            }
        });
        // The first load runs only when isNeedLogin returns false.
        if (!((MyApp) getActivity().getApplication()).isNeedLogin(getContext(), 1)) {
            initMessage();
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fires when a show() or hide() transaction changes this fragment; a reshown tab reloads
        // from page 1 when isNeedLogin returns false.
        if (!hidden && !((MyApp) getActivity().getApplication()).isNeedLogin(getContext(), 1)) {
            page = 1;
            initMessage();
        }
    }

    private void initMessage() {
        myProgressDialog.show();
        String url = getString(R.string.appurl) + "?action=get_user_message";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("message:" + response);
                        Gson g = new Gson();
                        // Every full-width colon in the reply, including any inside message text,
                        // becomes an ASCII colon before Gson parses it.
                        MessageBean temp = g.fromJson(response.replace("：", ":"), new TypeToken<MessageBean>() {
                        }.getType());
                        // The clear runs before the status check, so a page-1 reply with a status
                        // other than 1 leaves the list empty.
                        if (page == 1) {
                            messageList.clear();
                        }
                        // Only status 1 adds items; any other status shows the server's msg as a
                        // toast.
                        if (temp.getStatus() == 1) {
                            messageList.addAll(temp.getItems());
                        } else {
                            Toast.makeText(getContext(), temp.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        messageAdapter.notifyDataSetChanged();
                        // Ends the pull animation; the error handler does the same, so the list
                        // never stays stuck in refresh.
                        pullToRefreshListView.onRefreshComplete();
                        myProgressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error.getMessage() = " + error.getMessage());
                pullToRefreshListView.onRefreshComplete();
                myProgressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Credentials come from stored preferences; a missing user_id defaults to 0 and is
                // sent as "0", missing strings as "".
                map.put("mobile", SPUtils.get(getContext(), "user_name", "").toString());
                map.put("appkey", SPUtils.get(getContext(), "appkey", "").toString());
                map.put("user_id", SPUtils.get(getContext(), "user_id", 0).toString());
                map.put("page", page + "");
                map.put("pagesize", pagesize + "");
                return map;
            }
        };
        // Volley timeout of 10 s with up to 3 retries; a multiplier of 1.0 adds the current
        // timeout to itself on each retry, so the attempts wait 10, 20, 40 and 80 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
        mQueue.add(stringRequest);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
