/*
 * Contract for an indicator that follows a ViewFlow's switches and scroll offsets.
 */
package com.velsarex.zhengbei.common.bannerview;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

    void setViewFlow(ViewFlow view);

    void onScrolled(int h, int v, int oldh, int oldv);
}
