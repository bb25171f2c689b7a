/*
 * The browse-history list: the get_user_view_list action shown with layout_project rows.
 */
package com.velsarex.zhengbei.Member;

import com.velsarex.zhengbei.R;

public class ViewProjectActivity extends ProjectListActivity {
    public ViewProjectActivity() {
        super("get_user_view_list", "浏览记录", R.layout.layout_project);
    }
}
