/*
 * ViewPager whose swipe paging can be switched off. When paging is disabled it neither intercepts
 * nor consumes touches, so events reach the pages' own children. setCurrentItem still changes
 * pages.
 */
package com.fendalio.pai.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭手势翻页的 ViewPager；关闭后只能通过 setCurrentItem 换页。
 */
public class PagingViewPager extends ViewPager {

    private boolean mPagingEnabled = true;

    public PagingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
