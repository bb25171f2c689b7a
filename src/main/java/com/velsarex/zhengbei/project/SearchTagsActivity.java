/*
 * Shows the comma-separated keywords stored under "keyword" in shared preferences as tappable text
 * tags, together with a keyword field. Tapping a tag, or the go_search view, starts SearchActivity
 * with that keyword in the "keyword" extra. Of the overridden hooks, only initView and widgetClick
 * do any work.
 */
package com.velsarex.zhengbei.project;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsarex.zhengbei.R;
import com.velsarex.zhengbei.common.SPUtils;
import com.velsarex.zhengbei.common.baseActivity;

/**
 * Search box of the home tab: the stored history keywords as tags and a keyword field; a tag or the
 * typed keyword opens SearchActivity for it.
 */
public class SearchTagsActivity extends baseActivity {
    /**
     * Set in initView; widgetClick reads its current text as the keyword to search.
     */
    TextView tv_keyword;
    LinearLayout ll_tags;

    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.go_search) {
            // The typed text is passed as it stands, so an empty field still opens SearchActivity,
            // with an empty keyword.
            goSearch(tv_keyword.getText().toString());
        }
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
        return R.layout.activity_search_tags;
    }

    @Override
    public void initView(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Alpha 255 makes the toolbar background fully opaque.
        toolbar.getBackground().setAlpha(255);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_keyword = (TextView) view.findViewById(R.id.tv_keyword);
        ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);
        //历史关键字,逗号分隔
        String key = SPUtils.get(this, "keyword", "").toString();
        // With no stored history the method returns before any tag is added, so the toolbar and
        // the two fields must be set up above this check.
        if (key.equals("")) {
            return;
        }
        // For example, "a,b" gives two tags. String.split drops trailing empty strings, so "a,"
        // gives only "a", while "a,,b" keeps an empty tag in the middle.
        for (final String tag : key.split(",")) {
            TextView tv = new TextView(this);
            tv.setText(tag);
            // Padding values are in pixels.
            tv.setPadding(30, 20, 30, 20);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goSearch(tag);
                }
            });
            ll_tags.addView(tv);
        }
    }

    @Override
    public void setListener() {
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    /**
     * Each call starts a new SearchActivity and does not finish this screen, so Back returns to
     * the tags.
     */
    private void goSearch(String keyword) {
        startActivity(new Intent(this, SearchActivity.class).putExtra("keyword", keyword));
    }
}
