/*
 * Paged list of orders for the current user, with pull-to-refresh and a load-more footer. The role
 * decides whether the user or the photographer order-list URL is used; both get the fixed argument
 * "1" and a last_id cursor. A refresh clears the cursor, loads the first page and replaces the
 * adapter. Scrolling to the bottom loads the next page and appends it while the server reports
 * pages left. The flags isLoading, isRefresh and hasMore, together with mLastId, are shared
 * between the scroll listener and the response handlers.
 */
package com.fendalio.pai.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.R;
import com.fendalio.pai.adapters.BookingAdapter;
import com.fendalio.pai.utils.UrlUtils;
import com.fendalio.pai.utils.UserUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookPassFragment extends Fragment{

    private ListView mListview;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private BookingAdapter mAdapter;

    /**
     * Collects every page received since the last Refresh, which recreates it.
     */
    private JSONArray mJsonArray;
    private View mFootview;
    /**
     * Cursor for the next page: the last_id of the latest response while pages remain, null for
     * the first page and after the end.
     */
    private String mLastId;
    /**
     * Blocks a second page request while one is in flight; it is cleared by both onRefreshComplete
     * and onRefreshFailed.
     */
    private boolean isLoading = false;
    private boolean isRefresh = false;
    private boolean hasMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_ing, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.booking_refresh_list);
        mListview = (ListView) view.findViewById(R.id.lv_book_ing);
        // The footer is inflated without a parent, added once here and removed when the server
        // reports no pages left.
        mFootview = getActivity().getLayoutInflater().inflate(R.layout.footview_load_more, null);
        mListview.addFooterView(mFootview);

        mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            int mLastFirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The footer counts in totalItemCount, so the condition holds when the footer row
                // is visible.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                    if (!isLoading) {
                        isLoading = true;
                        if (hasMore) {
                            getOrderListByPage(mLastId);
                        }
                    }
                }
            }

        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Refresh();
            }

        });

        // Posted so that the spinner and the first load start after the view is attached.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                Refresh();
            }
        });

        return view;
    }

    private void getOrderListByPage(String last_id) {
        String url;
        if (!UserUtils.isPhotographer()) {
            url = UrlUtils.getOrderListUser("1", last_id);
        } else {
            url = UrlUtils.getOrderListPhotographer("1", last_id);
        }

        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {


                try {
                    String status = obj.getString("status");
                    int statusCode = obj.getInt("code");
                    if (status.equals("success")) {
                        // A page is applied only when status is "success" and code is 0; anything
                        // else goes to onRefreshFailed, which keeps the rows already shown.
                        if (statusCode == 0) {
                            JSONArray jsonArray = obj.getJSONObject("data").getJSONArray("list");
                            addJSONArray(jsonArray);
                            // last_left of 0 means no more pages, so the footer and the cursor are
                            // dropped. Otherwise last_id becomes the cursor for the next scroll.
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
     * After a refresh, the adapter is rebuilt from the new page; after a load-more, the page is
     * appended to the existing adapter. The first load is always a refresh, so the adapter exists
     * before any append.
     */
    private void onRefreshComplete(JSONArray result) {
        mSwipeRefreshLayout.setRefreshing(false);

        if (isRefresh) {
            isRefresh = false;
            mAdapter = new BookingAdapter(getActivity(), result);
            mListview.setAdapter(mAdapter);
        } else {
            mAdapter.addJSONArray(result);
            mAdapter.notifyDataSetChanged();
        }
        isLoading = false;
    }

    /**
     * Only the spinner and the flags are reset; the list keeps its current rows.
     */
    private void onRefreshFailed() {
        mSwipeRefreshLayout.setRefreshing(false);
        isRefresh = false;
        isLoading = false;
    }

    /**
     * Any exception is swallowed, and items appended before it stay in mJsonArray.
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
     * Volley delivers responses on the main thread, so setting isLoading after queuing still
     * happens before the response handler runs.
     */
    private void Refresh() {
        mJsonArray = new JSONArray();
        isRefresh = true;
        mLastId = null;
        getOrderListByPage(mLastId);
        isLoading = true;
    }

    /**
     * Public entry for a full reload; it does the same as a pull-to-refresh, without showing the
     * spinner.
     */
    public void reload() {
        Refresh();
    }
}
