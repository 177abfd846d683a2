/*
 * Shows a paged list of the current user's support entries, where tapping a row opens
 * AlbumActivity for that album. A cached JSON string fills the list at once. A posted runnable
 * then shows the spinner and calls Refresh, which requests the first page from the server.
 * Scrolling to the bottom requests the next page using the last_id cursor from the previous
 * response. The flags isLoading, hasMore and isRefresh, the cursor mLastId and the mJsonArray
 * mirror are shared between the scroll listener, Refresh and the response callbacks.
 */
package com.fendalio.pai.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.R;
import com.fendalio.pai.adapters.MySupportListAdapter;
import com.fendalio.pai.ui.AlbumActivity;
import com.fendalio.pai.utils.CacheUtils;
import com.fendalio.pai.utils.DensityUtils;
import com.fendalio.pai.utils.UrlUtils;
import com.fendalio.pai.utils.UserUtils;
import com.fendalio.pai.utils.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySupportFragment extends Fragment {

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ListView mListview;
	private View mFootview;
	
	// 性别，姓名
	private ImageView ivUseSex;
	private TextView tvUserName;
	// 用户简介
	private TextView tvUserInfo;
	/**
	 * Holds every row loaded since the last Refresh, in display order, so a click position indexes
	 * straight into it.
	 */
	private JSONArray mJsonArray;
	private MySupportListAdapter mAdapter;

	/**
	 * isLoading blocks overlapping page requests. hasMore records whether the server reported more
	 * pages. isRefresh chooses between replacing and appending in onRefreshComplete, and mLastId
	 * is the paging cursor (null means the first page).
	 */
	private boolean isLoading = false;
	private boolean hasMore = false;
	private boolean isRefresh = false;
	private String mLastId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user, container, false);
		View mHeaderView = inflater.inflate(R.layout.user_header, container, false);

		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.square_refresh_list);
		// The spinner stops at 1.5 times the action bar height; for example, a 56px bar gives
		// 84px.
		mSwipeRefreshLayout.setProgressViewOffset(false, 0,
				DensityUtils.getActionbarHeight() * 3 / 2);

		mListview = (ListView) view.findViewById(R.id.square_list);
		mFootview = getActivity().getLayoutInflater().inflate(
				R.layout.footview_load_more, null);

		//handel header view
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (FendaLioApplication.getWidth()*0.825f));
		mHeaderView.setLayoutParams(lp);
		mHeaderView.setBackgroundColor(Color.WHITE);

		// The footer is added before setAdapter, which older ListView versions require.
		mListview.addFooterView(mFootview);
		
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			int mLastFirstVisibleItem = 0;

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// The bottom is reached when the first visible row plus the visible count equals
				// the total, footer included. For example, 10 rows plus the footer give 11, and
				// first=6 with visible=5 matches.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount
						&& totalItemCount != 0) {
					// The flag keeps the repeated onScroll calls at the bottom from sending
					// duplicate requests.
					if (!isLoading) {
						isLoading = true;
						if (hasMore) {
							getMySupportListByPage(UserUtils.getUserId(),mLastId);
						}
					}
				}
			}
		});

		mListview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long l) {
						Log.i("size", "" + mJsonArray.length());
						Intent intent = new Intent(getActivity(), AlbumActivity.class);
						try {
							// A position past the rows, such as the footer, makes getJSONObject
							// throw, which the catch turns into no action.
							intent.putExtra("album_id", mJsonArray.getJSONObject(position).getString("album_id"));
							intent.putExtra("caption", mJsonArray.getJSONObject(position).getString("caption"));
						} catch (JSONException e) {
							e.printStackTrace();
							return; // 底部的加载行，或数据未到时的缓存行
						}
						ViewUtils.startActivity(getActivity(),intent);
					}
				});




		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						Refresh();
					}
				});

		// 做成动画效果
		mSwipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
				Refresh();
			}
		});


		try {
			// If the cache does not parse, no adapter is set until the first refresh succeeds and
			// creates one.
			mAdapter = new MySupportListAdapter(getActivity(),new JSONArray(CacheUtils.getSupportCache()));
			mListview.setAdapter(mAdapter);
		} catch (JSONException e) {

		}
		return view;
	}

	/**
	 * After a Refresh this swaps in a new adapter holding only this page; otherwise it appends the
	 * page to the existing adapter.
	 */
	private void onRefreshComplete(JSONArray result) {

		mSwipeRefreshLayout.setRefreshing(false);
		if(isRefresh)
		{
			isRefresh = false;
			mAdapter = new MySupportListAdapter(getActivity(),result);
			mListview.setAdapter(mAdapter);
		}
		else {
			mAdapter.addJSONArray(result);
			mAdapter.notifyDataSetChanged();
		}
		isLoading = false;
	}
	/**
	 * Clearing both flags lets a later pull or scroll try again.
	 */
	private void onRefreshFailed()
	{
		mSwipeRefreshLayout.setRefreshing(false);
		isRefresh = false;
		isLoading = false;
	}

	private void getMySupportListByPage(String user_id,String last_id) {
		RequestQueue requestQueue = FendaLioApplication.getRequestQueue();

		// A null last_id requests the first page.
		String url = UrlUtils.getSupportByUserUrl(user_id,last_id);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject obj) {
						try {
							String status = obj.getString("status");
							int statusCode = obj.getInt("code");
							if (status.equals("success")) {
								// Rows are shown only when the status is "success" and the code is
								// 0; anything else counts as a failure.
								if(statusCode == 0){
									JSONArray jsonArray = obj.getJSONObject("data").getJSONArray("list");
									// Rows go into mJsonArray before the adapter update, so clicks
									// on new rows resolve as soon as they show.
									addJSONArray(jsonArray);
									int pageLeft = obj.getJSONObject("data").getInt("last_left");
									// A last_left of 0 marks the final page: the footer is removed
									// and paging stops. Otherwise last_id becomes the cursor for
									// the next scroll load.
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
	 * Copies each element in order. An exception is swallowed, leaving the elements copied before
	 * it.
	 */
	public void addJSONArray(JSONArray jsonArray)
	{
		try {
			int i = 0;
			while (i < jsonArray.length()) {
				mJsonArray.put(jsonArray.get(i++));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Resets the cursor and the click mirror and selects replace mode. isLoading is set after the
	 * enqueue, which still precedes the callback because Volley delivers responses later on the
	 * main thread.
	 */
	private void Refresh() {
		hasMore = true;
		mLastId = null;
		mJsonArray = new JSONArray();
		isRefresh = true;
		getMySupportListByPage(UserUtils.getUserId(),mLastId);
		isLoading = true;
	}
}
