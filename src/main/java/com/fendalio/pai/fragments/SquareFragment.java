/*
 * Shows a paged list of square albums with pull-to-refresh. Cached JSON fills the list at once, an
 * automatic refresh then fetches page one, and reaching the bottom fetches the next page keyed by
 * mLastId. Each response passes through addJSONArray into mJsonArray, which item clicks read, and
 * through onRefreshComplete into the adapter. The scroll listener, Refresh and the response
 * handlers share the flags isLoading, isRefresh and hasMore. After the first successful load,
 * getActListHeader adds one list header from a second request, and scrolling hides or shows the
 * action bar.
 */
package com.fendalio.pai.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.MySingleton;
import com.fendalio.pai.R;
import com.fendalio.pai.adapters.SquareListAdapter;
import com.fendalio.pai.ui.AlbumActivity;
import com.fendalio.pai.ui.SeptActivity;
import com.fendalio.pai.utils.CacheUtils;
import com.fendalio.pai.utils.DensityUtils;
import com.fendalio.pai.utils.UrlUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SquareFragment extends Fragment {
	/**
	 * Set when a fetch starts or the list bottom is reached, and cleared only by onRefreshComplete
	 * or onRefreshFailed. This keeps the scroll listener from starting overlapping page requests.
	 */
	private boolean isLoading = false;
	/**
	 * True after Refresh and after a response with a nonzero last_left; false once last_left is 0.
	 */
	private boolean hasMore = false; 
	/**
	 * Tells onRefreshComplete to replace the adapter instead of appending to it.
	 */
	private boolean isRefresh = false; 
	private boolean isHeadAdd = true; // 标记是否需要在首次加载完成后添加列表头部
	/**
	 * Every item loaded so far, in list order; item clicks index into it.
	 */
	private JSONArray mJsonArray;
	private ListView mListview;
	private View mFootview;
	private SquareListAdapter mAdapter;
	/**
	 * The last_id from the latest response, sent to fetch the next page; null asks for the first
	 * page.
	 */
	private String mLastId;
	
	private SwipeRefreshLayout mSwipeRefreshLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_square, container,
				false);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.square_refresh_list);
        // The indicator rests 1.5 action-bar heights down; for example, a bar height of 56 gives
        // 84.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, DensityUtils.getActionbarHeight() * 3 / 2);
		mListview = (ListView) view.findViewById(R.id.square_list);
		mFootview = getActivity().getLayoutInflater().inflate(
				R.layout.footview_load_more, null);
		// The footer is added before setAdapter, which older ListView versions require.
		mListview.addFooterView(mFootview);
		
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			// The previous first visible row, compared on each scroll to tell the direction.
			int mLastFirstVisibleItem = 0;
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (view.getId() == mListview.getId()) {
					// A larger first visible index than last time means scrolling down, which
					// hides a showing action bar; a smaller one shows it again. For example, going
					// from row 3 to 4 hides it and going from 4 to 3 shows it.
					if (mLastFirstVisibleItem < firstVisibleItem
							&& ((ActionBarActivity)SquareFragment.this.getActivity())
									.getSupportActionBar().isShowing()
							&& view.isShown()) {
						((ActionBarActivity)SquareFragment.this.getActivity())
								.getSupportActionBar().hide();
					}
					if (mLastFirstVisibleItem > firstVisibleItem
							&& !((ActionBarActivity)SquareFragment.this.getActivity())
									.getSupportActionBar().isShowing()
							&& view.isShown()) {
						((ActionBarActivity)SquareFragment.this.getActivity())
								.getSupportActionBar().show();
					}
					mLastFirstVisibleItem = firstVisibleItem;
				}
				// The bottom is reached when the last visible row is the last row, e.g. first 10
				// plus 5 visible equals 15 in total; the footer counts in that total, and an empty
				// list is skipped.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount != 0) {

					// isLoading is set even when hasMore is false, so at the end of the list it
					// stays set until the next refresh completes or fails.
					if (!isLoading) {
						isLoading = true;
						if (hasMore) {
							getSquareListByPage(mLastId);
						}
					}
				}
			}
		});
		// If the cache does not parse, mJsonArray and mAdapter stay null. The first refresh then
		// creates both, since it runs with last_id null and isRefresh set.
		try {
			mJsonArray = new JSONArray(CacheUtils.getSquareCache()); // 读取缓存数据。
			mAdapter = new SquareListAdapter(SquareFragment.this.getActivity(), mJsonArray);
			mListview.setAdapter(mAdapter);

		} catch (JSONException e) {
		}
		
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(getActivity(),
							AlbumActivity.class);
					// With one header, a tap on row 1 reads mJsonArray index 0. The header row
					// gives index -1 and the footer an index past the end.
					try {
						// Skips the header view that getActListHeader adds, once it has been added.
						intent.putExtra("album_id", mJsonArray.getJSONObject(
								position - mListview.getHeaderViewsCount()).getString("album_id"));
						intent.putExtra("caption", mJsonArray.getJSONObject(
								position - mListview.getHeaderViewsCount()).getString("caption"));
					} catch (JSONException e) {
						e.printStackTrace();
						return; // 头部的空白或底部的加载行，没有对应的专辑
					}
					// Started from the activity, so the result for request code 1 goes to the
					// activity's onActivityResult.
					getActivity().startActivityForResult(intent, 1);
				}
			});
		
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				Refresh();
			}
		});
		
		// Posted so setRefreshing and the first Refresh run after the view is attached, which lets
		// the spinner show during the initial load.
		mSwipeRefreshLayout.post(new Runnable() {
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
				Refresh();
			}
		});
		
		return view;
	}
	
	/**
	 * result is only the page just fetched. A refresh rebuilds the adapter from it, and a
	 * load-more appends it to the current adapter.
	 */
	private void onRefreshComplete(JSONArray result) {

		mSwipeRefreshLayout.setRefreshing(false);
		if (isRefresh) {
			isRefresh = false;
			mAdapter = new SquareListAdapter(SquareFragment.this.getActivity(), result);
			mListview.setAdapter(mAdapter);

		} else {
			mAdapter.addJSONArray(result);
			mAdapter.notifyDataSetChanged();
		}
		// Cleared as soon as the header request is queued, so later pages and refreshes never
		// queue a second header; the header itself arrives later.
		if (isHeadAdd) {
			getActListHeader();
			isHeadAdd = false;
		}
		isLoading = false;
	}

	// 刷新失败，UI恢复，布尔型变量恢复。
	private void onRefreshFailed() {
		mSwipeRefreshLayout.setRefreshing(false);
		isRefresh = false;
		isLoading = false;
	}

	
	/**
	 * A null last_id asks for the first page and empties mJsonArray. Success needs status
	 * "success", code 0 and data.list, data.last_left and data.last_id. Any other status or code,
	 * a missing key, or a network error goes to onRefreshFailed.
	 */
	private void getSquareListByPage(final String last_id) {
		RequestQueue requestQueue = FendaLioApplication.getRequestQueue();

		String url = UrlUtils.getSquareListUrl(last_id);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject obj) {
						try {

							String status = obj.getString("status");
							int statusCode = obj.getInt("code");
							if (status.equals("success")) {
								if (last_id == null)
									mJsonArray = new JSONArray();
								if (statusCode == 0) {
									JSONArray jsonArray = obj.getJSONObject(
											"data").getJSONArray("list");

									// Appending before onRefreshComplete keeps mJsonArray indices
									// in step with the rows the adapter will show.
									addJSONArray(jsonArray);

									int pageLeft = obj.getJSONObject("data")
											.getInt("last_left");
									// A last_left of 0 removes the footer and stops paging;
									// otherwise data.last_id becomes the next cursor.
									if (pageLeft == 0) {
										mListview.removeFooterView(mFootview);
										hasMore = false;
										mLastId = null;
									} else {
										hasMore = true;
										mLastId = obj.getJSONObject("data")
												.getString("last_id");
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
					public void onErrorResponse(VolleyError error) {
						onRefreshFailed();
					}

				});
		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * Fetches the activity list. If it has entries, the header is a white spacer one action bar
	 * tall above a banner image from data.banner[0]. If the list is empty, the header is the
	 * spacer alone. A non-success status, a JSONException or a network error calls
	 * onRefreshFailed, while status "success" with a nonzero code adds nothing.
	 */
	private void getActListHeader() {
		RequestQueue requestQueue = FendaLioApplication.getRequestQueue();

		String url = UrlUtils.getActListUrl();

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject obj) {
						try {

							String status = obj.getString("status");
							int statusCode = obj.getInt("code");
							if (status.equals("success")) {
							
								if (statusCode == 0) {
								    final JSONArray jsonArray = obj.getJSONObject(
											"data").getJSONArray("list");
								    
								    // banner[0] is read before the list length is checked, so a
								    // missing or empty banner throws and no header is added.
								    final String cover = obj.getJSONObject("data").getJSONArray("banner").getJSONObject(0).getString("cover_url");
								    final String title = obj.getJSONObject("data").getJSONArray("banner").getJSONObject(0).getString("title");
								    Log.i("cover_url" ,cover);
								    Log.i("json" ,""+jsonArray);
								    if(jsonArray.length()>0){
								    	LinearLayout linearLayout = new LinearLayout(getActivity());
										linearLayout.setOrientation(LinearLayout.VERTICAL);
						                View view=new View(getActivity());
							   	   		view.setLayoutParams(new AbsListView.LayoutParams (AbsListView.LayoutParams.FILL_PARENT, DensityUtils.getActionbarHeight()));
										view.setBackgroundColor(Color.WHITE);
										linearLayout.addView(view);
										NetworkImageView headerView=new NetworkImageView(getActivity());
										// The banner height is FendaLioApplication.getWidth(), and
										// the action bar height is its floor.
										AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, FendaLioApplication.getWidth());
										headerView.setImageUrl(cover, MySingleton.getInstance(getActivity()).getImageLoader());
										headerView.setLayoutParams(layoutParams);
										headerView.setMinimumHeight(DensityUtils.getActionbarHeight());
										headerView.setBackgroundColor(Color.WHITE);
										// Tapping the banner opens SeptActivity with the banner
										// title and the whole list as a JSON string.
										headerView.setOnClickListener(new View.OnClickListener() {
											
			 								@Override
											public void onClick(View v) {
			 									Log.i("click","Click");

												Intent intent = new Intent(getActivity(), SeptActivity.class);
												intent.putExtra("title",title);
												intent.putExtra("list",jsonArray.toString());
												startActivity(intent);
												
											}
										});
										linearLayout.addView(headerView);
										// Added after the adapter is set; item clicks subtract
										// this header through getHeaderViewsCount.
										mListview.addHeaderView(linearLayout);
								    }
				                	else{
				                		View headerView = new View(getActivity());
				    	                headerView.setLayoutParams(new AbsListView.LayoutParams (AbsListView.LayoutParams.FILL_PARENT, DensityUtils.getActionbarHeight()));
				    	                headerView.setBackgroundColor(Color.WHITE);
				                		mListview.addHeaderView(headerView);
				                	}
								}
							} else {
								onRefreshFailed();
							}
						} catch (JSONException e) {
							onRefreshFailed();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						onRefreshFailed();
					}

				});
		requestQueue.add(jsonObjectRequest);
	}
	/**
	 * Appends each element to the end of mJsonArray in order. Any exception silently stops the
	 * copy, leaving earlier elements appended.
	 */
	public void addJSONArray(JSONArray jsonArray) {
		try {
			for (int i = 0; i < jsonArray.length(); i++)
				mJsonArray.put(jsonArray.get(i));
		} catch (Exception e) {

		}
	}
	/**
	 * Resets paging to the first page and marks a refresh so the result replaces the list.
	 * isLoading is set after queuing, which is still before any Volley response, since responses
	 * are delivered later on the main thread.
	 */
	private void Refresh() {
		hasMore = true;
		mLastId = null;
		isRefresh = true;
		getSquareListByPage(mLastId);
		isLoading = true;
	}
	
}
