/*
 * Draws a row of dots sized by screen density, one for each item in the count the ViewFlow reports
 * through getViewsCount. ViewFlow calls onSwitched whenever its selection changes, and the
 * position is taken modulo that count so that the large positions of an endless adapter land on
 * the dots. Scrolling does not move the highlight.
 */
package com.velsarex.zhengbei.common.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per real banner under a ViewFlow; the dot of the banner on show is filled white, the
 * others are grey.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
    private ViewFlow viewFlow;
    private int current;
    private final float radius;
    private final Paint paintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 4 dp radius in pixels; centres are three radii apart.
        radius = 4 * context.getResources().getDisplayMetrics().density;
        paintActive.setColor(Color.WHITE);
        paintInactive.setColor(Color.GRAY);
    }

    @Override
    public void setViewFlow(ViewFlow view) {
        viewFlow = view;
        invalidate();
    }

    @Override
    public void onScrolled(int h, int v, int oldh, int oldv) {
    }

    @Override
    public void onSwitched(View view, int position) {
        int count = getCount();
        // With 3 dots, position 7 lights dot 1. The zero check keeps a missing ViewFlow from
        // causing a division by zero.
        current = count == 0 ? 0 : position % count;
        invalidate();
    }

    int getCount() {
        return viewFlow == null ? 0 : viewFlow.getViewsCount();
    }

    public int getCurrent() {
        return current;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        float step = radius * 3;
        // With 3 dots of radius 8 on a 200 px view, step is 24 and left is (200 − 72) / 2 + 8 =
        // 72, which gives centres at 72, 96 and 120.
        float left = (getWidth() - step * count) / 2 + radius;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, getHeight() / 2f, radius, i == current ? paintActive : paintInactive);
        }
    }
}
