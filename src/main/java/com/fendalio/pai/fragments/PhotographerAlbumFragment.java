package com.fendalio.pai.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.R;
import com.fendalio.pai.adapters.MyAlbumAdapter;
import com.fendalio.pai.ui.AddAlbumActivity;
import com.fendalio.pai.ui.AlbumActivity;
import com.fendalio.pai.utils.MsgUtils;
import com.fendalio.pai.utils.UrlUtils;
import com.fendalio.pai.utils.UserUtils;
import com.fendalio.pai.utils.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "我的专辑" tab of PhotographerFragment: the photographer's own albums with their status, and the
 * entry that creates one. The static instance lets a newly posted album reload the list.
 */
public class PhotographerAlbumFragment extends Fragment {

    public static PhotographerAlbumFragment photographerAlbumFragment;

    private ListView mListView;
    private JSONArray mJsonArray = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photographer_album, container, false);
        photographerAlbumFragment = this;
        mListView = (ListView) view.findViewById(R.id.lv_my_album);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AlbumActivity.class);
                try {
                    intent.putExtra("album_id", mJsonArray.getJSONObject(position).getString("album_id"));
                    intent.putExtra("caption", mJsonArray.getJSONObject(position).getString("caption"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ViewUtils.startActivity(getActivity(), intent);
            }
        });
        // 创建新专辑；发布后由 AddAlbumStepThreeFragment 或 ReviewActivity 刷新本列表
        view.findViewById(R.id.btn_create_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddAlbumActivity.class));
            }
        });
        albumListRequest(UserUtils.getUserId());
        return view;
    }

    public void albumListRequest(String userId) {
        JsonObjectRequest req = new JsonObjectRequest(UrlUtils.getAuthorAlbumUrl(userId), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("status").equals("success")) {
                                mJsonArray = response.getJSONObject("data").getJSONArray("list");
                                mListView.setAdapter(new MyAlbumAdapter(getActivity(), mJsonArray));
                            }
                        } catch (JSONException e) {
                            MsgUtils.tryAgainLater();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MsgUtils.networkUnavaiable();
                    }
                });
        FendaLioApplication.getRequestQueue().add(req);
    }
}
