/*
 * Binds a JSON array of albums to list rows, each showing a cover, author avatar and info, price,
 * tags and a like count. Every field is read straight from the array at bind time, and the whole
 * array is saved through CacheUtils whenever it is set or extended. Rows reuse their views through
 * a ViewHolder. Each bind fires a GET for the album's like state, and the answer is applied only
 * if the holder still shows that album. Tapping the like area updates the icon and count at once,
 * then sends a PUT or DELETE to the same support URL; tapping the author area opens
 * AuthorActivity.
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
import com.fendalio.pai.utils.CacheUtils;
import com.fendalio.pai.utils.StringUtils;
import com.fendalio.pai.utils.UrlUtils;
import com.fendalio.pai.utils.UserUtils;
import com.fendalio.pai.utils.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SquareListAdapter extends BaseAdapter {
    /**
     * Backing array, held by reference and not copied, so addJSONArray appends into the same
     * object the caller passed in.
     */
    private JSONArray mJsonArray;
    private Context mContext;
    private int mLastItem = -1;

    /**
     * Saves the full starting array to the square cache as soon as the adapter is built.
     */
    public SquareListAdapter(Context context, JSONArray jsonArray) {
        mContext = context;
        mJsonArray = jsonArray;
        CacheUtils.saveSquareCache(mJsonArray.toString());
    }
    @Override
    public int getCount() {
        // One row per album object in the array.
        return mJsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the album object; album data is read from mJsonArray
        // instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views, the album the row currently shows, and whether the next tap on
     * the like area will like (true) or unlike (false) that album.
     */
    public static class ViewHolder {
        public NetworkCircleImageview ivAvatar;
        public NetworkImageView ivCover;
        public TextView tvCameristBaseInfo;
        public TextView tvLikeNum;
        public TextView tvTitle;
        public TextView tvPrice;
        public LinearLayout llyLikeLayout;
        public ImageView ivLikeIcon;
        public LinearLayout llyTagLayout;
        public RelativeLayout rlyUser;
        /**
         * Each like-state response is compared against this value, so an answer for an album that
         * this recycled row no longer shows is dropped.
         */
        public String albumId;
        public boolean isSupport = false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(mLastItem < position) {
            mLastItem = position;
        }
        final ViewHolder holder;
        if (convertView == null) {
            // Requires mContext to be an Activity; any other Context fails this cast.
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
            convertView = inflater.inflate(R.layout.item_square_list, parent, false);

            holder = new ViewHolder();
            holder.ivCover = (NetworkImageView) convertView.findViewById(R.id.iv_cover);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.iv_price);
            holder.tvLikeNum = (TextView) convertView.findViewById(R.id.iv_like_num);
            holder.ivLikeIcon = (ImageView) convertView.findViewById(R.id.like_icon);
            holder.ivAvatar = (NetworkCircleImageview) convertView.findViewById(R.id.iv_head);
            holder.tvCameristBaseInfo = (TextView) convertView.findViewById(R.id.iv_userinfo);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.iv_title);
            holder.llyTagLayout = (LinearLayout) convertView.findViewById(R.id.tag_layout);
            holder.llyLikeLayout = (LinearLayout) convertView.findViewById(R.id.like_layout);
            holder.rlyUser = (RelativeLayout)convertView.findViewById(R.id.iv_userlayout);

            // The cover spans the application width at a 3:2 ratio, for example width 1080 gives
            // height 720. It is set only when the view is inflated, because recycled views keep
            // it.
            int width = FendaLioApplication.getWidth();
            int height = width * 2 / 3;
            holder.ivCover.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A missing key or a wrongly typed value throws here or below and ends binding at that
        // point, so the row is returned with only the fields set so far.
        try {
            final String albumId = mJsonArray.getJSONObject(position).getString("album_id");

            String coverUrl = mJsonArray.getJSONObject(position).getString("cover_url");
            String avatarUrl = mJsonArray.getJSONObject(position).getJSONObject("author").getString("avatar_url");
            String userAlias = mJsonArray.getJSONObject(position).getJSONObject("author").getString("user_alias");
            String residence = mJsonArray.getJSONObject(position).getJSONObject("author").getString("residence");
            int supportNum = mJsonArray.getJSONObject(position).getInt("supported_count");
            JSONArray tab = mJsonArray.getJSONObject(position).getJSONArray("tags");

            // An empty avatar URL falls back to the bundled default image instead of a network
            // load.
            if (avatarUrl.length() > 0) {
                holder.ivAvatar.setImageUrl(avatarUrl, MySingleton.getInstance(mContext).getImageLoader());
            } else {
                holder.ivAvatar.setImageResource(R.mipmap.photographer_default);
            }

            holder.ivCover.setImageUrl(coverUrl, MySingleton.getInstance(mContext).getImageLoader());

            holder.ivCover.setDefaultImageResId(R.mipmap.loading);
            holder.tvTitle.setText(mJsonArray.getJSONObject(position).getString("caption"));

            // The raw price string is formatted by StringUtils.moneyToString before display.
            holder.tvPrice.setText(StringUtils.moneyToString(mJsonArray.getJSONObject(position).getString("price")));
            holder.tvLikeNum.setText(supportNum + "");
            // org.json returns the text "null" for a JSON null, so a missing residence shows only
            // the alias; otherwise the alias and the residence are joined by four spaces.
            if (!"null".equals(residence)) {
                holder.tvCameristBaseInfo.setText(userAlias + "    " + residence);
            } else {
                holder.tvCameristBaseInfo.setText(userAlias);
            }

            //添加tag标签
            holder.llyTagLayout.removeAllViews();
            // Tags are cleared first because a recycled row still holds the previous album's tags.
            // Each tag is then added as a grey "#tag" TextView with a 25 px right margin.
            for (int i = 0; i < tab.length(); i++) {
                TextView tag = new TextView(mContext);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0,0,25,0);
                tag.setTextColor(Color.rgb(192,192,192));
                tag.setLayoutParams(layoutParams);
                tag.setText("#"+tab.get(i));
                holder.llyTagLayout.addView(tag);
            }

            // Like state is fetched again on every bind. The icon and isSupport change only when
            // the response arrives, and only if the holder still shows this album.
            holder.albumId = albumId;
            getIsSupport(albumId, holder);

            // The listener is replaced on every bind, so it captures this row's albumId and
            // holder.
            holder.llyLikeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A logged-out user is sent through the login check and the row does not
                    // change.
                    if(UserUtils.isLogin())
                    {
                        // When isSupport is true the album is not yet liked. The icon and count
                        // change before the request is sent, so a shown count of 12 becomes 13,
                        // and the flag flips so the next tap unlikes.
                        if (holder.isSupport) {
                            holder.ivLikeIcon.setImageResource(R.drawable.liked);
                            // The count is read back from the TextView, so it must hold a plain
                            // integer or parseInt throws.
                            int i = Integer.parseInt(holder.tvLikeNum.getText().toString());
                            holder.tvLikeNum.setText((i + 1) + "");
                            doSupport(albumId);


                            holder.isSupport = false;
                        } else {
                            // Unliking mirrors the branch above: plain icon, count minus one, a
                            // DELETE request, and isSupport set so the next tap likes again.
                            holder.ivLikeIcon.setImageResource(R.drawable.like);
                            int i = Integer.parseInt(holder.tvLikeNum.getText().toString());
                            holder.tvLikeNum.setText((i - 1) + "");
                            unDoSupport(albumId);
                            holder.isSupport = true;
                        }
                    }else{
                        UserUtils.CheckLoginStates((Activity)mContext);
                    }
                }
            });

            // The author id and alias are captured as finals for the listener, which passes them
            // as extras to AuthorActivity.
            final String user_id = mJsonArray.getJSONObject(position).getJSONObject("author").getString("user_id");
            final String user_alias = mJsonArray.getJSONObject(position).getJSONObject("author").getString("user_alias");

            holder.rlyUser.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(v.getContext(), AuthorActivity.class);
                    intent.putExtra("user_id", user_id);
                    intent.putExtra("user_alias", user_alias);
                    // Starts the activity from the tapped view's context, which must be an
                    // Activity for this cast.
                    ViewUtils.startActivity((Activity)v.getContext(),intent);
                }
            });
        } catch (Exception ex) {
        }
        return convertView;
    }

    /**
     * Appends each new album to the backing array and saves the grown array to the cache; this
     * method does not itself notify the list of the change.
     */
    public void addJSONArray(JSONArray newArray) {
        mLastItem = mJsonArray.length();
        try {
            for (int i = 0; i < newArray.length(); i++) {
                mJsonArray.put(newArray.get(i));
            }
            // The cache is written only after every item has been appended, so an exception while
            // copying skips the save.
            CacheUtils.saveSquareCache(mJsonArray.toString());
        } catch (Exception ex) {
        }
    }

    /**
     * Only a response with status "success" and code 0, for the album the holder still shows, is
     * applied. supported_status 1 shows the liked icon and clears isSupport; any other value sets
     * isSupport and shows the plain icon. Errors are ignored.
     */
    private void getIsSupport(String albumId, final ViewHolder viewHolder){
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        // The same support URL serves the GET here, the PUT in doSupport and the DELETE in
        // unDoSupport.
        String url = UrlUtils.getSupportUrl(albumId);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    url,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject obj) {
                            try {
                                String status = obj.getString("status");
                                int statusCode = obj.getInt("code");
                                if (status.equals("success") && statusCode == 0 && albumId.equals(viewHolder.albumId)) {
                                    if (obj.getJSONObject("data").getInt("supported_status")==1) {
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
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            );
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Sends a PUT to the album's support URL to record a like; the row was already updated by the
     * click handler before this call.
     */
    private void doSupport(String albumId) {
            RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
            String url = UrlUtils.getSupportUrl(albumId);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.PUT,
                    url,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject obj) {
                            try {
                                String status = obj.getString("status");
                                int statusCode = obj.getInt("code");
                                if(status.equals("success")) {

                                }
                            } catch (JSONException e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            );
            requestQueue.add(jsonObjectRequest);
        }

    /**
     * Sends a DELETE to the album's support URL to remove a like; as with doSupport, the row is
     * updated before the call.
     */
    private void unDoSupport(String albumId){
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        String url = UrlUtils.getSupportUrl(albumId);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.DELETE,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        try {
                            String status = obj.getString("status");
                            int statusCode = obj.getInt("code");
                            if (status.equals("success")) {
                            }
                        } catch (JSONException e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
        requestQueue.add(jsonObjectRequest);
    }
    }
