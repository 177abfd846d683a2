/*
 * Booking screen for one album: it shows the photographer's avatar, name and price from the
 * fragment arguments, plus a one-month calendar grid. Tapping a day stores it as a year-month-day
 * string. Tapping the confirm area sends an order request for the album and that date. On success
 * the hosting activity is finished with RESULT_OK and a "result" extra of "success". On failure a
 * message is shown and the user stays on the screen.
 */
package com.fendalio.pai.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.MySingleton;
import com.fendalio.pai.R;
import com.fendalio.pai.adapters.MonthAdapter;
import com.fendalio.pai.components.NetworkCircleImageview;
import com.fendalio.pai.utils.DateUtils;
import com.fendalio.pai.utils.MsgUtils;
import com.fendalio.pai.utils.UrlUtils;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BookDatePickerFragment extends Fragment {

    private GridView gvDate;
    private TextView tvAlias;
    private TextView tvPrice;
    private TextView tvDate;
    private NetworkCircleImageview ivAvatar;

    private LinearLayout llBook;

    /**
     * Null until a day is tapped; while it is null, the confirm area only prompts the user to pick
     * a date.
     */
    private String mDate;
    private String mAlbumId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book, container, false);
        /* Fragment参数设置(加载数据) start */
        Bundle bundle = this.getArguments();
        // getArguments returns null when no arguments were set, so the fragment must be created
        // with a Bundle carrying these keys.
        String avatarUrl = bundle.getString("avatarurl");
        String photographerId = bundle.getString("userid");
        String name = bundle.getString("name");
        String price = bundle.getString("price");
        mAlbumId = bundle.getString("albumId");
        /* Fragment参数设置(加载数据) end */
        ivAvatar = (NetworkCircleImageview) view.findViewById(R.id.iv_avatar);
        tvAlias = (TextView) view.findViewById(R.id.tv_author_alias);
        tvPrice = (TextView) view.findViewById(R.id.tv_price);
        tvDate = (TextView) view.findViewById(R.id.tv_date_picked);
        gvDate = (GridView) view.findViewById(R.id.gv_book_date);
        llBook = (LinearLayout) view.findViewById(R.id.ll_book_confirm);

        /* 自定义DatePicker */
        Calendar mCalendar = Calendar.getInstance();
        // MonthAdapter设置参数
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The adapter gets the current month as Calendar.MONTH, which is 0-based, plus the current
        // year and the screen metrics.
        MonthAdapter mAdapter = new MonthAdapter(getActivity()
                .getApplicationContext(), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.YEAR), dm) {
            @Override
            protected void onDayClick(DayModel day, int position,
                                      View calendarView) {
                // One is added to day.month, which matches the 0-based month passed to the
                // adapter; a month value of 2 is written as 3.
                mDate = day.year
                        + "-"
                        + DateUtils.get2NumDay(day.month + 1)
                        + "-"
                        + DateUtils.get2NumDay(day.day);
                tvDate.setText(mDate);
            }
        };
        gvDate.setAdapter(mAdapter);
        // The grid is four rows high, each row a seventh of the screen width; integer division
        // comes first, so 1080 px gives 1080 / 7 = 154, times 4 = 616 px.
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, dm.widthPixels / 7
                * 4);
        layout.addRule(RelativeLayout.BELOW, R.id.item_calendar_header);
        gvDate.setLayoutParams(layout);
        llBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDate == null) {
                    MsgUtils.selectDate();
                } else {
                    // The dialog is passed to the request so that every response and error path
                    // can cancel it.
                    ProgressDialog dialog = ProgressDialog.show(getActivity(), "请稍后"," 确认中...", false);
                    requestOrder(mAlbumId, mDate, dialog);
                }
            }
        });

        ivAvatar.setImageUrl(avatarUrl, MySingleton.getInstance(getActivity()
                .getApplicationContext()).getImageLoader());
        tvAlias.setText(name);
        tvPrice.setText(price);

        return view;
    }

    /**
     * Volley sends this request as a POST because the body is non-null, with album_id and date as
     * JSON fields.
     */
    private void requestOrder(String album_id, String date, final ProgressDialog dialog) {
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        String url = UrlUtils.getOrderNewUrl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("album_id", album_id);
        params.put("date", date);

        System.out.println(url);
        JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(
                params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("Response:%n %s", response.toString());

                try {
                    String status = response.getString("status");

                    if (status.equals("success")) {
                        // 请求成功
                        JSONObject jsonObject = response.getJSONObject("data");
                        System.out.println(jsonObject.getString("order_id"));
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result","success");
                        // The result is set before finish so that the calling activity's
                        // onActivityResult receives RESULT_OK and the "success" extra.
                        getActivity().setResult(Activity.RESULT_OK,returnIntent);
                        dialog.cancel();
                        getActivity().finish();

                    } else {
                        dialog.cancel();
                        // When the status is not "success", the server's msg field is shown as a
                        // toast.
                        Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    dialog.cancel();
                    e.printStackTrace();
                    MsgUtils.tryAgainLater();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.cancel();
                MsgUtils.networkUnavaiable();
            }
        });
        requestQueue.add(req);
    }
}
