/*
 * Binds ProjectListActivity to the get_user_favorite_my_list action, its title and the plain
 * project row layout.
 */
package com.velsarex.zhengbei.Member;

import com.velsarex.zhengbei.R;

public class FavoriteMyActivity extends ProjectListActivity {
    public FavoriteMyActivity() {
        super("get_user_favorite_my_list", "收藏我的", R.layout.layout_project);
    }
}
