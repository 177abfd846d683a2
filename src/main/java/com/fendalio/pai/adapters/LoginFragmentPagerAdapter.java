/*
 * FragmentPagerAdapter that serves pages from a list given at construction, by index. The list is
 * held by reference, so getCount follows later changes to it. FragmentPagerAdapter reuses
 * fragments it has already created from the FragmentManager rather than asking getItem again.
 */
package com.fendalio.pai.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 按列表顺序提供页面的 FragmentPagerAdapter。
 * AlbumFragmentPagerAdapter 与 ValidateFragmentPagerAdapter 是它的同义子类。
 */
public class LoginFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mList;

    public LoginFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        mList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }
}
