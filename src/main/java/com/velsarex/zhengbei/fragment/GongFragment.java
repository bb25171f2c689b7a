/*
 * Shows a grid of 24 TextViews, where each tap opens SearchActivity filtered to one category. The
 * host activity must be a MainActivity that also implements OnFragmentInteractionListener.
 * onAttach enforces the listener interface, while onCreateView and onActivityResult cast the host
 * to MainActivity to refresh the user count. Each category button sends a category label and a
 * category_id. Its two sub-buttons send the same pair plus an "lb" extra of "1" or "2".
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
import android.widget.TextView;

import com.velsarex.zhengbei.MainActivity;
import com.velsarex.zhengbei.R;
import com.velsarex.zhengbei.common.SPUtils;
import com.velsarex.zhengbei.project.SearchActivity;

public class GongFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys shared by newInstance and onCreate, so the arguments survive the fragment being
     * recreated.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Named go_N for a category and go_N_1 or go_N_2 for its two sub-buttons, with N from 1 to 8.
     */
    TextView go_1,go_1_1,go_1_2,go_2,go_2_1,go_2_2,go_3,go_3_1,go_3_2,go_4,go_4_1,go_4_2,go_5,go_5_1,go_5_2,go_6,go_6_1,go_6_2,go_7,go_7_1,go_7_2,go_8,go_8_1,go_8_2;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * newInstance passes data through arguments instead.
     */
    public GongFragment() {

    }

    /**
     * Putting the values in the arguments Bundle rather than in fields lets them be restored after
     * the system destroys and recreates the fragment.
     */
    public static GongFragment newInstance(String param1, String param2) {
        GongFragment fragment = new GongFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * getArguments is null when the fragment was built with the bare constructor, so both params
     * then stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
    }

    /**
     * Every view is found and wired on each call, because onCreateView runs again whenever the
     * view hierarchy is rebuilt.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_gong, container, false);

        // All 24 TextViews share this fragment as their listener, so onClick tells them apart by
        // view id alone.
        go_1 = (TextView)view.findViewById(R.id.go_1);
        go_1.setOnClickListener(this);
        go_1_1 = (TextView)view.findViewById(R.id.go_1_1);
        go_1_1.setOnClickListener(this);
        go_1_2 = (TextView)view.findViewById(R.id.go_1_2);
        go_1_2.setOnClickListener(this);
        go_2 = (TextView)view.findViewById(R.id.go_2);
        go_2.setOnClickListener(this);
        go_2_1 = (TextView)view.findViewById(R.id.go_2_1);
        go_2_1.setOnClickListener(this);
        go_2_2 = (TextView)view.findViewById(R.id.go_2_2);
        go_2_2.setOnClickListener(this);
        go_3 = (TextView)view.findViewById(R.id.go_3);
        go_3.setOnClickListener(this);
        go_3_1 = (TextView)view.findViewById(R.id.go_3_1);
        go_3_1.setOnClickListener(this);
        go_3_2 = (TextView)view.findViewById(R.id.go_3_2);
        go_3_2.setOnClickListener(this);
        go_4 = (TextView)view.findViewById(R.id.go_4);
        go_4.setOnClickListener(this);
        go_4_1 = (TextView)view.findViewById(R.id.go_4_1);
        go_4_1.setOnClickListener(this);
        go_4_2 = (TextView)view.findViewById(R.id.go_4_2);
        go_4_2.setOnClickListener(this);
        go_5 = (TextView)view.findViewById(R.id.go_5);
        go_5.setOnClickListener(this);
        go_5_1 = (TextView)view.findViewById(R.id.go_5_1);
        go_5_1.setOnClickListener(this);
        go_5_2 = (TextView)view.findViewById(R.id.go_5_2);
        go_5_2.setOnClickListener(this);
        go_6 = (TextView)view.findViewById(R.id.go_6);
        go_6.setOnClickListener(this);
        go_6_1 = (TextView)view.findViewById(R.id.go_6_1);
        go_6_1.setOnClickListener(this);
        go_6_2 = (TextView)view.findViewById(R.id.go_6_2);
        go_6_2.setOnClickListener(this);
        go_7 = (TextView)view.findViewById(R.id.go_7);
        go_7.setOnClickListener(this);
        go_7_1 = (TextView)view.findViewById(R.id.go_7_1);
        go_7_1.setOnClickListener(this);
        go_7_2 = (TextView)view.findViewById(R.id.go_7_2);
        go_7_2.setOnClickListener(this);
        go_8 = (TextView)view.findViewById(R.id.go_8);
        go_8.setOnClickListener(this);
        go_8_1 = (TextView)view.findViewById(R.id.go_8_1);
        go_8_1.setOnClickListener(this);
        go_8_2 = (TextView)view.findViewById(R.id.go_8_2);
        go_8_2.setOnClickListener(this);

        // This cast throws ClassCastException if the fragment sits in any activity other than
        // MainActivity.
        MainActivity mainActivity = (MainActivity)getActivity();

        // The host's user count is refreshed each time this view is created.
        mainActivity.initUserCount();

        return view;
    }

    /**
     * Forwards the Uri only while attached; after onDetach it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Attaching to a context that does not implement OnFragmentInteractionListener throws at once,
     * not at the first callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Dropping the reference lets the activity be released and makes onButtonPressed a no-op
     * afterwards.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Ids from go_1 to go_8 map in order to category_id 52 through 59, each paired with its own
     * category label. For example, go_3_2 sends category "人脉", category_id 54 and lb "2".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The top-level buttons send no "lb" extra, so SearchActivity receives only the
            // category.
            case R.id.go_1:
                startActivity(new Intent(getContext(),SearchActivity.class).putExtra("category","资金").putExtra("category_id",52));
                break;
            case R.id.go_2:
                startActivity(new Intent(getContext(),SearchActivity.class).putExtra("category","项目").putExtra("category_id",53));
                break;
            case R.id.go_3:
                startActivity(new Intent(getContext(),SearchActivity.class).putExtra("category","人脉").putExtra("category_id",54));
                break;

            // "lb" is passed as the strings "1" and "2", not as ints, so the receiver must read it
            // as a String.
            case R.id.go_1_1:
                startActivity(new Intent(getContext(),SearchActivity.class).putExtra("category","资金").putExtra("category_id",52).putExtra("lb","1"));
                break;
            case R.id.go_1_2:
                startActivity(new Intent(getContext(),SearchActivity.class).putExtra("category","资金").putExtra("category_id",52).putExtra("lb","2"));
                break;
            case R.id.go_2_1:
                startActivity(new Intent(getContext(),SearchActivity.class).putExtra("category","项目").putExtra("category_id",53).putExtra("lb","1"));
                break;
            case R.id.go_2_2:
                startActivity(new Intent(getContext(),SearchActivity.class).putExtra("category","项目").putExtra("category_id",53).putExtra("lb","2"));
                break;
            case R.id.go_3_1:
                startActivity(new Intent(getContext(),SearchActivity.class).putExtra("category","人脉").putExtra("category_id",54).putExtra("lb","1"));
                break;
            case R.id.go_3_2:
                startActivity(new Intent(getContext(),SearchActivity.class).putExtra("category","人脉").putExtra("category_id",54).putExtra("lb","2"));
                break;
            // Categories 4 to 8 follow the same pattern, with ids 55 to 59.
            case R.id.go_4:
                startActivity(new Intent(getContext(),SearchActivity.class).putExtra("category","人才和团队").putExtra("category_id",55));
                break;
            case R.id.go_5:
                startActivity(new Intent(getContext(),SearchActivity.class).putExtra("category","产品和采购").putExtra("category_id",56));
                break;
            case R.id.go_6:
                startActivity(new Intent(getContext(),SearchActivity.class).putExtra("category","渠道和平台").putExtra("category_id",57));
                break;
            case R.id.go_7:
                startActivity(new Intent(getContext(),SearchActivity.class).putExtra("category","场地和资源").putExtra("category_id",58));
                break;
            case R.id.go_8:
                startActivity(new Intent(getContext(),SearchActivity.class).putExtra("category","咨询解答").putExtra("category_id",59));
                break;

            // The sub-buttons for categories 4 to 8 add lb "1" or "2" to the same label and id as
            // their parent button.
            case R.id.go_4_1:
                startActivity(new Intent(getContext(),SearchActivity.class).putExtra("category","人才和团队").putExtra("category_id",55).putExtra("lb","1"));
                break;
            case R.id.go_4_2:
                startActivity(new Intent(getContext(),SearchActivity.class).putExtra("category","人才和团队").putExtra("category_id",55).putExtra("lb","2"));
                break;
            case R.id.go_5_1:
                startActivity(new Intent(getContext(),SearchActivity.class).putExtra("category","产品和采购").putExtra("category_id",56).putExtra("lb","1"));
                break;
            case R.id.go_5_2:
                startActivity(new Intent(getContext(),SearchActivity.class).putExtra("category","产品和采购").putExtra("category_id",56).putExtra("lb","2"));
                break;
            case R.id.go_6_1:
                startActivity(new Intent(getContext(),SearchActivity.class).putExtra("category","渠道和平台").putExtra("category_id",57).putExtra("lb","1"));
                break;
            case R.id.go_6_2:
                startActivity(new Intent(getContext(),SearchActivity.class).putExtra("category","渠道和平台").putExtra("category_id",57).putExtra("lb","2"));
                break;
            case R.id.go_7_1:
                startActivity(new Intent(getContext(),SearchActivity.class).putExtra("category","场地和资源").putExtra("category_id",58).putExtra("lb","1"));
                break;
            case R.id.go_7_2:
                startActivity(new Intent(getContext(),SearchActivity.class).putExtra("category","场地和资源").putExtra("category_id",58).putExtra("lb","2"));
                break;
            case R.id.go_8_1:
                startActivity(new Intent(getContext(),SearchActivity.class).putExtra("category","咨询解答").putExtra("category_id",59).putExtra("lb","1"));
                break;
            case R.id.go_8_2:
                startActivity(new Intent(getContext(),SearchActivity.class).putExtra("category","咨询解答").putExtra("category_id",59).putExtra("lb","2"));
                break;

        }
    }

    /**
     * The request and result codes are ignored; any result that reaches this fragment triggers the
     * check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A stored user_id of 0, or a missing one, means no refresh. Any other value refreshes the
        // count through the MainActivity host.
        int user_id = (Integer)SPUtils.get(getContext(),"user_id",0);
        if(user_id != 0){
            MainActivity mainActivity = (MainActivity)getActivity();
            mainActivity.initUserCount();
        }
    }
}
