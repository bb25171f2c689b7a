package com.velsarex.zhengbei.Member;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velsarex.zhengbei.common.baseActivity;

public class ChargeActivity extends baseActivity {
    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void initParms(Bundle parms) {
    }

    @Override
    public View bindView() {
        return new TextView(this);
    }

    @Override
    public int bindLayout() {
        return 0;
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
}
