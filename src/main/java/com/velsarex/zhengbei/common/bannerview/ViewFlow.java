/*
 * Keeps exactly one child, the view the adapter returns for mCurrentPosition, laid out to fill the
 * whole ViewFlow. Every change of item goes through setSelection: a swipe past the touch slop on
 * release, the auto-flow task on the main-thread handler, a new adapter, or the adapter's
 * data-changed callback. setSelection wraps the position into the adapter's range, offers the
 * current child back as convertView, and then tells the indicator. A tap under the slop is passed
 * on as a click on the current child.
 */
package com.velsarex.zhengbei.common.bannerview;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * A banner that shows one item of its adapter at a time. A horizontal swipe moves to the next or
 * the previous item, and once startAutoFlowTimer has run it moves on by itself every timeSpan ms.
 * A looping adapter (Integer.MAX_VALUE items) makes it endless; the indicator draws
 * mSideBuffer dots, one per real item.
 */
public class ViewFlow extends AdapterView<BaseAdapter> {

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private BaseAdapter mAdapter;
    private int mCurrentPosition;
    /**
     * Not taken from the adapter: callers must set it to the real item count for the dots to
     * match.
     */
    private int mSideBuffer = 1;
    private long timeSpan = 3000;
    private boolean autoFlow;
    private FlowIndicator mIndicator;
    private View mCurrentView;
    private float mDownX;
    private final int mTouchSlop;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every timeSpan ms until autoFlow is cleared or the callbacks are removed;
     * with one item or none it keeps ticking without moving.
     */
    private final Runnable autoFlowTask = new Runnable() {
        @Override
        public void run() {
            if (!autoFlow) return;
            if (mAdapter != null && mAdapter.getCount() > 1) {
                setSelection(mCurrentPosition + 1);
            }
            handler.postDelayed(this, timeSpan);
        }
    };
    /**
     * Redraws the same position with the new data, wrapped again in case the count shrank.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            setSelection(mCurrentPosition);
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(observer);
        mAdapter = adapter;
        if (mAdapter != null) mAdapter.registerDataSetObserver(observer);
        // Dropping the old child keeps a view from the previous adapter from being offered as
        // convertView.
        mCurrentView = null;
        setSelection(0);
    }

    public void setmSideBuffer(int sideBuffer) {
        mSideBuffer = sideBuffer;
    }

    /** The number of real items, which the indicator draws as dots. */
    public int getViewsCount() {
        return mSideBuffer;
    }

    public void setFlowIndicator(FlowIndicator flowIndicator) {
        mIndicator = flowIndicator;
        // The indicator keeps this back-reference to read getViewsCount.
        mIndicator.setViewFlow(this);
    }

    public void setTimeSpan(long timeSpan) {
        this.timeSpan = timeSpan;
    }

    public void startAutoFlowTimer() {
        autoFlow = true;
        // Removing first keeps repeated calls from stacking several timers.
        handler.removeCallbacks(autoFlowTask);
        handler.postDelayed(autoFlowTask, timeSpan);
    }

    public void stopAutoFlowTimer() {
        autoFlow = false;
        handler.removeCallbacks(autoFlowTask);
    }

    @Override
    public View getSelectedView() {
        return mCurrentView;
    }

    public int getSelectedItemPosition() {
        return mCurrentPosition;
    }

    /** Shows the item at position (kept inside the adapter) and tells the indicator. */
    @Override
    public void setSelection(int position) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            removeAllViewsInLayout();
            mCurrentView = null;
            requestLayout();
            return;
        }
        int count = mAdapter.getCount();
        // Wraps both ways: with 5 items, 5 becomes 0, and -1 becomes -1 % 5 = -1, then 4 once
        // count is added.
        mCurrentPosition = position % count;
        if (mCurrentPosition < 0) mCurrentPosition += count;
        // Passing the current child as convertView lets the adapter refill it; the child is
        // swapped only when a different view comes back.
        View view = mAdapter.getView(mCurrentPosition, mCurrentView, this);
        if (view != mCurrentView) {
            removeAllViewsInLayout();
            LayoutParams params = view.getLayoutParams();
            // A child without layout params gets MATCH_PARENT both ways.
            if (params == null) params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addViewInLayout(view, 0, params, true);
            mCurrentView = view;
        }
        requestLayout();
        invalidate();
        if (mIndicator != null) {
            mIndicator.onSwitched(mCurrentView, mCurrentPosition);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mCurrentView != null) {
            // The child is forced to exactly the ViewFlow's measured size.
            mCurrentView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mCurrentView != null) {
            mCurrentView.layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                // Returning true on down is what makes the later move and up events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mIndicator != null) {
                    mIndicator.onScrolled((int) (mDownX - ev.getX()), 0, 0, 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - mDownX;
                if (Math.abs(dx) > mTouchSlop) {
                    // A left swipe (negative dx) moves to the next item and a right swipe to the
                    // previous one: a 120 px left drag at position 2 selects 3.
                    setSelection(mCurrentPosition + (dx < 0 ? 1 : -1));
                } else if (mCurrentView != null) {
                    // A release within the slop counts as a tap on the child.
                    mCurrentView.performClick();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending auto-flow ticks when the view leaves the window; they resume only if
        // startAutoFlowTimer is called again.
        handler.removeCallbacks(autoFlowTask);
    }
}
