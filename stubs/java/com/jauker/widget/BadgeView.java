/*
 * Draws a rounded red label with white 11sp text at the top right of a FrameLayout that
 * setTargetView wraps around the target. A wrapper tagged by an earlier call is reused.
 */
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the BadgeView library (not served by any registry): a small red count shown in
 * the top right corner of a target view, with only the members the app calls.
 */
public class BadgeView extends TextView {
    private boolean hideOnNull = true;

    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(11);
        setGravity(Gravity.CENTER);
        int pad = dip(4);
        setPadding(pad, 0, pad, 0);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dip(9));
        background.setColor(Color.RED);
        setBackground(background);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dip(18), Gravity.RIGHT | Gravity.TOP));
    }

    private int dip(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Wraps the target in a FrameLayout at its place in its parent and lays the badge over it. */
    public void setTargetView(View target) {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        if (target == null) return;
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout && parent.getTag() == BadgeView.class) {
            parent.addView(this);
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        container.setTag(BadgeView.class);
        parent.addView(container, index, params);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        setVisibility(count == 0 && hideOnNull ? View.GONE : View.VISIBLE);
    }

    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(dip(left), dip(top), dip(right), dip(bottom));
        setLayoutParams(params);
    }

    public void setHideOnNull(boolean hideOnNull) {
        this.hideOnNull = hideOnNull;
    }

    public boolean isHideOnNull() {
        return hideOnNull;
    }
}
