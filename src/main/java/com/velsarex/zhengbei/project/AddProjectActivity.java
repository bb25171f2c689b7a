package com.velsarex.zhengbei.project;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.velsarex.zhengbei.Member.EditProjectActivity;
import com.velsarex.zhengbei.R;

/**
 * Publishes a new project: the edit screen's form, empty, saved with user_project_add.
 */
public class AddProjectActivity extends EditProjectActivity {

    @Override
    public void initParms(Bundle parms) {
        isAdd = true;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("发布信息");
    }
}
