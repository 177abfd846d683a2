package com.fendalio.pai.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.fendalio.pai.FendaLioActivity;
import com.fendalio.pai.fragments.SelectCityFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Province, then city. The lists come from assets/province_city.txt, one province a line followed
 * by its cities, separated by spaces; a line with no cities (a municipality) has no city step.
 * The pick goes back through the static setters of the screens that start this one.
 */
public class LocationSelectActivity extends FendaLioActivity {

    public static String[] mProvinceDatas;
    public static Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    public static String mCurrentProviceName;
    private SelectCityFragment selectCityFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("选择地区");
        initProvinceDatas();
        selectCityFragment = new SelectCityFragment();
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, selectCityFragment).commit();
    }

    private void initProvinceDatas() {
        List<String> provinces = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("province_city.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] names = line.trim().split(" ");
                provinces.add(names[0]);
                mCitisDatasMap.put(names[0], Arrays.copyOfRange(names, 1, names.length));
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mProvinceDatas = provinces.toArray(new String[provinces.size()]);
    }

    @Override
    public void onBackPressed() {
        selectCityFragment.back();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            selectCityFragment.back();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
