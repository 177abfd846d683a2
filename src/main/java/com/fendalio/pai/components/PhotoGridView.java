/*
 * GridView that, unless its parent gives it an exact height, measures with a very large AT_MOST
 * height. It therefore lays out every row and takes their full height instead of scrolling.
 */
package com.fendalio.pai.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 选图网格，放在可滚动表单中：按全部内容展开高度，不自行滚动。
 * PhotoGridAdapter 定出外层的确切高度后（格子变为正方形），网格就用这个高度。
 */
public class PhotoGridView extends GridView {

    public PhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
