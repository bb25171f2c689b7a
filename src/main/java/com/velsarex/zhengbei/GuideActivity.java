/*
 * Welcome screen whose only behavior is goMain, which opens MainActivity and then finishes itself
 * so that Back from the main screen does not return here.
 */
package com.velsarex.zhengbei;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velsarex.zhengbei.common.baseActivity;

/**
 * The launcher: a welcome page whose button enters the main screen.
 */
public class GuideActivity extends baseActivity {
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
        return R.layout.activity_guide;
    }

    @Override
    public void initView(View view) {
    }

    @Override
    public void setListener() {
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    /**
     * Takes a View so it can serve as a click handler; finish after startActivity drops the guide
     * from the back stack.
     */
    public void goMain(View view) {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
