package com.fendalio.pai.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fendalio.pai.R;
import com.fendalio.pai.ui.PhotographerInfoEditActivity;

/**
 * Page 1 of SelectCityFragment. ProvinceFragment fills the list with the picked province's cities;
 * a tap appends the city to the location and closes the screen.
 */
public class CityFragment extends Fragment {

    public static ListView mListView;

    public CityFragment() {
    }

    @SuppressLint("ValidFragment")
    public CityFragment(SelectCityFragment fragment) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_province, container, false);
        mListView = (ListView) view.findViewById(R.id.listview_province);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String city = (String) parent.getItemAtPosition(position);
                AddAlbumStepOneFragment.setLocateCity(city);
                PhotographerInfoEditActivity.setLocateCity(city);
                getActivity().finish();
            }
        });
        return view;
    }
}
