/*
 * Binds ProjectListActivity to get_user_favorite_list with the favorite row layout instead of the
 * plain one.
 */
package com.velsarex.zhengbei.Member;

import com.velsarex.zhengbei.R;

public class FavoriteProjectActivity extends ProjectListActivity {
    public FavoriteProjectActivity() {
        super("get_user_favorite_list", "我的收藏", R.layout.layout_project_favorite);
    }
}
