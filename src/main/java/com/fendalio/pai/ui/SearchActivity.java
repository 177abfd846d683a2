/*
 * Search screen in which a SearchView and a type spinner in the action bar choose a query and
 * whether to look for albums (type 0) or authors (type 1). Submitting, or clicking a history
 * suggestion, clears the results and asks getSearchListByPage for the first page. Each reply is
 * appended to mJsonArray and shown by onRefreshComplete, which builds a new adapter for a new
 * search or extends the current one. Scrolling to the end of the list asks for the next page with
 * mLastId while hasMore is set. Up to five recent queries with their type are saved as JSON
 * through UserUtils, and loadHistory loads them into the search field's suggestion list.
 */
package com.fendalio.pai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fendalio.pai.FendaLioActivity;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.R;
import com.fendalio.pai.adapters.HistroyListAdapter;
import com.fendalio.pai.adapters.SearchAblumListAdapter;
import com.fendalio.pai.adapters.SearchAuthorListAdapter;
import com.fendalio.pai.utils.MsgUtils;
import com.fendalio.pai.utils.UrlUtils;
import com.fendalio.pai.utils.UserUtils;
import com.fendalio.pai.utils.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends FendaLioActivity {

    private SearchView searchView;
    private ListView mListview;
    /**
     * Spinner position chosen for the next search; it does not change the results already shown.
     */
    private int select = 0;
    private Spinner spinner;
    /**
     * Query of the shown results, reused when scrolling asks for later pages.
     */
    private String  searchData = null;
    private int searchSelect = 0; // type of the search shown: its next pages and row clicks use it
    /**
     * Load-more footer, removed once the server reports no pages left.
     */
    private View mFootview;
    /**
     * Every row received for the current search, in list order, so a row click can read its entry
     * by position.
     */
    private JSONArray mJsonArray;
    private SearchAblumListAdapter mAlbumAdapter;
    private SearchAuthorListAdapter mAuthorAdapter;
    /**
     * Set when a page is requested by scrolling, and cleared in onRefreshComplete or on a network
     * error.
     */
    private boolean isLoading = false;
    /**
     * Set from each reply: true while the server reports pages left, with mLastId as the cursor
     * for the next page.
     */
    private boolean hasMore = false;
    private String mLastId;
    private Menu menu;
    /**
     * Marks that the next reply starts a new search and must replace the adapter instead of
     * appending to it.
     */
    private boolean isFirst = false;
    /**
     * History entries with "data" (query text) and "select" (type as a string), newest first.
     */
    private List<HashMap<String,String>> items = new ArrayList<HashMap<String,String>>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        getSupportActionBar().setTitle("");
        mListview = (ListView)findViewById(R.id.square_list);
        mFootview = getLayoutInflater().inflate(R.layout.footview_load_more, null);
        mListview.addFooterView(mFootview);
        mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            int mLastFirstVisibleItem = 0;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (view.getId() == mListview.getId()) {
                    mLastFirstVisibleItem = firstVisibleItem;
                }
                // Fires when the last row is visible, for example firstVisibleItem 10 and
                // visibleItemCount 5 of totalItemCount 15. The footer counts toward the total, so
                // a list showing only the footer also triggers this.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount != 0) && !isLoading) {

                    // The flag is set even when hasMore is false. It then stays set until
                    // onRefreshComplete clears it after the next search, so no further page
                    // requests go out.
                    isLoading = true;
                    if (hasMore) {
                        try {
                            Log.i("Last_id",mLastId);
                            getSearchListByPage(searchData,searchSelect,mLastId);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("size",""+mJsonArray.length());
                Intent intent =
                        new Intent();
                try {
                    // searchSelect, the type of the rows shown, decides the target screen, not the
                    // spinner's current value.
                    if (searchSelect == 0) {
                        intent = new Intent(getApplicationContext(), AlbumActivity.class);
                        intent.putExtra("album_id", mJsonArray.getJSONObject(position).getJSONObject("model").getString("album_id"));
                        intent.putExtra("caption", mJsonArray.getJSONObject(position).getJSONObject("model").getString("caption"));
                    } else if(searchSelect == 1) {
                        intent = new Intent(getApplicationContext(), AuthorActivity.class);
                        intent.putExtra("user_id", mJsonArray.getJSONObject(position).getJSONObject("model").getString("user_id"));
                        intent.putExtra("user_alias", mJsonArray.getJSONObject(position).getJSONObject("model").getString("user_alias"));
                    }
                } catch (JSONException e) {
                    // The footer, or a row of a list being replaced, has no entry: nothing opens.
                    e.printStackTrace();
                    return;
                }
                // When searchSelect matches neither type, the blank intent from above is the one
                // passed here.
                ViewUtils.startActivity(SearchActivity.this, intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem search = menu.findItem(R.id.action_search);
        MenuItem mSpinnerItem = menu.findItem(R.id.menu_spinner);

        // Expands the search field as soon as the menu is shown.
        search.expandActionView();
        final View view = mSpinnerItem.getActionView();
        // The spinner is wired only when the action view really is a Spinner; otherwise the field
        // stays null.
        if (view instanceof Spinner) {
            spinner = (Spinner)view;
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    this, R.array.action_bar_list,
                    R.layout.spinner_item);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.i("postion","" + position);
                    select = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }


        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Looks up the platform's search plate view by resource name to give it this app's
        // background.
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);

        searchView.findViewById(searchPlateId).setBackgroundResource(R.drawable.searchview_bg);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Gaining focus reloads the saved history into the suggestion list.
                    loadHistory();
                    Log.i("true","true");
                } else {
                    Log.i("flase","flase");
                }
            }
        });
        searchView.setIconifiedByDefault(false);
        searchView.setBaselineAligned(true);
        searchView.setQueryHint(getString(R.string.search));
        // For example a width of 1080 gives 1080/1.56 = 692.3, truncated to a maximum width of 692
        // px.
        searchView.setMaxWidth((int)(FendaLioApplication.getWidth()/1.56));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                Log.i("dsds", "" + s);
                // A submit resets the rows and marks the next reply as a new search, so results
                // from the old search are dropped.
                isFirst = true;

                mJsonArray =  new JSONArray();
                try {

                    // A new search starts from the first page
                    getSearchListByPage(s, select, null);
                    HashMap<String,String> entry = new HashMap<String, String>();
                    entry.put("data",s);
                    entry.put("select",""+select);

                    // Removes earlier entries with the same text, whatever their type, so the
                    // query moves to the front instead of appearing twice.
                    for (int i = 0; i < items.size();i++) {
                        Log.i("dsd",items.get(i).get("data"));
                        if (items.get(i).get("data").equals(s)) {

                            items.remove(i);
                            Log.i("exist","exist");
                        }
                    }
                    // Caps the history at five: with five entries, adding at the front makes six
                    // and the oldest is dropped, so the list is back to five.
                    if (items.size() < 5) {
                        items.add(0, entry);
                    } else {
                        items.add(0, entry);
                        items.remove(items.size() - 1);
                    }
                    // Stored as a JSON array, which loadHistory parses back.
                    UserUtils.saveSearchHistory(new JSONArray(items).toString());
                    Log.i("obj",items.toString());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every text change rebuilds the suggestion adapter from the saved history.
                loadHistory();
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Records the query and type in fields so scroll paging can repeat them, then issues a GET. A
     * null last_id asks for the first page.
     */
    private void getSearchListByPage(String data, final int select, String last_id) throws UnsupportedEncodingException {
        this.searchData = data;
        this.searchSelect = select;
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        // The query is URL-encoded as UTF-8 before going into the URL, for example "a b" becomes
        // "a+b".
        String url = UrlUtils.getSearchUrl(URLEncoder.encode(data, "UTF-8"), select, last_id);

        Log.i("url",url);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                try {


                    Log.i("data",obj.toString());
                    String status = obj.getString("status");
                    int statusCode = obj.getInt("code");
                    // Only status "success" with code 0 is used. Any other reply or a parse error
                    // leaves the list and paging state unchanged.
                    if (status.equals("success") && statusCode == 0) {
                        JSONArray jsonArray = obj.getJSONObject("data").getJSONArray("list");

                        addJSONArray(jsonArray);
                        // A "last_left" of 0 ends paging: the footer goes and the cursor is
                        // cleared. Any other value keeps paging, with "last_id" as the cursor for
                        // the next page.
                        int pageLeft = obj.getJSONObject("data").getInt("last_left");

                        if (pageLeft == 0) {
                            mListview.removeFooterView(mFootview);
                            hasMore = false;
                            mLastId = null;
                        } else {
                            hasMore = true;
                            mLastId = obj.getJSONObject("data").getString("last_id");
                        }

                        // Runs after the new rows are in mJsonArray, so row clicks and adapter
                        // positions line up.
                        onRefreshComplete(jsonArray);

                    }
                } catch (JSONException e) {

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The next scroll to the end asks for the page again.
                isLoading = false;
                // Also shows the shared network-unavailable message.
                MsgUtils.networkUnavaiable();
            }
        });
        requestQueue.add(jsonObjectRequest);

    }
    /**
     * The first page of a search builds a new adapter for the searched type. Later pages are
     * appended to the existing one.
     */
    private void onRefreshComplete(JSONArray result){
        // The first reply of a search builds the adapter for the type it was requested with and
        // resets isFirst.
        if (isFirst) {
            isFirst = false;
            if (searchSelect == 0) {
                mAlbumAdapter = new SearchAblumListAdapter(this, result);
                mListview.setAdapter(mAlbumAdapter);
            } else {
                mAuthorAdapter = new SearchAuthorListAdapter(this, result);
                mListview.setAdapter(mAuthorAdapter);
            }
        } else {
            // Appends to the adapter that matches the current type; notifyDataSetChanged makes the
            // list show the new rows.
            if (searchSelect == 0) {
                mAlbumAdapter.addJSONArray(result);
                mAlbumAdapter.notifyDataSetChanged();
            } else {
                mAuthorAdapter.addJSONArray(result);
                mAuthorAdapter.notifyDataSetChanged();
            }

        }
        // Clearing the flag here lets the next scroll to the end request another page.
        isLoading = false;

    }
    /**
     * Copies each element of a page into mJsonArray in order; an exception stops the copy and is
     * only logged.
     */
    public void addJSONArray(JSONArray jsonArray){
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                mJsonArray.put(jsonArray.get(i));
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
    }


    private void loadHistory() {
        // Replaces the in-memory history with the saved copy. A parse error keeps whatever entries
        // were read before it.
        items = new ArrayList<>();
            String historyJson = UserUtils.getSearchHistory();

        try {
            JSONArray jsonArray = new JSONArray(historyJson);

            Log.i("jsonObject",""+jsonArray.toString());
            for (int i = 0;i < jsonArray.length();i++) {
                HashMap<String,String> entry = new HashMap<String, String>();
                entry.put("data",jsonArray.getJSONObject(i).getString("data"));
                entry.put("select",jsonArray.getJSONObject(i).getString("select"));
                items.add(entry);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The search text field is found by its platform resource name so history suggestions can
        // be attached to it.
        int autoCompleteTextViewID = getResources().getIdentifier("android:id/search_src_text", null, null);
        final AutoCompleteTextView searchAutoCompleteTextView = (AutoCompleteTextView) searchView.findViewById(autoCompleteTextViewID);
        searchAutoCompleteTextView.setThreshold(0);
        String[] from = {"data"};
        int[] to = {R.id.item};
        // Each suggestion row shows the entry's "data" text in R.id.item.
        HistroyListAdapter adapter = new HistroyListAdapter(this, items, R.layout.search_history_item, from, to);

        //设置适配器
        searchAutoCompleteTextView.setAdapter(adapter);

        //设置监听建议项点击事件
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                Log.i("click",""+position);
                try {
                    mJsonArray =  new JSONArray();
                    isFirst = true;

                    select = Integer.parseInt(items.get(position).get("select"));
                    spinner.setSelection(select);
                    searchAutoCompleteTextView.setText((items.get(position)).get("data"));
                    getSearchListByPage(items.get(position).get("data"), select, null);
                    // The entry is added at the front first, so its old copy has moved to
                    // position+1. For example, clicking index 2 of [A,B,C] gives [C,A,B,C], and
                    // removing index 3 leaves [C,A,B].
                    items.add(0, items.get(position));
                    items.remove(position+1);
                    UserUtils.saveSearchHistory(new JSONArray(items).toString());

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Returning true marks the click as handled, so the SearchView skips its default
                // suggestion behaviour.
                return true;
            }
        });

    }


}
