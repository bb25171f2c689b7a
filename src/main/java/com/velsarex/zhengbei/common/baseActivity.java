package com.velsarex.zhengbei.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.android.volley.RequestQueue;

/**
 * The template every screen fills in: onCreate reads the extras, sets the layout (bindView, or
 * bindLayout when that gives null), finds the views, sets the listeners, then starts its work.
 */
public abstract class baseActivity extends AppCompatActivity implements View.OnClickListener {
    protected final String TAG = this.getClass().getSimpleName();
    protected RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQueue = ((MyApp) getApplication()).getmQueue();
        Bundle bundle = getIntent().getExtras();
        initParms(bundle == null ? new Bundle() : bundle);
        View mView = bindView();
        if (mView == null) {
            mView = getLayoutInflater().inflate(bindLayout(), null);
        }
        setContentView(mView);
        initView(mView);
        setListener();
        doBusiness(this);
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    public abstract void widgetClick(View v);

    public abstract void initParms(Bundle parms);

    public abstract View bindView();

    public abstract int bindLayout();

    public abstract void initView(final View view);

    public abstract void setListener();

    public abstract void doBusiness(Context mContext);
}
