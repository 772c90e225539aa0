/*
 * ViewPager whose height follows its current page and whose swiping can be switched off. Callers
 * register page views by position with setPageView. onMeasure measures the page at currentPage
 * with no height limit and forces the pager to exactly that height. setCurrentPage copies the last
 * measured height into the layout params. When scrollable is false, the pager swallows touches and
 * never intercepts them, so pages stay put while children still get touches.
 */
package com.draverix.calendar.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class SignViewPager extends ViewPager {

    public int currentPageHeight = 0;

    // 记录viewpager是否可以滚动
    public boolean scrollable = true;

    public int currentPage;

    /**
     * Page views keyed by position; the size checks below treat a size above currentPage as
     * meaning that page is present.
     */
    public HashMap<Integer, View> pageViews = new LinkedHashMap<>();

    public void setScrollble(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public boolean isScrollable() {
        return this.scrollable;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        if (pageViews.size() > currentPage) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
            if (lp == null) {
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, currentPageHeight);
            } else {
                lp.height = currentPageHeight;
            }
            setLayoutParams(lp);
        }
    }

    public void setPageView(View view, int position) {
        pageViews.put(position, view);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(this.pageViews.size() > currentPage) {
            View firstPage = pageViews.get(currentPage);
            // UNSPECIFIED lets the page report its full natural height, for example 640 px even
            // inside a 400 px parent.
            firstPage.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = firstPage.getMeasuredHeight();
            currentPageHeight = h;
        }

        // With no page registered, the previous height is reused (0 at first).
        heightMeasureSpec =  MeasureSpec.makeMeasureSpec(currentPageHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollable) {
            return true;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollable) {
            // Touches go to the child views, and ViewPager does not start a drag from here.
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    public SignViewPager(Context context) {
        super(context);
    }

    public SignViewPager(Context context, AttributeSet attr) {
        super(context, attr);
    }
}
