/*
 * List adapter for author search results, where each element of the backing JSONArray has a
 * "model" with the author's alias, residence, avatar and albums. getView binds recycled
 * search_author_list rows through a tagged ViewHolder. It fills in the avatar and an "alias
 * residence" line, plus two resource strings formatted with fixed values. The row also shows a
 * strip of the first three album covers followed by an overflow icon. addJSONArray appends further
 * pages into the same array that getCount reads.
 */
package com.fendalio.pai.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.MySingleton;
import com.fendalio.pai.R;
import com.fendalio.pai.components.NetworkCircleImageview;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchAuthorListAdapter extends BaseAdapter {

    private Context mContext;
    private JSONArray mJsonArray;
    /**
     * Holds the highest position bound so far; addJSONArray resets it to the array length from
     * before the append.
     */
    private int mLastItem=-1;
    private Boolean isLiked=false;

    public SearchAuthorListAdapter(Context context, JSONArray jsonArray) {
        this.mContext = context;
        this.mJsonArray = jsonArray;
    }

    @Override
    public int getCount() {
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

        // A view is inflated and its holder built only for a new row; recycled rows get the holder
        // back from the tag.
        if (convertView == null) {

            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(R.layout.search_author_list, parent, false);

            viewHolder=new ViewHolder();

            viewHolder.tvUserInfo = (TextView)convertView.findViewById(R.id.tv_author_alias);
            viewHolder.tvRegisterDate = (TextView)convertView.findViewById(R.id.tv_singup_date);
            viewHolder.tvTotalSupport =(TextView) convertView.findViewById(R.id.tv_author_total_like);
            viewHolder.ivAvatar=(NetworkCircleImageview)convertView.findViewById(R.id.iv_author_avatar);
            viewHolder.llyAlbumCover =(LinearLayout) convertView.findViewById(R.id.lly_album_cover);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {
            // The alias and residence are joined with two spaces, e.g. "Lin" and "Paris" give "Lin
            // Paris".
            String userinfo=mJsonArray.getJSONObject(position).getJSONObject("model").getString("user_alias")+"  "+mJsonArray.getJSONObject(position).getJSONObject("model").getString("residence");

            viewHolder.ivAvatar.setImageUrl(mJsonArray.getJSONObject(position).getJSONObject("model").getString("avatar_url"), MySingleton.getInstance(mContext).getImageLoader());
            viewHolder.tvUserInfo.setText(userinfo);
            viewHolder.tvRegisterDate.setText(String.format(mContext.getResources().getString(R.string.autohr_signup_date),"2015-03-08"));
            viewHolder.tvTotalSupport.setText(String.format(mContext.getResources().getString(R.string.author_total_like),"124"));

            JSONArray albumsArray=mJsonArray.getJSONObject(position).getJSONObject("model").getJSONArray("albums");

            // Covers from the row's previous author are removed first, because recycled rows would
            // otherwise keep adding to the strip.
            viewHolder.llyAlbumCover.removeAllViews();

            // The loop always asks for three albums. With only two, the third getJSONObject throws
            // a JSONException, caught below, so the row shows two covers and no overflow icon.
            for(int i=0; i<3; i++){
                NetworkImageView cover=new NetworkImageView(mContext);
                // Each cover is a square a fifth of the screen width with a 15px right margin,
                // e.g. 1080 wide gives 216px squares.
                int iWidth=FendaLioApplication.getWidth()/5;
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(iWidth,iWidth);
                params.setMargins(0,0,15,0);
                cover.setLayoutParams(params);
                cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cover.setImageUrl(albumsArray.getJSONObject(i).getString("cover_url"), MySingleton.getInstance(mContext).getImageLoader());
                viewHolder.llyAlbumCover.addView(cover);
            }

            // The overflow icon is added after the covers, so it appears only when all three
            // covers were bound.
            ImageView overflowIcon=new ImageView(mContext);
            overflowIcon.setImageResource(R.mipmap.ic_action_overflow);
            viewHolder.llyAlbumCover.addView(overflowIcon);

        }catch (JSONException e){
            e.printStackTrace();
        }

        return convertView;
    }

    public static class ViewHolder{
        public LinearLayout llyAlbumCover;
        public TextView tvUserInfo,tvRegisterDate,tvTotalSupport;
        public NetworkCircleImageview ivAvatar;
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
}
