/*
 * ScrollView that reports every scroll position change to one optional listener, after ScrollView
 * has handled it.
 */
package com.fendalio.pai.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的 ScrollView（标题栏随滚动渐显）。
 */
public class ScrollViewX extends ScrollView {

    public interface OnScrollViewListener {
        void onScrollChanged(ScrollViewX v, int l, int t, int oldl, int oldt);
    }

    private OnScrollViewListener mListener;

    public ScrollViewX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollViewListener(OnScrollViewListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
