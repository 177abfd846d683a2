/*
 * Shows a paged list of discover-square albums for the discover id and tag passed in the intent.
 * It supports pull-to-refresh and loads more rows at the end of the list, and the action bar fades
 * in as the list scrolls. Refresh clears the cursor and the row buffer, then fetches the first
 * page; reaching the list end fetches the next page using mLastId. Each successful response
 * appends its rows to mJsonArray, which item clicks index by position, then calls
 * onRefreshComplete. That method either installs a new adapter or appends to the existing one,
 * depending on isRefresh.
 */
package com.fendalio.pai.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fendalio.pai.FendaLioActivity;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.R;
import com.fendalio.pai.adapters.SquareListAdapter;
import com.fendalio.pai.utils.AlphaForegroundColorSpan;
import com.fendalio.pai.utils.UrlUtils;
import com.fendalio.pai.utils.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverSquareActivity extends FendaLioActivity {

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ListView mListview;
	/**
	 * Set before a page request and cleared only by onRefreshComplete or onRefreshFailed, so
	 * repeated onScroll calls at the list end don't start another page request while one is
	 * pending.
	 */
	private boolean isLoading = false;
	private boolean hasMore = false;
	/**
	 * Every row loaded since the last Refresh, in arrival order; item clicks read album_id and
	 * caption from it by list position.
	 */
	private JSONArray mJsonArray;
	/**
	 * Tells onRefreshComplete whether the page just received is a first page, which gets a new
	 * adapter, or a later page, which is appended.
	 */
	private boolean isRefresh = false;
	private String mDiscoverId;
	private String mTag;
	/**
	 * Cursor taken from the last response's last_id; null requests the first page, and it is set
	 * back to null once last_left reaches 0.
	 */
	private String mLastId;
	private SquareListAdapter mAdapter;
	private View mFootview;
	private SpannableString mSpannableString;
	private AlphaForegroundColorSpan mAlphaForegroundColorSpan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover_square);

		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.square_refresh_list);
		mListview = (ListView) findViewById(R.id.lv_discover_albums);

		mFootview = this.getLayoutInflater().inflate(R.layout.footview_load_more, null);
		mListview.addFooterView(mFootview);
		
		// The title is kept as a spannable so setActionBarTitle can re-tint it with a single span.
		mSpannableString = new SpannableString(this.getIntent().getStringExtra("tag"));
		mAlphaForegroundColorSpan = new AlphaForegroundColorSpan(Color.WHITE);

		final ColorDrawable cd = new ColorDrawable(Color.rgb(103, 137, 164));
		this.getSupportActionBar().setBackgroundDrawable(cd);
		cd.setAlpha(0);
		
		
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (view.getChildAt(0) != null) {
					// Approximate scroll offset: the hidden part of the first visible row plus
					// that row's height times the rows above it. For example, 200 px rows with
					// index 2 first and its top at -50 give 50 + 400 = 450.
					int posY = Math.abs(mListview.getChildAt(0).getTop())
							+ firstVisibleItem * mListview.getChildAt(0).getHeight();
					cd.setAlpha(getAlphaforActionBar(posY));
					setActionBarTitle(getAlphaforActionBar(posY));
				}
				// The end of the list (rows plus the footer) asks for the next page, as on the square.
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
					if (!isLoading) {
						isLoading = true;
						if (hasMore) {
							getDiscoverListByPage(mDiscoverId, mLastId);
						}
					}
				}
			}

			// Maps the offset linearly onto 0 to 255 over 650 px: 325 gives 255/650*325 = 127.5,
			// truncated to 127, and anything past 650 is fully opaque.
			private int getAlphaforActionBar(int scrollY) {
				int alpha = 0;
				int minDist = 0, maxDist = 650;
				if (scrollY > maxDist) {
					alpha = 255;
				} else if (scrollY < minDist) {
					alpha = 0;
				} else {
					alpha = (int) (255 / (double) maxDist * scrollY);
				}
				return alpha;
			}

		});

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("size", "" + mJsonArray.length());
				Intent intent = new Intent(getApplicationContext(), AlbumActivity.class);

				try {
					intent.putExtra("album_id", mJsonArray.getJSONObject(position).getString("album_id"));
					intent.putExtra("caption", mJsonArray.getJSONObject(position).getString("caption"));
				} catch (JSONException e1) {
					// The footer has no entry: nothing opens.
					e1.printStackTrace();
					return;
				}

				ViewUtils.startActivity(DiscoverSquareActivity.this, intent);
			}

		});
		
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Refresh();

			}
		});
		
		if (getIntent() != null) {
			mDiscoverId = getIntent().getStringExtra("discoverId");
			mTag = getIntent().getStringExtra("tag");
			
			// Calling setRefreshing does not run the refresh listener, so Refresh is called
			// directly after the spinner is shown.
			mSwipeRefreshLayout.post(new Runnable() {
				
				@Override
				public void run() {
					mSwipeRefreshLayout.setRefreshing(true);
					Refresh();

				}
			});
		}
		
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only a response with status success and code 0 counts; any other status, a missing field or
	 * a network error goes to onRefreshFailed.
	 */
	private void getDiscoverListByPage(String discoverId, String last_id) {
		RequestQueue requestQueue = FendaLioApplication.getRequestQueue();

		String url = UrlUtils.getDiscoverSquareUrl(discoverId, last_id);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject obj) {
				try {
					String status = obj.getString("status");
					int statusCode = obj.getInt("code");
					if (status.equals("success")) {

						if (statusCode == 0) {
							JSONArray jsonArray = obj.getJSONObject("data").getJSONArray("list");

							addJSONArray(jsonArray);

							// A last_left of 0 marks the last page: the footer is removed and
							// later end-of-list checks stop fetching. Otherwise last_id becomes
							// the cursor for the next call.
							int pageLeft = obj.getJSONObject("data").getInt("last_left");
							if (pageLeft == 0) {

								mListview.removeFooterView(mFootview);
								hasMore = false;
								mLastId = null;
							} else {
								hasMore = true;
								mLastId = obj.getJSONObject("data").getString("last_id");
							}

							onRefreshComplete(jsonArray);

						} else {
							onRefreshFailed();
						}

					} else {
						onRefreshFailed();
					}

				} catch (JSONException e) {
					onRefreshFailed();

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				onRefreshFailed();

			}
		});
		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * Appends each element in order; an exception ends the copy silently, and the elements already
	 * put are kept.
	 */
	public void addJSONArray(JSONArray jsonArray) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				mJsonArray.put(jsonArray.get(i));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Resets the cursor, the row buffer and the flags before requesting the first page; isLoading
	 * also keeps the scroll listener from asking for a next page meanwhile.
	 */
	private void Refresh() {
		hasMore = true;
		mLastId = null;
		mJsonArray = new JSONArray();
		isRefresh = true;
		getDiscoverListByPage(mDiscoverId, mLastId);
		isLoading = true;

	}

	private void onRefreshComplete(JSONArray result) {
		mSwipeRefreshLayout.setRefreshing(false);

		if (isRefresh) {
			isRefresh = false;

			// A first page replaces the adapter with one built from that page alone.
			mAdapter = new SquareListAdapter(this, result);
			mListview.setAdapter(mAdapter);

		} else {
			mAdapter.addJSONArray(result);
			mAdapter.notifyDataSetChanged();
		}
		isLoading = false;

	}

	/**
	 * Clearing both flags lets the next pull or scroll to the end retry; rows already shown stay.
	 */
	private void onRefreshFailed() {
		mSwipeRefreshLayout.setRefreshing(false);
		isRefresh = false;
		isLoading = false;
	}
	
	private void setActionBarTitle(int newAlpha) {
        // At full opacity the span keeps its last alpha; below it, the title fades out as the bar
        // fades in, for example span alpha 255 - 127 = 128 when the bar alpha is 127.
        if(newAlpha != 255) {
            mAlphaForegroundColorSpan.setAlpha(255 - newAlpha);
            mSpannableString.setSpan(mAlphaForegroundColorSpan, 0, mSpannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(mSpannableString);
        }
	}
}
