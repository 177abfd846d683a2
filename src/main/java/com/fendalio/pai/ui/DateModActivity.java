/*
 * Lets the user pick a new date for an order on a one-month calendar grid and save it with a PUT
 * request. The launching intent supplies the order id and may supply the current date, which fills
 * the label in advance. Tapping a day replaces mDate and the label. Saving sends mDate to the
 * order URL. On a parsed response, the booking list reloads and the activity finishes with result
 * code 501 and the server's date in the "data" extra.
 */
package com.fendalio.pai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fendalio.pai.FendaLioActivity;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.R;
import com.fendalio.pai.adapters.MonthAdapter;
import com.fendalio.pai.fragments.BookingFragmnet;
import com.fendalio.pai.utils.DateUtils;
import com.fendalio.pai.utils.MsgUtils;
import com.fendalio.pai.utils.UrlUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class DateModActivity extends FendaLioActivity {

    private TextView tvPrice;
    private TextView tvDate;
    private GridView gvDate;

    /**
     * The chosen date. It stays null until the intent supplies one or a day is tapped, and save
     * refuses to send while it is null.
     */
    private String mDate;
    /**
     * The order to update, taken from the "orderid" extra and passed to doDateMod as the URL id.
     */
    private String orderID;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_mod);

        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvDate = (TextView) findViewById(R.id.tv_date_picked);
        gvDate = (GridView) findViewById(R.id.gv_book_date);
        Intent intent = getIntent();
        String date = intent.getStringExtra("date");
        // orderID
        orderID= intent.getStringExtra("orderid");
        if(date != null){
            tvDate.setText(date);
            mDate = date;

        }


        // The grid shows the current month and year. The display metrics go to the adapter and
        // also set the grid height.
        Calendar calendar = Calendar.getInstance();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        MonthAdapter adapter = new MonthAdapter(getApplicationContext(), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.YEAR), metrics) {
            @Override
            protected void onDayClick(DayModel dayModel, int position, View item) {

                // Builds the date as year-month-day joined by hyphens. One is added to the month
                // because the adapter was built from the zero-based Calendar.MONTH, and both month
                // and day pass through DateUtils.get2NumDay.
                mDate = dayModel.year+ "-" + DateUtils.get2NumDay(dayModel.month + 1) +"-"+ DateUtils.get2NumDay(dayModel.day);
                tvDate.setText(mDate);
            }
        };
        gvDate.setAdapter(adapter);
        // The height is the screen width divided by 7, then times 4, using integer division. A
        // 1080-pixel width gives 154, then 616 pixels.
        RelativeLayout.LayoutParams layout =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, metrics.widthPixels / 7 * 4);
        layout.addRule(RelativeLayout.BELOW, R.id.item_calendar_header);
        gvDate.setLayoutParams(layout);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_date_mod, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Saving with no date shows a prompt and sends nothing; otherwise it updates orderID.
        // Neither branch returns, so the item still reaches the superclass afterwards.
        if(id == R.id.action_save){
            if (mDate == null) {
                MsgUtils.selectDate();
            } else {
                doDateMod(orderID);
            }
        }
        if(id == android.R.id.home){
            finish();

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends {"date": mDate} as the body of a PUT to the order URL for id. The request goes out
     * with whatever mDate holds, so the caller checks it first, as onOptionsItemSelected does.
     */
    public void doDateMod(final String id) {
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("date",mDate);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = UrlUtils.getOrderInfoUrl(id);
        Log.i("url",url);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.PUT, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.i("Response－sign up:%n %s", response.toString());
                        // The reload runs before the response is parsed, so the booking list, where
                        // one was built, refreshes even if parsing fails.
                        if (BookingFragmnet.fragmnet != null) BookingFragmnet.fragmnet.reload();
                        try {
                            JSONObject obj = response.getJSONObject("data");

                            // The result carries the date the server returned, not mDate. A
                            // missing "data" or "date" leaves the activity open with no result
                            // set.
                            String data = obj.getString("date");
                            Intent intent = new Intent();
                            intent.putExtra("data", data);

                            // The launching screen receives code 501 with the new date under
                            // "data".
                            setResult(501,intent);

                            finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A failure only shows the network message. The screen stays open and mDate is
                // kept.
                MsgUtils.networkUnavaiable();
            }
        });

        requestQueue.add(req);
    }
}
