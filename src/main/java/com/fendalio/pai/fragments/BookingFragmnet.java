/*
 * Shows the current user's order list, page by page, in a pull-to-refresh ListView. A refresh (on
 * first layout, on pull-down or through reload) clears the cursor and requests the first page.
 * Scrolling to the footer requests the next page using the last_id cursor the server returned.
 * getOrderListByPage handles each response: it updates hasMore, mLastId and the footer, then
 * onRefreshComplete either installs a new adapter (refresh) or appends to the existing one (next
 * page). The isLoading and isRefresh flags are shared by these callbacks and are cleared on both
 * success and failure.
 */
package com.fendalio.pai.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.R;
import com.fendalio.pai.adapters.BookingAdapter;
import com.fendalio.pai.ui.OrderDetailActivity;
import com.fendalio.pai.utils.UrlUtils;
import com.fendalio.pai.utils.UserUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingFragmnet extends Fragment {
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ListView mListview;
	private BookingAdapter mAdapter;
	private View mFootview;
	/**
	 * True while a request is in flight, so scrolling doesn't queue duplicate page loads; cleared
	 * by onRefreshComplete and onRefreshFailed.
	 */
	private boolean isLoading = false;
	/**
	 * Set by Refresh so the next successful response replaces the adapter instead of appending to
	 * it.
	 */
	private boolean isRefresh = false;
	private boolean hasMore = false;
	/**
	 * Paging cursor taken from the server's last_id; null means the first page is requested.
	 */
	private String mLastId;
	private JSONArray mJsonArray;

	/**
	 * Each construction overwrites this static reference, so it holds the most recently
	 * constructed instance.
	 */
	public static BookingFragmnet fragmnet;

	public BookingFragmnet() {
		fragmnet = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_book_ing, container,
				false);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.booking_refresh_list);
		mListview = (ListView) view.findViewById(R.id.lv_book_ing);
		mFootview = getActivity().getLayoutInflater().inflate(
				R.layout.footview_load_more, null);
		// The footer is added before any adapter is set, which older ListView versions require;
		// the adapter is attached only later, in onRefreshComplete.
		mListview.addFooterView(mFootview);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows built by BookingAdapter carry a ViewHolder tag; a view without a tag, such
				// as the footer, is ignored.
				if (view.getTag() == null) {
					return; // 底部的加载行
				}
				String jsonString = ((BookingAdapter.ViewHolder) view.getTag()).jsonString;
				Intent intent = new Intent(getActivity(),
						OrderDetailActivity.class);
				intent.putExtra("json", jsonString);
				// Started from the host activity, so the result for request code 2 goes to the
				// activity's onActivityResult rather than to this fragment.
				getActivity().startActivityForResult(intent, 2);
			}
		});
		/**
		 * 添加滚动监听器
		 */
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			int mLastFirstVisibleItem = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Fires when the last row, counting the footer, is on screen. With 10 orders plus
				// the footer (total 11), a first visible row of 4 and 7 visible rows gives 11. The
				// zero check skips an empty list.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount != 0) {

					// isLoading is set even when hasMore is false, and only a later response
					// callback clears it.
					if (!isLoading) {
						isLoading = true;

						if (hasMore) {
							getOrderListByPage(mLastId);
						}

					}
				}

			}
		});

		/**
		 * 添加滑动刷新监听器
		 */
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						Refresh();
					}
				});
		/**
		 * 启动线程之前，展示刷新进度条
		 */
		mSwipeRefreshLayout.post(new Runnable() {

			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
				Refresh();
			}
		});

		return view;
	}

	/**
	 * 刷新列表
	 */
	private void getOrderListByPage(String last_id) {
		String url;
		// The endpoint depends on the account type; a null last_id asks for the first page.
		if (!UserUtils.isPhotographer()) {
			url = UrlUtils.getOrderListUser("0", last_id);
		} else {
			url = UrlUtils.getOrderListPhotographer("0", last_id);
		}

		RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
		// A null body makes Volley send a GET; Volley delivers the response on the main thread, so
		// the fields below are only touched from that thread.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject obj) {
						try {
							String status = obj.getString("status");
							int statusCode = obj.getInt("code");
							// Only status success with code 0 counts; any other status or code, or
							// a missing key, ends in onRefreshFailed.
							if (status.equals("success")) {
								if (statusCode == 0) {
									JSONArray jsonArray = obj.getJSONObject(
											"data").getJSONArray("list");
									addJSONArray(jsonArray);
									int pageLeft = obj.getJSONObject("data")
											.getInt("last_left");
									// A last_left of 0 means no pages remain, so the footer is
									// removed and scrolling stops requesting more; otherwise
									// last_id becomes the cursor for the next page.
									if (pageLeft == 0) {
										mListview
												.removeFooterView(mFootview);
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

					@Override
					public void onErrorResponse(VolleyError error) {
						onRefreshFailed();
					}
				});
		requestQueue.add(jsonObjectRequest);

	}

	/**
	 * 数据加载完毕后的执行的数据
	 * 
	 * @param result
	 */
	private void onRefreshComplete(JSONArray result) {
		// 隐藏下拉刷新的进度条
		mSwipeRefreshLayout.setRefreshing(false);

		// A refresh replaces the adapter with just this page, and later pages are appended to it.
		// hasMore can first become true only in a refresh response, so a page load always follows
		// a successful refresh.
		if (isRefresh) {
			isRefresh = false;
			mAdapter = new BookingAdapter(getActivity(), result);
			mListview.setAdapter(mAdapter);
		} else {
			mAdapter.addJSONArray(result);
			mAdapter.notifyDataSetChanged();
		}

		// 完成标记复位
		isLoading = false;
	}

	/**
	 * 数据加载失败函数
	 */
	private void onRefreshFailed() {
		// The cursor, hasMore and the footer are left as they were, so the next scroll to the
		// bottom retries the same page.
		mSwipeRefreshLayout.setRefreshing(false);
		isRefresh = false;
		isLoading = false;
	}

	public void addJSONArray(JSONArray jsonArray) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				// Collects every row since the last Refresh; an exception while copying silently
				// ends the loop and keeps the rows copied so far.
				mJsonArray.put(jsonArray.get(i));
			}
		} catch (Exception e) {

		}
	}

	private void Refresh() {
		// Paging state is reset before the request. isLoading is set after queueing, which is
		// still before the response, because Volley delivers it later on the main thread.
		mJsonArray = new JSONArray();
		isRefresh = true;
		mLastId = null;
		getOrderListByPage(mLastId);
		isLoading = true;
	}
	
	public void reload(){
		Refresh();
	}
}
