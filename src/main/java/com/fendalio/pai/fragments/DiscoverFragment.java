package com.fendalio.pai.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.R;
import com.fendalio.pai.adapters.DiscoverAdapter;
import com.fendalio.pai.utils.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现：话题网格（封面、标签、专辑数），点击话题打开 DiscoverSquareActivity。
 */
public class DiscoverFragment extends Fragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private GridView mGridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.discover_refresh);
        mGridView = (GridView) view.findViewById(R.id.gv_discover);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDiscoverList();
            }
        });
        getDiscoverList();
        return view;
    }

    private void getDiscoverList() {
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(UrlUtils.getDiscoverListUrl(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        try {
                            if (obj.getString("status").equals("success") && obj.getInt("code") == 0) {
                                mGridView.setAdapter(new DiscoverAdapter(getActivity(),
                                        obj.getJSONObject("data").getJSONArray("list")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
        requestQueue.add(jsonObjectRequest);
    }
}
