/*
 * Builds the signed-in user's account screen. onCreateView inflates fragment_my and wires each
 * button either to start an activity for a result or to switch the host MainActivity's tab, most
 * of them behind MyApp.isNeedLogin. It then either opens login, when no user_id is stored, or
 * calls initUser. initUser posts get_profile and, on success, fills the avatar and nickname and
 * chains to initUserCount, which posts get_usercount and fills the counters and four badges. Both
 * requests share the app-wide Volley queue, one progress dialog and the credentials kept in
 * SPUtils, and every result from a started activity reloads them through onActivityResult.
 */
package com.velsarex.zhengbei.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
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
import com.jauker.widget.BadgeView;
import com.squareup.picasso.Picasso;
import com.velsarex.zhengbei.GuideActivity;
import com.velsarex.zhengbei.LoginActivity;
import com.velsarex.zhengbei.MainActivity;
import com.velsarex.zhengbei.Member.AccountActivity;
import com.velsarex.zhengbei.Member.AskActivity;
import com.velsarex.zhengbei.Member.EWMActivity;
import com.velsarex.zhengbei.Member.FavoriteMyActivity;
import com.velsarex.zhengbei.Member.FavoriteProjectActivity;
import com.velsarex.zhengbei.Member.LinkMyActivity;
import com.velsarex.zhengbei.Member.LinkProjectActivity;
import com.velsarex.zhengbei.Member.MyProjectActivity;
import com.velsarex.zhengbei.Member.ProfileActivity;
import com.velsarex.zhengbei.Member.ViewProjectActivity;
import com.velsarex.zhengbei.R;
import com.velsarex.zhengbei.common.DensityUtil;
import com.velsarex.zhengbei.common.MyApp;
import com.velsarex.zhengbei.common.MyProgressDialog;
import com.velsarex.zhengbei.common.SPUtils;
import com.velsarex.zhengbei.model.UserBean;
import com.velsarex.zhengbei.model.UserCountBean;
import com.velsarex.zhengbei.project.AddProjectActivity;
import com.velsarex.zhengbei.project.SearchActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MyFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MyFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyFragment extends Fragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * View references are looked up once in onCreateView and used later by the network callbacks,
     * so those callbacks expect the view to have been created first.
     */
    ImageView setting;
    ImageView image;
    TextView tv_nickname;
    Button sign_out_button;
    TextView tv_mynum;
    TextView tv_favorite;
    TextView tv_link;
    /**
     * Each badge is replaced on every successful count load; the field keeps the current one so
     * the next load can detach it from its button first.
     */
    BadgeView badgeView1;
    BadgeView badgeView2;
    BadgeView badgeView3;
    BadgeView badgeView4;

    /**
     * Taken from MyApp in onCreateView, so both requests run on the application's queue rather
     * than one owned by this fragment.
     */
    RequestQueue mQueue;
    /**
     * One dialog serves both requests: each shows it before sending and dismisses it in both its
     * success and error listeners.
     */
    MyProgressDialog myProgressDialog;
    OptionsPickerView pvOptions;

    RadioButton go_add, go_all, go_view, go_hot, go_newest, go_pofile;
    View go_myproject, go_invest, go_link;
    RadioButton go_message, go_account, go_ask, go_investmy, go_linkmy, go_invest2, go_viewmy;
    private String mParam1;
    private String mParam2;

    /**
     * Holds the nickname from the last successful profile load; go_pofile passes it to EWMActivity
     * as the "nickname" extra, so before any load that extra is this initial value.
     */
    String nickname = "";

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed forwards only while the fragment
     * is attached.
     */
    private OnFragmentInteractionListener mListener;

    public MyFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MyFragment.
     */
    public static MyFragment newInstance(String param1, String param2) {
        // The parameters travel in the arguments Bundle instead of constructor fields, so onCreate
        // can read them back the same way whenever the fragment instance is created.
        MyFragment fragment = new MyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, for example when built through the empty constructor, both parameters
        // stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        // The settings icon and the avatar image do the same thing: each opens ProfileActivity
        // with request code 0, but only when isNeedLogin returns false.
        setting = (ImageView) view.findViewById(R.id.setting);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!((MyApp) getActivity().getApplication()).isNeedLogin(getContext(), 1)) {
                    startActivityForResult(new Intent(getContext(), ProfileActivity.class), 0);
                }
            }
        });
        image = (ImageView) view.findViewById(R.id.image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!((MyApp) getActivity().getApplication()).isNeedLogin(getContext(), 1)) {
                    startActivityForResult(new Intent(getContext(), ProfileActivity.class), 0);
                }
            }
        });
        // Unlike its neighbours this button has no login check and always opens EWMActivity with
        // the current nickname.
        go_pofile = (RadioButton) view.findViewById(R.id.go_pofile);
        go_pofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getContext(), EWMActivity.class).putExtra("nickname", nickname), 0);
            }
        });
        // The dialog and the queue must exist before initUser runs further down, because initUser
        // uses both at once.
        myProgressDialog = new MyProgressDialog(getContext());
        MyApp myApp = (MyApp) getActivity().getApplication();
        mQueue = myApp.getmQueue();
        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        sign_out_button = (Button) view.findViewById(R.id.sign_out_button);
        sign_out_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign-out wipes the whole SPUtils store, user_id included, opens GuideActivity
                // and finishes the host activity, which must therefore be an Activity context.
                SPUtils.clear(getContext());
                startActivity(new Intent(getContext(), GuideActivity.class));
                ((Activity) getContext()).finish();
            }
        });

        tv_mynum = (TextView) view.findViewById(R.id.tv_mynum);
        tv_favorite = (TextView) view.findViewById(R.id.tv_favorite);
        tv_link = (TextView) view.findViewById(R.id.tv_link);

        go_add = (RadioButton) view.findViewById(R.id.go_add);
        go_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!((MyApp) getActivity().getApplication()).isNeedLogin(getContext(), 1)) {
                    // Even when logged in, adding a project needs the stored is_ver to equal 1;
                    // any other value, including the default 0 when the key is absent, shows a
                    // toast and sends the user to ProfileActivity instead of AddProjectActivity.
                    if ((int) SPUtils.get(getContext(), "is_ver", 0) != 1) {
                        Toast.makeText(getContext(), "请先完善个人信息", Toast.LENGTH_SHORT).show();
                        startActivityForResult(new Intent(getContext(), ProfileActivity.class), 1);
                    } else
                        startActivityForResult(new Intent(getContext(), AddProjectActivity.class), 1);
                }
            }
        });
        go_all = (RadioButton) view.findViewById(R.id.go_all);
        go_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches tabs inside the host instead of starting an activity, so the host must
                // be a MainActivity or the cast throws.
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.toGong();
            }
        });
        go_hot = (RadioButton) view.findViewById(R.id.go_hot);
        go_hot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hot and newest buttons both open SearchActivity and differ only in the
                // extras: orderby "is_hot desc" with type 2 here, and "add_time desc" with type 1
                // below. Neither checks login.
                startActivityForResult(new Intent(getContext(), SearchActivity.class)
                        .putExtra("orderby", "is_hot desc")
                        .putExtra("ordermsg", "最热")
                        .putExtra("type", 2), 1);
            }
        });
        go_newest = (RadioButton) view.findViewById(R.id.go_newest);
        go_newest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getContext(), SearchActivity.class)
                        .putExtra("orderby", "add_time desc")
                        .putExtra("ordermsg", "最新")
                        .putExtra("type", 1), 1);
            }
        });
        go_view = (RadioButton) view.findViewById(R.id.go_view);
        go_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getContext(), ViewProjectActivity.class), 1);
            }
        });
        // go_my, go_invest and go_link are looked up as plain Views, not RadioButtons, because
        // only their click behaviour is needed.
        go_myproject = view.findViewById(R.id.go_my);
        go_myproject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!((MyApp) getActivity().getApplication()).isNeedLogin(getContext(), 1)) {
                    startActivityForResult(new Intent(getContext(), MyProjectActivity.class), 1);
                }
            }
        });
        go_invest = view.findViewById(R.id.go_invest);
        // go_invest2 opens the same FavoriteProjectActivity as go_invest but is a RadioButton,
        // because it is the button that badgeView3 is attached to.
        go_invest2 = (RadioButton) view.findViewById(R.id.go_invest2);
        go_invest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!((MyApp) getActivity().getApplication()).isNeedLogin(getContext(), 1)) {
                    startActivityForResult(new Intent(getContext(), FavoriteProjectActivity.class), 1);
                }
            }
        });
        go_invest2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!((MyApp) getActivity().getApplication()).isNeedLogin(getContext(), 1)) {
                    startActivityForResult(new Intent(getContext(), FavoriteProjectActivity.class), 1);
                }
            }
        });
        go_link = view.findViewById(R.id.go_link);
        go_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!((MyApp) getActivity().getApplication()).isNeedLogin(getContext(), 1)) {
                    startActivityForResult(new Intent(getContext(), LinkProjectActivity.class), 1);
                }
            }
        });
        go_linkmy = (RadioButton) view.findViewById(R.id.go_linkmy);
        go_linkmy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!((MyApp) getActivity().getApplication()).isNeedLogin(getContext(), 1)) {
                    startActivityForResult(new Intent(getContext(), LinkMyActivity.class), 1);
                }
            }
        });
        go_investmy = (RadioButton) view.findViewById(R.id.go_investmy);
        go_investmy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!((MyApp) getActivity().getApplication()).isNeedLogin(getContext(), 1)) {
                    startActivityForResult(new Intent(getContext(), FavoriteMyActivity.class), 1);
                }
            }
        });
        // Messages, like go_all, are shown by switching a tab in MainActivity, but only after the
        // login check passes.
        go_message = (RadioButton) view.findViewById(R.id.go_message);
        go_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!((MyApp) getActivity().getApplication()).isNeedLogin(getContext(), 1)) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.toMessage();
                }
            }
        });
        go_ask = (RadioButton) view.findViewById(R.id.go_ask);
        go_ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!((MyApp) getActivity().getApplication()).isNeedLogin(getContext(), 1)) {
                    startActivityForResult(new Intent(getContext(), AskActivity.class), 1);
                }
            }
        });
        go_account = (RadioButton) view.findViewById(R.id.go_account);
        go_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!((MyApp) getActivity().getApplication()).isNeedLogin(getContext(), 1)) {
                    startActivityForResult(new Intent(getContext(), AccountActivity.class), 1);
                }
            }
        });

        // A stored user_id of 0, which is also the default when none was saved, means nobody is
        // logged in. In that case LoginActivity is opened with isBack 1 for a result, and the
        // profile is loaded only later from onActivityResult.
        if ((int) SPUtils.get(getContext(), "user_id", 0) == 0)
            startActivityForResult(new Intent(getContext(), LoginActivity.class).putExtra("isBack", 1), 0);
        else {
            initUser();
        }
        // The host's own count refresh runs on every view creation, whether or not a user is
        // logged in.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.initUserCount();
        return view;
    }

    /**
     * Posts get_profile with the stored credentials. Status 1 fills the avatar and nickname and
     * then loads the counts, status -1 sends the user to log in again, and any other status only
     * dismisses the dialog.
     */
    private void initUser() {
        myProgressDialog.show();
        // The endpoint is the appurl string resource with the action chosen by query parameter;
        // initUserCount differs only in the action name.
        String url = getString(R.string.appurl) + "?action=get_profile";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        myProgressDialog.dismiss();
                        System.out.println("index count:" + response);
                        // A reply that lands after the fragment left its host has nothing to fill.
                        if (!isAdded()) return;
                        Gson g = new Gson();
                        // Full-width colons in the reply are turned into ASCII colons before Gson
                        // parses it into a UserBean.
                        UserBean temp = g.fromJson(response.replace("：", ":"), new TypeToken<UserBean>() {
                        }.getType());
                        if (temp.getStatus() == 1) {
                            // The avatar URL is the imgurl resource followed by the server's
                            // avatar path. Picasso shows the loading image meanwhile, resizes the
                            // result to 70 dp square in pixels for this screen, and falls back to
                            // the default head icon if loading fails.
                            Picasso.with(getContext()).load(getContext().getString(R.string.imgurl) + temp.getItems().getAvatar())
                                    .placeholder(R.mipmap.loading)
                                    .resize(DensityUtil.dip2px(getContext(), 70), DensityUtil.dip2px(getContext(), 70))
                                    .error(R.mipmap.icon_my_defaulthead).into(image);
                            // Counts are loaded only after a profile load succeeds. Since
                            // initUserCount shows the shared dialog again, the dialog stays up
                            // until that second reply arrives or fails.
                            initUserCount();
                            MainActivity mainActivity = (MainActivity) getActivity();
                            mainActivity.initUserCount();
                            nickname = temp.getItems().getNick_name();
                            // Any sex value other than "女" gets the "(先生)" suffix, so an
                            // unexpected value is shown as male.
                            tv_nickname.setText(temp.getItems().getNick_name() + (temp.getItems().getSex().equals("女") ? "(女士)" : "(先生)"));
                        } else if (temp.getStatus() == -1) {
                            Toast.makeText(getContext(), "登陆失效,请重新登陆", Toast.LENGTH_SHORT).show();
                            // Started for a result, so coming back from this login reaches
                            // onActivityResult and a reload.
                            startActivityForResult(new Intent(getContext(), LoginActivity.class).putExtra("isBack", 1), 1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On network failure or timeout the dialog is dismissed and the screen keeps
                // whatever it showed before.
                System.out.println("error.getMessage() = " + error.getMessage());
                myProgressDialog.dismiss();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("mobile", SPUtils.get(getContext(), "user_name", "").toString());
                map.put("appkey", SPUtils.get(getContext(), "appkey", "").toString());
                map.put("user_id", SPUtils.get(getContext(), "user_id", 0).toString());
                return map;
            }
        };
        // Each attempt starts with a 10 s timeout, and with a multiplier of 1 Volley doubles it on
        // each of up to 3 retries: 10, 20, 40 and 80 s, so up to four attempts are made.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 3, 1F));
        mQueue.add(stringRequest);
    }

    /**
     * Posts get_usercount with the same credentials and retry policy as initUser. Status 1 writes
     * three counters and rebuilds the four badges, and status -1 reopens login.
     */
    private void initUserCount() {
        myProgressDialog.show();
        String url = getString(R.string.appurl) + "?action=get_usercount";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        myProgressDialog.dismiss();
                        System.out.println("index count:" + response);
                        if (!isAdded()) return;
                        Gson g = new Gson();
                        // The same colon normalisation as the profile reply, parsed into a
                        // UserCountBean instead.
                        UserCountBean temp = g.fromJson(response.replace("：", ":"), new TypeToken<UserCountBean>() {
                        }.getType());
                        if (temp.getStatus() == 1) {
                            // Concatenating with "" passes text to setText. A bare int, such as
                            // the favorite count that is compared with 0 further down, would be
                            // taken as a string resource id.
                            tv_mynum.setText("" + temp.getItems().getNum_my());
                            tv_favorite.setText("" + temp.getItems().getNum_favorite());
                            tv_link.setText("" + temp.getItems().getNum_link());

                            // On every successful response the last load's badge is taken off
                            // its target and a new one is attached.
                            if (badgeView1 != null) badgeView1.setTargetView(null);
                            // The four badges map counts to buttons: num_mylink on go_linkmy,
                            // num_myfavorite on go_investmy, num_favorite on go_invest2 and
                            // num_message on go_message, each with a 30-pixel right margin.
                            badgeView1 = new BadgeView(getContext());
                            badgeView1.setTargetView(go_linkmy);
                            badgeView1.setBadgeCount(temp.getItems().getNum_mylink());
                            badgeView1.setBadgeMargin(0, 0, 30, 0);
                            // A count of 0 hides the badge with GONE and gives it a white
                            // background. Any other count shows it, for example num_mylink 3 gives
                            // a visible "3" on go_linkmy.
                            if (temp.getItems().getNum_mylink() == 0) {
                                badgeView1.setVisibility(View.GONE);
                                badgeView1.setHideOnNull(false);
                                badgeView1.setBackgroundColor(Color.WHITE);
                            } else
                                badgeView1.setVisibility(View.VISIBLE);

                            if (badgeView2 != null) badgeView2.setTargetView(null);
                            badgeView2 = new BadgeView(getContext());
                            badgeView2.setTargetView(go_investmy);
                            badgeView2.setBadgeCount(temp.getItems().getNum_myfavorite());
                            badgeView2.setBadgeMargin(0, 0, 30, 0);
                            if (temp.getItems().getNum_myfavorite() == 0) {
                                badgeView2.setVisibility(View.GONE);
                                badgeView2.setHideOnNull(false);
                                badgeView2.setBackgroundColor(Color.WHITE);
                            } else
                                badgeView2.setVisibility(View.VISIBLE);

                            if (badgeView3 != null) badgeView3.setTargetView(null);
                            badgeView3 = new BadgeView(getContext());
                            badgeView3.setTargetView(go_invest2);
                            badgeView3.setBadgeCount(temp.getItems().getNum_favorite());
                            badgeView3.setBadgeMargin(0, 0, 30, 0);
                            if (temp.getItems().getNum_favorite() == 0) {
                                badgeView3.setVisibility(View.GONE);
                                badgeView3.setHideOnNull(false);
                                badgeView3.isHideOnNull();
                                badgeView3.setBackgroundColor(Color.WHITE);
                            } else
                                badgeView3.setVisibility(View.VISIBLE);

                            if (badgeView4 != null) badgeView4.setTargetView(null);
                            badgeView4 = new BadgeView(getContext());
                            badgeView4.setTargetView(go_message);
                            badgeView4.setBadgeCount(temp.getItems().getNum_message());
                            badgeView4.setBadgeMargin(0, 0, 30, 0);
                            if (temp.getItems().getNum_message() == 0) {
                                badgeView4.setVisibility(View.GONE);
                                badgeView4.setHideOnNull(false);
                                badgeView4.setBackgroundColor(Color.WHITE);
                            } else
                                badgeView4.setVisibility(View.VISIBLE);
                        } else if (temp.getStatus() == -1) {
                            Toast.makeText(getContext(), "登陆失效,请重新登陆", Toast.LENGTH_SHORT).show();
                            // As on the profile path, login is started for a result, so returning
                            // from it triggers onActivityResult and a reload.
                            startActivityForResult(new Intent(getContext(), LoginActivity.class).putExtra("isBack", 1), 1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error.getMessage() = " + error.getMessage());
                myProgressDialog.dismiss();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("mobile", SPUtils.get(getContext(), "user_name", "").toString());
                map.put("appkey", SPUtils.get(getContext(), "appkey", "").toString());
                map.put("user_id", SPUtils.get(getContext(), "user_id", 0).toString());
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 3, 1F));
        mQueue.add(stringRequest);
    }

    /**
     * Forwards a Uri to the host only while attached; after onDetach clears mListener the call
     * does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException naming that context.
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

    /**
     * Both request codes, 0 and 1, and every result code end up here, so returning from any
     * activity started above reloads both loads as long as a user_id is stored. Backing out of
     * login with nothing saved leaves user_id at 0, and nothing is reloaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((int) SPUtils.get(getContext(), "user_id", 0) != 0) {
            initUser();
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.initUserCount();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * The only callback, reached through onButtonPressed with the Uri given there.
         */
        void onFragmentInteraction(Uri uri);
    }
}
