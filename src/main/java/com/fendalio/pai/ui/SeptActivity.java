/*
 * Shows a list built from a JSON array passed in the launching Intent, and opens AlbumActivity for
 * a tapped row. onCreate takes the title from the "title" extra and parses the "list" extra into
 * mJsonArray, which both the adapter and the click handler read. A blank header as tall as the
 * action bar is added before the adapter, so every click position is one higher than its array
 * index. A scroll listener hides the action bar while the list moves toward later rows and shows
 * it again when it moves back.
 */
package com.fendalio.pai.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fendalio.pai.FendaLioActivity;
import com.fendalio.pai.R;
import com.fendalio.pai.adapters.ActivityListAdapter;
import com.fendalio.pai.utils.DensityUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class SeptActivity extends FendaLioActivity {

    private ActivityListAdapter mAdapter;
    private ListView mListview;
    private JSONArray mJsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sept);

        Intent intent = getIntent();
        getSupportActionBar().setTitle(intent.getStringExtra("title"));
        try {
            // If the extra is not valid JSON, the exception is only printed and mJsonArray stays
            // null when it is handed to the adapter below.
            mJsonArray = new JSONArray(intent.getStringExtra("list"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mListview = (ListView)findViewById(R.id.square_list);


        // Blank header that keeps the first item below the action bar
        ImageView header = new ImageView(this);
        // Header height is the action bar height from DensityUtils, so the first data row starts
        // just below the overlaid bar.
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.getActionbarHeight()));
        header.setMinimumHeight(DensityUtils.getActionbarHeight());
        header.setBackgroundColor(Color.WHITE);

        // Added before setAdapter, because older platform versions reject a header added after the
        // adapter is set. Not selectable, so a tap on it opens nothing.
        mListview.addHeaderView(header, null, false);

        mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            // First visible position from the previous callback, kept in the anonymous listener;
            // starting at 0 means the first move down from the top counts as scrolling down.
            int mLastFirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only reacts to callbacks from this activity's list, matched by view id.
                if (view.getId() == mListview.getId()) {
                    // Example: previous 3, now 5 means the list moved down, so the bar hides;
                    // equal positions change nothing, so scrolling within one row never toggles
                    // the bar.
                    if (mLastFirstVisibleItem < firstVisibleItem) {
                        if (getSupportActionBar().isShowing() && view.isShown()) {
                            getSupportActionBar().hide();
                        }
                    }
                    if (mLastFirstVisibleItem > firstVisibleItem) {
                        if (!getSupportActionBar().isShowing() && view.isShown()) {
                            getSupportActionBar().show();
                        }
                    }
                    // Stored after both checks so the next callback compares against this one.
                    mLastFirstVisibleItem = firstVisibleItem;
                }
            }
        });


        mAdapter = new ActivityListAdapter(this, mJsonArray);
        mListview.setAdapter(mAdapter);

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(SeptActivity.this, AlbumActivity.class);

                // position is offset by one because of the header view
                try {
                    // Example: the first data row arrives as position 1 and reads index 0; the
                    // header was added as not selectable, so position 0 does not reach here.
                    intent.putExtra("album_id", mJsonArray.getJSONObject(position - 1).getString("album_id"));
                    intent.putExtra("caption", mJsonArray.getJSONObject(position - 1).getString("caption"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Each tap reads its row again from mJsonArray, so the extras always match the
                // array the adapter shows.
                startActivityForResult(intent, 1);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sept, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Marks the settings item as handled without doing anything else.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
