/*
 * Supplies banner images from a CouselBean list to a BaseAdapter-backed view. Each item is a
 * full-size ImageView that Picasso fills from the imgurl string resource plus the bean's image
 * path. When click is set, tapping an image opens Utils.imageBrower on the whole list at that
 * image. With infinite looping on, getCount reports Integer.MAX_VALUE and getPosition wraps
 * positions back into the list.
 */
package com.velsarex.zhengbei.common.bannerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.velsarex.zhengbei.R;
import com.velsarex.zhengbei.common.Utils;
import com.velsarex.zhengbei.model.CouselBean;

import java.util.ArrayList;

public class ProjectImagePagerAdapter extends BaseAdapter {

    private static final String TAG = "ProjectImagePagerAdapter";

    private Context context;
    private ArrayList<CouselBean> topcousellist;

    private boolean isInfiniteLoop;
    /**
     * Fixed at construction and left at 0 for a null list, so later changes to the list do not
     * update the wrap-around modulus.
     */
    private int size;
    private boolean click;
    public ProjectImagePagerAdapter(Context context, ArrayList<CouselBean> cousel,boolean click) {
        this.context = context;
        this.topcousellist = cousel;
        if(topcousellist != null) this.size = topcousellist.size();
        this.isInfiniteLoop = false;

        this.click = click;
    }

    /**
     * With looping off this reads the live list size, so the list must not be null.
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
        // With 4 banners in loop mode, position 10 maps to 10 % 4 = 2, the third banner.
        return isInfiniteLoop ? position % size : position;
    }

    /**
     * Both this and getItemId return the raw adapter position, not the bean or its wrapped index.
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
     * A new ImageView is created only when no view is given for reuse; the ViewHolder is stored in
     * its tag so later calls skip the setup.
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
        // A reused view gets a fresh listener on every bind, so a tap always reports this call's
        // position.
        if(click && topcousellist.size() > 0){
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> images = new ArrayList<>();
                    for (CouselBean item:topcousellist) {
                        // Each image path gets the imgurl prefix so the browser receives full
                        // addresses; the whole list is passed, opened at the clicked one.
                        String imgurl = context.getString(R.string.imgurl) + item.getImg();
                        images.add(imgurl);
                    }
                    // The position is wrapped first, so in loop mode the browser opens at a valid
                    // list index.
                    Utils.imageBrower(context,getPosition(position),images);
                }
            });

        }
        // The error drawable serves as both placeholder and failure image, and an empty list shows
        // only that drawable.
        if(topcousellist.size() > 0) Picasso.with(context).load(context.getResources().getString(R.string.imgurl)+topcousellist.get(getPosition(position)).getImg()).placeholder(R.mipmap.error).error(R.mipmap
                .error).into(holder.imageView);
        else  Picasso.with(context).load(R.mipmap.error).placeholder(R.mipmap
                .error).error(R.mipmap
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
     * Returns this so the call can be chained right after the constructor.
     */
    public ProjectImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

}
