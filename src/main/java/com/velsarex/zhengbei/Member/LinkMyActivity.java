/*
 * Binds ProjectListActivity to the get_user_link_my_list action, its title and the plain project
 * row layout.
 */
package com.velsarex.zhengbei.Member;

import com.velsarex.zhengbei.R;

public class LinkMyActivity extends ProjectListActivity {
    public LinkMyActivity() {
        super("get_user_link_my_list", "对接我的", R.layout.layout_project);
    }
}
