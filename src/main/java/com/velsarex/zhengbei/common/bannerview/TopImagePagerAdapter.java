/*
 * Feeds a banner from a CouselBean list the same way ProjectImagePagerAdapter does, with full-size
 * ImageViews loaded by Picasso from the imgurl prefix plus each image path. The difference is the
 * tap: it opens a detail screen chosen by the bean's type, passing the bean's value as an int "id"
 * extra. Infinite looping reports Integer.MAX_VALUE items and wraps positions modulo the list size
 * captured in the constructor.
 */
package com.velsarex.zhengbei.common.bannerview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.velsarex.zhengbei.R;
import com.velsarex.zhengbei.model.CouselBean;
import com.velsarex.zhengbei.news.NewsDetailActivity;
import com.velsarex.zhengbei.project.ProjectDetailActivity;

import java.util.ArrayList;

public class TopImagePagerAdapter extends BaseAdapter {

    private static final String TAG = "TopImagePagerAdapter";

    private Context context;
    private ArrayList<CouselBean> topcousellist;

    private boolean isInfiniteLoop;
    /**
     * Stays 0 when the constructor receives a null list, and it is not refreshed if the list
     * changes later.
     */
    private int size;
    private boolean click;
    public TopImagePagerAdapter(Context context, ArrayList<CouselBean> cousel,boolean click) {
        this.context = context;
        this.topcousellist = cousel;
        if(topcousellist != null) this.size = topcousellist.size();
        this.isInfiniteLoop = false;

        this.click = click;
    }

    /**
     * With looping off this calls size() on the list directly, so a null list fails here.
     */
    @Override
    public int getCount() {
        // infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : topcousellist.size();
    }

    /**
     * get position
     */
    private int getPosition(int position) {
        // With 5 banners in loop mode, position 12 maps to 12 % 5 = 2.
        return isInfiniteLoop ? position % size : position;
    }

    /**
     * Returns the raw position; callers needing the bean must wrap it and index the list
     * themselves.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Views are built only when none is given for reuse, and the ViewHolder kept in the tag lets
     * recycled views skip layout setup.
     */
    @Override
    public View getView(final int position, View view, ViewGroup container) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            ImageView imageView = new ImageView(context);
            view = imageView;
            holder.imageView = imageView;
            holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // An empty list's placeholder has no banner to open, so it takes no tap.
        if(click && topcousellist.size() > 0){
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bean is looked up at tap time through the wrapped position, so in loop
                    // mode the index stays within the list.
                    CouselBean bean = topcousellist.get(getPosition(position));
                    String type = bean.getType();
                    String val = bean.getVal();
                    // The type must match "项目" or "project" exactly to open the project screen;
                    // any other type, including an unknown one, opens the news screen.
                    if(type.equals("项目") || type.equals("project")){
                        // val must parse as a decimal int, or Integer.parseInt throws
                        // NumberFormatException inside the click handler.
                        context.startActivity(new Intent(context, ProjectDetailActivity.class).putExtra("id",Integer.parseInt(val)));
                    }
                    else{
                        context.startActivity(new Intent(context, NewsDetailActivity.class).putExtra("id",Integer.parseInt(val)));
                    }
                }
            });

        }
        // The loading drawable shows while a banner downloads and the error drawable replaces it
        // on failure; an empty list shows only the loading drawable.
        if(topcousellist.size() > 0) Picasso.with(context).load(context.getResources().getString(R.string.imgurl)+topcousellist.get(getPosition(position)).getImg()).placeholder(R.mipmap.loading).error(R.mipmap
                .error).into(holder.imageView);
        else  Picasso.with(context).load(R.mipmap.loading).placeholder(R.mipmap.loading).error(R.mipmap
                .error).into(holder.imageView);
        return view;
    }

    private static class ViewHolder {
        ImageView imageView;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Returns this for chaining; getCount and getPosition read the flag on every call.
     */
    public TopImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

}
