/*
 * First page of the location picker. It lists the province names held in LocationSelectActivity's
 * static arrays, and a tap either ends the pick or moves the user to the city page. It reaches its
 * host SelectCityFragment through the host's pager, and reaches CityFragment through that class's
 * static list view, so the city page's view must exist before a province with cities is tapped.
 * The chosen province is pushed into both AddAlbumStepOneFragment and PhotographerInfoEditActivity
 * through their static setters, on both branches.
 */
package com.fendalio.pai.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fendalio.pai.R;
import com.fendalio.pai.ui.LocationSelectActivity;
import com.fendalio.pai.ui.PhotographerInfoEditActivity;

public class ProvinceFragment extends Fragment {

    private SelectCityFragment mFragment;

    /**
     * Static, so it is shared by every instance and any class. It is overwritten on each province
     * tap with that province's city array.
     */
    public static String [] cities;

    private ListView mListView;

    /**
     * No-argument constructor the framework uses when recreating the fragment; mFragment is then
     * set in onActivityCreated.
     */
    public ProvinceFragment() {

    }

    @SuppressLint("ValidFragment")
    public ProvinceFragment(SelectCityFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces whatever the constructor stored with the parent fragment. The cast requires
        // this fragment to be hosted as a child of SelectCityFragment, which is how that class's
        // pager adds it.
        mFragment = (SelectCityFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_province, container, false);
        mListView = (ListView) view.findViewById(R.id.listview_province);
        mListView.setAdapter(new ArrayAdapter(getActivity(),android.R.layout.simple_list_item_1,
                LocationSelectActivity.mProvinceDatas));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Log.i("province", LocationSelectActivity.mProvinceDatas[position]);
                LocationSelectActivity.mCurrentProviceName = LocationSelectActivity.mProvinceDatas[position];
                // The city map is keyed by province name; an array of length 0 means the province
                // has no separate city list.
                cities = LocationSelectActivity.mCitisDatasMap.get(LocationSelectActivity.mCurrentProviceName);
                /**
                 * 如果选择的是直辖市，直接返回
                 */
                if((mFragment.getViewPager().getCurrentItem() == 1) || (cities.length ==0)) {
                    // Example: a tap while the pager already shows page 1, or on a province whose
                    // city array is empty, records the province and closes the picker activity at
                    // once.
                    AddAlbumStepOneFragment.setLocateProvince(LocationSelectActivity.mProvinceDatas[position]);
                    PhotographerInfoEditActivity.setLocateProvince(LocationSelectActivity.mProvinceDatas[position]);
                    ProvinceFragment.this.getActivity().finish();
                } else {
                    // Otherwise the pager moves to page 1 and the city list is refilled with this
                    // province's cities. The province is still recorded, so it is stored before
                    // any city is chosen.
                    mFragment.getViewPager().setCurrentItem(1);
                    CityFragment.mListView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1,
                            cities));
                    AddAlbumStepOneFragment.setLocateProvince(LocationSelectActivity.mProvinceDatas[position]);
                    PhotographerInfoEditActivity.setLocateProvince(LocationSelectActivity.mProvinceDatas[position]);
                }
            }
        });
        return view;
    }
}
