/*
 * Tab bar for a ViewPager. setViewPager builds one TextView per adapter page inside an inner
 * TabStrip and listens to the pager. Each scroll or selection updates TabStrip's selected position
 * and offset and scrolls this view so the tab stays centered. TabStrip colors the current tab's
 * text, draws dividers between tabs and draws an indicator that slides toward the next tab as the
 * offset grows. Tabs are built only in setViewPager, so a later change in the adapter's page count
 * shows only after setViewPager runs again.
 */
package com.fendalio.pai.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：标签文字取自 adapter 的 getPageTitle，点击标签换页，
 * 选中标签下方画指示线（随翻页移动），标签之间画分隔线。
 * setTabNum(n)：一屏放 n 个标签，每个宽为屏宽 / n（不设时所有标签平分屏宽）。
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private int mTabNum;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * The value is read only when tabs are built, so it must be set before setViewPager to affect
     * tab widths.
     */
    public void setTabNum(int tabNum) {
        mTabNum = tabNum;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.mColorizer = tabColorizer;
        // Recolors tab text and redraws at once, with the current selection and no offset.
        mTabStrip.onScrolled(mTabStrip.mSelected, 0f);
    }

    public void setViewPager(ViewPager viewPager) {
        // Clears tabs left from an earlier call, so tabs are not added twice.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mTabStrip.onScrolled(position, positionOffset);
                scrollToTab(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                mTabStrip.onScrolled(position, 0f);
                scrollToTab(position, 0f);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        populateTabStrip();
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter.getCount();
        // For example, a 1080 px screen with setTabNum(4) gives 270 px per tab whatever the page
        // count, while unset with 3 pages it gives 360. Math.max avoids dividing by zero when the
        // adapter is empty and no tab count is set.
        int width = getResources().getDisplayMetrics().widthPixels / Math.max(1, mTabNum > 0 ? mTabNum : count);
        // 8 dp of padding, converted to pixels.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(padding, padding, padding, padding);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Highlights the pager's current page without waiting for the first scroll event.
        mTabStrip.onScrolled(mViewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int position, float offset) {
        View tab = mTabStrip.getChildAt(position);
        if (tab != null) {
            int x = tab.getLeft() + (int) (offset * tab.getWidth());
            // Scrolls so the tab, shifted by the scroll fraction of its width, sits in the middle.
            // HorizontalScrollView clamps the value at both ends.
            scrollTo(x - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    private static class TabStrip extends LinearLayout {
        private static final int DEFAULT_INDICATOR_COLOR = Color.rgb(103, 137, 164);
        private static final int DEFAULT_DIVIDER_COLOR = 0x20000000;

        private final Paint mPaint = new Paint();
        private final float mDensity;
        TabColorizer mColorizer;
        int mSelected;
        private float mOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this call neither dividers nor the
            // indicator would be drawn.
            setWillNotDraw(false);
            mDensity = getResources().getDisplayMetrics().density;
        }

        int indicatorColor(int position) {
            return mColorizer != null ? mColorizer.getIndicatorColor(position) : DEFAULT_INDICATOR_COLOR;
        }

        void onScrolled(int position, float offset) {
            mSelected = position;
            mOffset = offset;
            // The text highlight moves to the next tab once a swipe passes halfway: position 1
            // with offset 0.6 colors tab 2.
            int current = offset < 0.5f ? position : position + 1;
            for (int i = 0; i < getChildCount(); i++) {
                ((TextView) getChildAt(i)).setTextColor(i == current ? indicatorColor(i) : Color.GRAY);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int count = getChildCount();
            if (count == 0) {
                return;
            }
            int height = getHeight();
            // 分隔线
            for (int i = 0; i < count - 1; i++) {
                View child = getChildAt(i);
                mPaint.setColor(mColorizer != null ? mColorizer.getDividerColor(i) : DEFAULT_DIVIDER_COLOR);
                // Each divider is one dp wide at a tab's right edge and spans the middle half of
                // the height; there is none after the last tab.
                canvas.drawRect(child.getRight(), height / 4, child.getRight() + mDensity, height * 3 / 4, mPaint);
            }
            // 指示线，翻页时在两个标签之间移动
            View selected = getChildAt(Math.min(mSelected, count - 1));
            float left = selected.getLeft();
            float right = selected.getRight();
            if (mOffset > 0f && mSelected < count - 1) {
                View next = getChildAt(mSelected + 1);
                // Both edges move toward the next tab: halfway from a tab at 0–100 to one at
                // 100–250, the line spans 50–175.
                left += mOffset * (next.getLeft() - left);
                right += mOffset * (next.getRight() - right);
            }
            mPaint.setColor(indicatorColor(mSelected));
            // The indicator is a bar 3 dp high along the bottom edge.
            canvas.drawRect(left, height - 3 * mDensity, right, height, mPaint);
        }
    }
}
