/*
 * Binds a JSONArray of album objects to list rows, one row per array element. Each row shows a
 * cover sized from the screen width, a title, a formatted price, a like count, tag labels and a
 * like toggle. getView reads each row's fields, records the album id on the reused ViewHolder and
 * starts getIsSupport, whose reply can later overwrite the like icon and flag. Tapping the like
 * area first changes the icon and count on screen. It then sends a PUT through doSupport, or a
 * DELETE through unDoSupport, to the same support URL. Logged-out users are sent to the login
 * check instead. All requests share the application's Volley queue.
 */
package com.fendalio.pai.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.MySingleton;
import com.fendalio.pai.R;
import com.fendalio.pai.components.NetworkCircleImageview;
import com.fendalio.pai.ui.AuthorActivity;
import com.fendalio.pai.utils.DensityUtils;
import com.fendalio.pai.utils.StringUtils;
import com.fendalio.pai.utils.UrlUtils;
import com.fendalio.pai.utils.UserUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorAlbumAdapter extends BaseAdapter {

    /**
     * Holds the largest position passed to getView. It starts at -1 so that binding position 0
     * raises it.
     */
    private int mLastItem = -1;
    private Context mContext;
    private JSONArray mJsonArray;
    private Boolean isLiked = false;

    /**
     * The array is kept by reference. getCount and every bind read it directly, so each element
     * must be a JSON object describing one album.
     */
    public AuthorAlbumAdapter(Context context, JSONArray jsonArray) {
        this.mContext = context;
        this.mJsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        return mJsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the JSON element, so callers that need the album
        // data must index mJsonArray.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only ever raises mLastItem: binding position 5 and then position 3 leaves it at 5.
        if (mLastItem < position) {
            mLastItem = position;
        }

        final ViewHolder holder;
        // A fresh row is inflated and its views are looked up once. Recycled rows reuse the
        // ViewHolder stored in the view's tag.
        if (convertView == null) {
            // mContext must be an Activity, or this cast throws.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(R.layout.item_author_album_list, parent, false);
            holder = new ViewHolder();
            holder.ivCover = (NetworkImageView) convertView.findViewById(R.id.iv_cover);
            holder.ivCover.setDefaultImageResId(R.mipmap.loading);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.iv_price);
            holder.tvLikeNum = (TextView) convertView.findViewById(R.id.iv_like_num);
            holder.ivLikeIcon = (ImageView) convertView.findViewById(R.id.like_icon);
            holder.tvCameristBaseInfo = (TextView) convertView.findViewById(R.id.iv_userinfo);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.iv_title);
            holder.llyTagLayout = (LinearLayout) convertView.findViewById(R.id.tag_layout);
            holder.llyLikeLayout = (LinearLayout) convertView.findViewById(R.id.like_layout);
            // The width is getWidth() minus dip2px(30), and the height is two thirds of it using
            // integer division. A width of 990 gives a height of 660.
            int width = FendaLioApplication.getWidth() - DensityUtils.dip2px(30);

            int height = width * 2 / 3;
            holder.ivCover.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A missing key or a wrong type jumps to the empty catch. Views not yet set then keep what
        // the recycled row showed before.
        try {
            final String AlbumId = mJsonArray.getJSONObject(position).getString("album_id");
            String coverUrl = mJsonArray.getJSONObject(position).getString("cover_url");
            final JSONArray tab = mJsonArray.getJSONObject(position).getJSONArray("tags");
            holder.ivCover.setImageUrl(coverUrl, MySingleton.getInstance(mContext).getImageLoader());
            holder.tvTitle.setText(mJsonArray.getJSONObject(position).getString("caption"));
            holder.tvPrice.setText(StringUtils.moneyToString(mJsonArray.getJSONObject(position).getString("price")));
            holder.tvLikeNum.setText(mJsonArray.getJSONObject(position).getString("supported_count"));
            // Tag views are rebuilt on every bind. Without clearing them first, a recycled row
            // would add tags from earlier albums.
            holder.llyTagLayout.removeAllViews();
            for (int tab_num = 0; tab_num < tab.length(); tab_num++) {
                TextView textView = new TextView(mContext);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 25, 0);
                textView.setTextColor(Color.rgb(192, 192, 192));
                textView.setLayoutParams(lp);
                // Each tag is a new light-grey TextView with a leading '#' and a 25px right
                // margin.
                textView.setText("#" + tab.get(tab_num));
                holder.llyTagLayout.addView(textView);
            }
            // The status request is asynchronous. Its reply arrives after this method returns and
            // may replace the icon chosen just below, if the holder still shows this album.
            holder.albumId = AlbumId;
            getIsSupport(AlbumId, holder);

            // A nonzero supported_status shows the liked icon at bind time; isSupport follows it.
            if (mJsonArray.getJSONObject(position).getInt("supported_status") != 0) {
                holder.isSupport = false;
                holder.ivLikeIcon.setImageResource(R.drawable.liked);
            } else {
                holder.isSupport = true;
                holder.ivLikeIcon.setImageResource(R.drawable.like);
            }

            // A new listener replaces the old one on each bind, so it captures this bind's AlbumId
            // and holder.
            holder.llyLikeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (UserUtils.isLogin()) {
                        // When isSupport is true, the album is not liked yet and the tap adds a
                        // like. The count is parsed back from the TextView, so its text must be an
                        // integer or parseInt throws.
                        if (holder.isSupport) {
                            holder.ivLikeIcon.setImageResource(R.drawable.liked);
                            int n = Integer.parseInt(holder.tvLikeNum.getText().toString());
                            holder.tvLikeNum.setText("" + (n + 1));
                            // The icon and count change before the PUT is sent. doSupport does
                            // nothing with the reply, so the on-screen change stays whatever the
                            // server answers.
                            doSupport(AlbumId);
                            holder.isSupport = false;
                        } else {
                            holder.ivLikeIcon.setImageResource(R.drawable.like);
                            int n = Integer.parseInt(holder.tvLikeNum.getText().toString());
                            holder.tvLikeNum.setText("" + (n - 1));
                            unDoSupport(AlbumId);
                            holder.isSupport = true;
                        }
                    } else {
                        // A logged-out tap leaves the icon and count unchanged and hands the row's
                        // Activity to the login check.
                        UserUtils.CheckLoginStates((Activity) mContext);
                    }
                }
            });

        // The author's user_id and user_alias are read here and carried to AuthorActivity as
        // Intent extras.
        final    String user_id = mJsonArray.getJSONObject(position).getJSONObject("author").getString("user_id");
        final  String user_alias = mJsonArray.getJSONObject(position).getJSONObject("author").getString("user_alias");
            holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent();
                    i.setClass(view.getContext(), AuthorActivity.class);
                    i.putExtra("user_id", user_id);
                    i.putExtra("user_alias", user_alias);
                    view.getContext().startActivity(i);
                }
            });
        } catch (Exception e) {
        }


        return convertView;
    }

    /**
     * Per-row cache kept in the row view's tag. albumId and isSupport hold per-bind state, which
     * getIsSupport's reply checks and updates.
     */
    public static class ViewHolder {
        public NetworkCircleImageview ivAvatar;
        public TextView tvCameristBaseInfo;
        public NetworkImageView ivCover;
        public TextView tvTitle;
        public TextView tvPrice;
        public TextView tvLikeNum;
        public LinearLayout llyLikeLayout;
        public LinearLayout llyTagLayout;
        public ImageView ivLikeIcon;
        public String albumId;
        public boolean isSupport = false;
    }

    /**
     * GETs the album's support status. Only status "success" with code 0, for the album the row
     * still shows, changes the row. supported_status 1 shows the liked icon and clears isSupport;
     * any other value sets isSupport so the next tap adds a like. Network errors and malformed JSON
     * leave the row as bound.
     */
    private void getIsSupport(String Album_id, final ViewHolder viewHolder) {
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        String url = UrlUtils.getSupportUrl(Album_id);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {

                    public void onResponse(JSONObject obj) {
                        try {
                            String status = obj.getString("status");
                            int statusCode = obj.getInt("code");
                            if (status.equals("success") && statusCode == 0 && Album_id.equals(viewHolder.albumId)) {
                                if (obj.getJSONObject("data").getInt("supported_status") == 1) {
                                    viewHolder.isSupport = false;
                                    viewHolder.ivLikeIcon.setImageResource(R.drawable.liked);
                                } else {
                                    viewHolder.isSupport = true;
                                    viewHolder.ivLikeIcon.setImageResource(R.drawable.like);

                                }

                            }
                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Volley runs the request asynchronously and delivers the listeners on the main thread,
        // which lets them change views.
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Sends a PUT with no body to the album's support URL. The reply's status and code are read
     * but trigger nothing, and errors are ignored.
     */
    private void doSupport(String Album_id) {
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        String url = UrlUtils.getSupportUrl(Album_id);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.PUT,
                url,
                null,
                new Response.Listener<JSONObject>() {

                    public void onResponse(JSONObject obj) {
                        try {
                            String status = obj.getString("status");
                            int statusCode = obj.getInt("code");
                            if (status.equals("success")) {
                            }
                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Counterpart of doSupport. It sends a DELETE to the same URL when a liked album is tapped
     * again, and likewise ignores the reply and errors.
     */
    private void unDoSupport(String Album_id) {
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        String url = UrlUtils.getSupportUrl(Album_id);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.DELETE,
                url,
                null,
                new Response.Listener<JSONObject>() {

                    public void onResponse(JSONObject obj) {
                        try {

                            String status = obj.getString("status");
                            int statusCode = obj.getInt("code");
                            if (status.equals("success")) {
                            }
                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        requestQueue.add(jsonObjectRequest);
    }
}
