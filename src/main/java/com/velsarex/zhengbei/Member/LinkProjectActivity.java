/*
 * Binds ProjectListActivity to the get_user_link_list action, its title and the plain project row
 * layout.
 */
package com.velsarex.zhengbei.Member;

import com.velsarex.zhengbei.R;

public class LinkProjectActivity extends ProjectListActivity {
    public LinkProjectActivity() {
        super("get_user_link_list", "我的对接", R.layout.layout_project);
    }
}
