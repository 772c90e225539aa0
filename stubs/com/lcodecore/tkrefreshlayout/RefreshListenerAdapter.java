// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), which no package registry
// serves: the refresh callback.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onFinishRefresh() {
    }
}
