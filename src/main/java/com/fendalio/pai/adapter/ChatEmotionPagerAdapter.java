/*
 * Pager adapter for chat emotion pages that hands its list of views unchanged to BasePagerAdapter.
 */
package com.fendalio.pai.adapter;

import android.view.View;

import java.util.List;

public class ChatEmotionPagerAdapter extends BasePagerAdapter {
    public ChatEmotionPagerAdapter(List<View> views) {
        super(views);
    }
}
