package com.velsarex.zhengbei.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The wait dialog the screens show while a request runs.
 */
public class MyProgressDialog extends ProgressDialog {
    public MyProgressDialog(Context context) {
        super(context);
        setMessage("加载中...");
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
}
