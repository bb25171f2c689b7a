/*
 * Full-screen image pager. initParms takes the list of image addresses and a start index, initView
 * gives the ViewPager an adapter that builds one ImageView per page and loads it with Picasso,
 * setListener keeps the position counter in step with swipes, and doBusiness jumps to the start
 * page and writes the first counter. Every page's ImageView uses the activity as its click
 * listener, and widgetClick finishes on any click.
 */
package com.velsarex.zhengbei;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velsarex.zhengbei.common.baseActivity;

import java.util.ArrayList;

/**
 * Pages through the full image addresses of EXTRA_IMAGE_URLS, starting at EXTRA_IMAGE_INDEX; a
 * tap closes it.
 */
public class ImageBrowserActivity extends baseActivity {

    /**
     * The adapter and the counter both call urls.size(), so the EXTRA_IMAGE_URLS list must be
     * supplied.
     */
    ArrayList<String> urls;
    /**
     * Zero-based start page; 0 when the extra is absent.
     */
    int index = 0;
    ViewPager pager;
    TextView tv_index;

    @Override
    public void widgetClick(View v) {
        finish();
    }

    @Override
    public void initParms(Bundle parms) {
        urls = parms.getStringArrayList(EXTRA_IMAGE_URLS);
        index = parms.getInt(EXTRA_IMAGE_INDEX, 0);
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_image_browser;
    }

    @Override
    public void initView(View view) {
        pager = (ViewPager) view.findViewById(R.id.pager);
        tv_index = (TextView) view.findViewById(R.id.tv_index);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is identified by the ImageView itself, the object instantiateItem
                // returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImageBrowserActivity.this);
                imageView.setOnClickListener(ImageBrowserActivity.this);
                // Shows the loading image until the download ends and the error image if it fails.
                Picasso.with(ImageBrowserActivity.this).load(urls.get(position)).placeholder(R.mipmap.loading)
                        .error(R.mipmap.error).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages the ViewPager lets go are removed from the container, so only the pages it
                // keeps hold views.
                container.removeView((View) object);
            }
        });
    }

    @Override
    public void setListener() {
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the third of five pages reads 3/5.
                tv_index.setText((position + 1) + "/" + urls.size());
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        pager.setCurrentItem(index);
        // The counter is set here as well as in the page listener, so the start page gets its
        // label; index 2 of 5 images shows 3/5.
        tv_index.setText((index + 1) + "/" + urls.size());
    }

    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
}
