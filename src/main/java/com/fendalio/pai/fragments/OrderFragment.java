package com.fendalio.pai.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendalio.pai.R;
import com.fendalio.pai.adapters.LoginFragmentPagerAdapter;
import com.fendalio.pai.components.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约：进行中的订单（BookingFragmnet）和已结束的订单（BookPassFragment）两页。
 */
public class OrderFragment extends Fragment {

    private static final String[] TITLES = {"进行中", "已结束"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orders, container, false);
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new BookingFragmnet());
        fragments.add(new BookPassFragment());
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.vp_orders);
        viewPager.setAdapter(new LoginFragmentPagerAdapter(getChildFragmentManager(), fragments) {
            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.tabs_orders);
        slidingTabLayout.setViewPager(viewPager);
        return view;
    }
}
