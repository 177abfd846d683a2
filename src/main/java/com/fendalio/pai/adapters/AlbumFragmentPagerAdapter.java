/*
 * Adds nothing to LoginFragmentPagerAdapter: pages come from the given list in list order.
 */
package com.fendalio.pai.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 同 LoginFragmentPagerAdapter：按列表顺序提供页面。
 */
public class AlbumFragmentPagerAdapter extends LoginFragmentPagerAdapter {

    public AlbumFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm, list);
    }
}
