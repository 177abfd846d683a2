package com.fendalio.pai.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fendalio.pai.FendaLioActivity;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.R;
import com.fendalio.pai.utils.MsgUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared body of TypeSelectActivity and StyleSelectActivity: the tag names of the answer's
 * data.list ({tag_id, name}); a tap hands the name back and closes.
 */
public abstract class ListSelectActivity extends FendaLioActivity {

    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_select);
        mListView = (ListView) findViewById(R.id.lv_select);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select((String) parent.getItemAtPosition(position));
                finish();
            }
        });
        JsonObjectRequest req = new JsonObjectRequest(getListUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equals("success")) {
                        JSONArray list = response.getJSONObject("data").getJSONArray("list");
                        String[] names = new String[list.length()];
                        for (int i = 0; i < list.length(); i++) {
                            names[i] = list.getJSONObject(i).getString("name");
                        }
                        mListView.setAdapter(new ArrayAdapter<String>(ListSelectActivity.this,
                                android.R.layout.simple_list_item_1, names));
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract String getListUrl();

    protected abstract void select(String name);
}
