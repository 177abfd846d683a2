/*
 * List adapter for album search results, where each element of the backing JSONArray has a "model"
 * object holding the album and its "author". getView binds recycled item_square_list rows through
 * a tagged ViewHolder. It records the album id on the holder before asking the server for the like
 * state, so that a late answer for a row reused by another album is dropped. Tapping the like area
 * changes the icon, count and isSupport at once, then sends a PUT or DELETE to the same support
 * URL. Any network failure is ignored. addJSONArray appends further pages into the same array that
 * getCount reads.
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
import com.fendalio.pai.utils.StringUtils;
import com.fendalio.pai.utils.UrlUtils;
import com.fendalio.pai.utils.UserUtils;
import com.fendalio.pai.utils.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAblumListAdapter extends BaseAdapter {

    private Context mContext;
    private JSONArray mJsonArray;
    /**
     * Holds the highest position bound so far; addJSONArray resets it to the length the array had
     * before appending.
     */
    private int mLastItem=-1;
    private Boolean isLiked=false;

    /**
     * The array is kept by reference; addJSONArray writes into it, so the caller's array grows
     * too.
     */
    public SearchAblumListAdapter(Context context, JSONArray jsonArray) {
        this.mContext = context;
        this.mJsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        // The count follows the live array length, so appended items show up once the list
        // refreshes.
        return mJsonArray.length();
    }


    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        /**
         * position 当前 list 索引
         * mLastItem 当前list 最后一条索引
         * */
        if(mLastItem<position) mLastItem=position;
        final ViewHolder viewHolder;
        String url = null,author_url=null;

        // A view is inflated and its holder built only when no recycled view is given; otherwise
        // the holder comes back from the view's tag.
        if (convertView == null) {

            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(R.layout.item_square_list, parent, false);

            viewHolder=new ViewHolder();

            viewHolder.ivCover=(NetworkImageView) convertView.findViewById(R.id.iv_cover);
            viewHolder.tvPrice=(TextView)convertView.findViewById(R.id.iv_price);
            viewHolder.tvLikeNum=(TextView)convertView.findViewById(R.id.iv_like_num);
            viewHolder.ivLikeIcon=(ImageView)convertView.findViewById(R.id.like_icon);
            viewHolder.ivAvatar=(NetworkCircleImageview)convertView.findViewById(R.id.iv_head);
            viewHolder.tvCameristBaseInfo=(TextView)convertView.findViewById(R.id.iv_userinfo);
            viewHolder.tvTitle=(TextView)convertView.findViewById(R.id.iv_title);
            viewHolder.llyTagLayout=(LinearLayout)convertView.findViewById(R.id.tag_layout);
            viewHolder.llyLikeLayout=(LinearLayout)convertView.findViewById(R.id.like_layout);
            viewHolder.rlyUser=(RelativeLayout)convertView.findViewById(R.id.iv_userlayout);

            int iScreenWidth=FendaLioApplication.getWidth();
            // The cover spans the screen width at a 3:2 ratio, e.g. 1080 wide gives 720 high. It
            // is sized only at inflation because recycled views keep their params.
            int coverHeight=iScreenWidth*2/3;

            RelativeLayout.LayoutParams coverParams=new RelativeLayout.LayoutParams(iScreenWidth,coverHeight);
            viewHolder.ivCover.setLayoutParams(coverParams);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Any missing key or wrong type throws, and the empty catch skips the rest of this
        // binding. A recycled row then keeps the earlier values for every field after the failing
        // one.
        try {
            final String AlbumId= mJsonArray.getJSONObject(position).getJSONObject("model").getString("album_id");
             url= mJsonArray.getJSONObject(position).getJSONObject("model").getString("cover_url");
             author_url= mJsonArray.getJSONObject(position).getJSONObject("model").getJSONObject("author").getString("avatar_url");
            final String userAlias=mJsonArray.getJSONObject(position).getJSONObject("model").getJSONObject("author").getString("user_alias");
            final String residence=mJsonArray.getJSONObject(position).getJSONObject("model").getJSONObject("author").getString("residence");
            int SupportNum= mJsonArray.getJSONObject(position).getJSONObject("model").getInt("supported_count");
            JSONArray tab= mJsonArray.getJSONObject(position).getJSONObject("model").getJSONArray("tags");

            viewHolder.ivAvatar.setImageUrl(author_url, MySingleton.getInstance(mContext).getImageLoader());
            viewHolder.ivCover.setImageUrl(url, MySingleton.getInstance(mContext).getImageLoader());
            // The loading image shows until the network image arrives.
            viewHolder.ivCover.setDefaultImageResId(R.mipmap.loading);
            viewHolder.tvTitle.setText(mJsonArray.getJSONObject(position).getJSONObject("model").getString("caption"));
            viewHolder.tvPrice.setText(StringUtils.moneyToString(mJsonArray.getJSONObject(position).getJSONObject("model").getString("price")));
            // The count is written as plain digits because the click handler parses this text back
            // to an int.
            viewHolder.tvLikeNum.setText(SupportNum+"");
            viewHolder.tvCameristBaseInfo.setText(userAlias+"    "+residence);
            // Tag views from the row's previous item are removed first; otherwise reused rows
            // would pile up tags.
            viewHolder.llyTagLayout.removeAllViews();

            // Each tag becomes a grey TextView with a "#" prefix and a 25px right margin, e.g.
            // ["sea","sky"] gives "#sea" and "#sky" side by side.
            for (int tab_num = 0; tab_num < tab.length(); tab_num++) {

                TextView mTextView=new TextView(mContext);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0,0,25,0);
                mTextView.setTextColor(Color.rgb(192,192,192));
                mTextView.setLayoutParams(lp);
                mTextView.setText("#"+tab.get(tab_num));
                viewHolder.llyTagLayout.addView(mTextView);
            }

            // The result arrives asynchronously and sets isSupport and the like icon on this
            // holder, unless the holder shows another album by then.
            viewHolder.albumId = AlbumId;
            getIsSupport(AlbumId,viewHolder);

            // A new listener replaces the old one on every bind, so it captures this position's
            // AlbumId and holder.
            viewHolder.llyLikeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserUtils.isLogin()) {
                        // Here isSupport true means the album is not yet liked, so this tap likes
                        // it: the icon becomes liked, the count goes up (e.g. "5" to "6"), a PUT
                        // is sent, and the flag flips to false.
                        if (viewHolder.isSupport) {
                            viewHolder.ivLikeIcon.setImageResource(R.drawable.liked);
                            int n = Integer.parseInt(viewHolder.tvLikeNum.getText().toString());
                            viewHolder.tvLikeNum.setText(n + 1 + "");

                            doSupport(AlbumId);
                            viewHolder.isSupport = false;
                        } else {
                            viewHolder.ivLikeIcon.setImageResource(R.drawable.like);
                            int n = Integer.parseInt(viewHolder.tvLikeNum.getText().toString());
                            viewHolder.tvLikeNum.setText(n - 1 + "");
                            unDoSupport(AlbumId);
                            viewHolder.isSupport = true;
                        }
                    } else {
                        // When no user is logged in, nothing in the row changes; only the login
                        // check runs.
                        UserUtils.CheckLoginStates((Activity) mContext);
                    }
                }
            });

           final String user_id= mJsonArray.getJSONObject(position).getJSONObject("model").getJSONObject("author").getString("user_id");
           final String user_alias= mJsonArray.getJSONObject(position).getJSONObject("model").getJSONObject("author").getString("user_alias");

            // Tapping the author area opens AuthorActivity with the author's user_id and
            // user_alias as extras.
            viewHolder.rlyUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    intent.setClass(v.getContext(), AuthorActivity.class);
                    intent.putExtra("user_id",user_id);
                    intent.putExtra("user_alias",user_alias);
                    ViewUtils.startActivity((Activity)v.getContext(),intent);
                }
            });
        }catch (Exception e){

        }

        return convertView;
    }

    /**
     * Caches the row's child views plus the album id and like flag for the bound item. isSupport
     * starts false and stays as the last album's value on reuse until getIsSupport answers. A tap
     * before that answer uses whatever value the flag holds.
     */
    public static class ViewHolder{
        public NetworkImageView ivCover;
        public TextView tvPrice,tvLikeNum,tvCameristBaseInfo,tvTitle;
        public NetworkCircleImageview ivAvatar;
        public LinearLayout llyTagLayout,llyLikeLayout;
        public ImageView ivLikeIcon;
        public RelativeLayout rlyUser;
        public String albumId;
        public boolean isSupport=false;
    }


    //append items of the given array
    public void addJSONArray(JSONArray mJSONArray){
        // The old length becomes mLastItem, and each new element is appended in order. If an
        // element throws, appending stops, and the elements already added stay.
        mLastItem=mJsonArray.length();
        try {
            for (int i = 0; i<mJSONArray.length(); i++) {
                mJsonArray.put(mJSONArray.get(i));
            }
        }catch (Exception e){

        }
    }

    /**
     * 查询是否已赞
     */
    private void getIsSupport(String Album_id, final ViewHolder viewHolder) {
        // Only a "success" status with code 0 for the album the holder still shows changes anything.
        // supported_status 1 sets the liked icon and clears isSupport. Any other value sets
        // isSupport and the plain icon. Errors are ignored.
        RequestQueue queue = FendaLioApplication.getRequestQueue();
        // The same support URL serves every like request; only the HTTP method (GET, PUT, DELETE)
        // picks the action.
        String url= UrlUtils.getSupportUrl(Album_id);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject obj) {
                        try {
                            String status = obj.getString("status");
                            int statusCode = obj.getInt("code");

                            if (status.equals("success") && statusCode == 0 && Album_id.equals(viewHolder.albumId)) {
                                JSONObject data = obj.getJSONObject("data");
                                if (data.getInt("supported_status") == 1) {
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

        // The request runs asynchronously, and Volley delivers the listener's result on the main
        // thread after getView has returned.
        queue.add(jsonObjectRequest);
    }

    /**
     * 赞
     */
    private void doSupport(String Album_id){
        // Sends a PUT to record a like. The response is parsed but leads to no action, and errors
        // are ignored, so the row keeps the state already set by the click.
        RequestQueue queue = FendaLioApplication.getRequestQueue();
        String url= UrlUtils.getSupportUrl(Album_id);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, url,null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject obj) {
                        try {
                            String status = obj.getString("status");
                            int statusCode = obj.getInt("code");

                            if (status.equals("success") && statusCode == 0) {

                            }
                        } catch (JSONException e) {

                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        queue.add(jsonObjectRequest);
    }

    /**
     * 取消赞
     */
    private void unDoSupport(String Album_id) {
        // Sends a DELETE to remove a like. As with doSupport, neither success nor failure changes
        // the row.
        RequestQueue queue = FendaLioApplication.getRequestQueue();
        String url= UrlUtils.getSupportUrl(Album_id);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.DELETE, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject obj) {
                        try {
                            String status = obj.getString("status");
                            int statusCode = obj.getInt("code");

                            if (status.equals("success") && statusCode == 0) {

                            }
                        } catch (JSONException e) {

                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        queue.add(jsonObjectRequest);

    }


}
