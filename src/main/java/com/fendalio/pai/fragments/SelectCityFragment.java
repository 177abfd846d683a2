/*
 * Hosts the two-step location picker: a pager whose page 0 is a ProvinceFragment and page 1 a
 * CityFragment, each given this fragment so it can drive the pager. The pager is set up in
 * onActivityCreated, after onCreateView has inflated the layout, because it is looked up through
 * getView(). Until then getViewPager() returns null. back() steps one page left or closes the
 * activity.
 */
package com.fendalio.pai.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendalio.pai.R;
import com.fendalio.pai.adapters.AlbumFragmentPagerAdapter;
import com.fendalio.pai.components.PagingViewPager;

import java.util.ArrayList;
import java.util.List;

public class SelectCityFragment extends Fragment {

    private ProvinceFragment mProvinceFragment;

    private CityFragment mCityFragment;

    private PagingViewPager mViewPager;

    private List<Fragment> mList = new ArrayList<Fragment>();

    private AlbumFragmentPagerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewPager = (PagingViewPager)getView().findViewById(R.id.vp_add_album);
        mProvinceFragment = new ProvinceFragment(this);
        mCityFragment = new CityFragment(this);

        mList.add(mProvinceFragment);
        mList.add(mCityFragment);

        // Using getChildFragmentManager() makes both pages children of this fragment, which is
        // what lets ProvinceFragment reach it through getParentFragment().
        mAdapter = new AlbumFragmentPagerAdapter(getChildFragmentManager(), mList);

        mViewPager.setAdapter(mAdapter);
        // Swiping is off, so pages change only from code: a province tap or back().
        mViewPager.setPagingEnabled(false);
        mViewPager.setCurrentItem(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_addalbum, container, false);
    }

    public PagingViewPager getViewPager() {
        return mViewPager;
    }

    public void back() {
        // Example: on the city page (1), back() returns to provinces (0); on page 0 it finishes
        // the host activity.
        if((mViewPager.getCurrentItem() < 0) || (mViewPager.getCurrentItem() == 0)) {
            getActivity().finish();
        } else {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        }
    }
}
