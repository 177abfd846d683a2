/*
 * Binds a JSONArray of album entries to rows inflated from item_square_list. Each row shows a
 * cover image, caption, price, author avatar, author alias with residence, and a row of tag
 * labels. Tapping the author area opens AuthorActivity. Rows are recycled through a ViewHolder
 * kept in the view's tag. addJSONArray appends further entries to the same array; since it does
 * not call notifyDataSetChanged, the list shows them only after that is called.
 */
package com.fendalio.pai.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.MySingleton;
import com.fendalio.pai.R;
import com.fendalio.pai.components.NetworkCircleImageview;
import com.fendalio.pai.ui.AuthorActivity;
import com.fendalio.pai.utils.StringUtils;
import com.fendalio.pai.utils.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityListAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray mJsonArray;
    private int mLastItem = -1;

    /**
     * The context must be an Activity, because getView casts it to get a layout inflater. If the
     * array is empty, the log line throws JSONException, which is caught and printed.
     */
    public ActivityListAdapter(Context context, JSONArray jsonArray) {
        this.mContext = context;
        this.mJsonArray = jsonArray;
        try {
            Log.i("json", mJsonArray.getJSONObject(0).getString("cover_url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return mJsonArray.length();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the JSON entry at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (mLastItem < i) {
            mLastItem = i;
        }

        // Child lookups and cover sizing happen only for freshly inflated views; recycled views
        // reuse the holder stored in their tag.
        if (view == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            view = inflater.inflate(R.layout.item_square_list, viewGroup, false);
            holder = new ViewHolder();
            holder.ivCover = (NetworkImageView) view.findViewById(R.id.iv_cover);
            holder.tvPrice = (TextView) view.findViewById(R.id.iv_price);
            holder.tvLikeNum = (TextView) view.findViewById(R.id.iv_like_num);
            holder.ivLikeIcon = (ImageView) view.findViewById(R.id.like_icon);
            holder.ivAvatar = (NetworkCircleImageview) view.findViewById(R.id.iv_head);
            holder.tvCameristBaseInfo = (TextView) view.findViewById(R.id.iv_userinfo);
            holder.tvTitle = (TextView) view.findViewById(R.id.iv_title);
            holder.llyTagLayout = (LinearLayout) view.findViewById(R.id.tag_layout);
            holder.llyLikeLayout = (LinearLayout) view.findViewById(R.id.like_layout);
            holder.rlyUser = (RelativeLayout) view.findViewById(R.id.iv_userlayout);
            holder.tvLike = (TextView) view.findViewById(R.id.like_text);

            // 计算ImageView的长宽比例来控制显示尺寸
            int width = FendaLioApplication.getWidth();
            // Gives the cover a 3:2 box whatever the image size. A width of 1080 gives 720, and
            // integer division makes 1081 give 2162 / 3 = 720 as well.
            int height = width * 2 / 3;


            holder.ivCover.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Any missing key throws, and the catch below only logs it. Fields that would have been
        // set after that point keep whatever the recycled view last showed.
        try {
            // The value is discarded; the call only makes entries without "album_id" throw before
            // any binding.
            mJsonArray.getJSONObject(i).getString("album_id");
            String coverUrl = mJsonArray.getJSONObject(i).getString("cover_url");
            String avatarUrl = mJsonArray.getJSONObject(i).getJSONObject("author").getString("avatar_url");
            String userAlias = mJsonArray.getJSONObject(i).getJSONObject("author").getString("user_alias");
            String address = mJsonArray.getJSONObject(i).getJSONObject("author").getString("residence");
            JSONArray tab = mJsonArray.getJSONObject(i).getJSONArray("tags");

            // An empty avatar URL shows the default photographer image instead of loading.
            if (avatarUrl.length() > 0) {
                holder.ivAvatar.setImageUrl(avatarUrl, MySingleton.getInstance(mContext)
                        .getImageLoader());
            } else {
                holder.ivAvatar.setImageResource(R.mipmap.photographer_default);
            }
                    holder.ivCover.setImageUrl(coverUrl, MySingleton.getInstance(mContext).getImageLoader());
            holder.ivCover.setDefaultImageResId(R.mipmap.loading);
            holder.tvTitle.setText(mJsonArray.getJSONObject(i).getString("caption"));
            holder.tvPrice.setText(StringUtils.moneyToString( mJsonArray.getJSONObject(i).getString("price")));

            // The like count and like label are hidden on every row.
            holder.tvLikeNum.setVisibility(View.GONE);
            holder.tvLike.setVisibility(View.GONE);
            // getString returns the text "null" for a JSON null, so that case is tested as a
            // string. For example, alias "Ann" with residence "Paris" shows "Ann    Paris", while
            // a null residence shows just "Ann".
            if(!"null".equals(address)) {holder.tvCameristBaseInfo.setText(userAlias + "    " + address);}
            else {holder.tvCameristBaseInfo.setText(userAlias);}
            // Recycled rows still hold the previous entry's tags, so they are cleared before the
            // new ones are added.
            holder.llyTagLayout.removeAllViews();
            for(int tab_num =0;tab_num < tab.length();tab_num++){
                TextView tvTag = new TextView(mContext);
                LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                tagParams.setMargins(0,0,25,0);
                tvTag.setTextColor(Color.rgb(192,192,192));
                tvTag.setLayoutParams(tagParams);
                // Each tag is prefixed with "#", drawn in light grey, and given a 25-pixel right
                // margin.
                tvTag.setText("#"+tab.get(tab_num));

                holder.llyTagLayout.addView(tvTag);
            }

            // Copied into final locals so the listener opens this row's author. The listener is
            // replaced on every bind, so a recycled row never keeps an old author.
            final String user_id =mJsonArray.getJSONObject(i).getJSONObject("author").getString("user_id");
            final String user_alias =mJsonArray.getJSONObject(i).getJSONObject("author").getString("user_alias");
            holder.rlyUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent();
                    i.setClass(view.getContext(), AuthorActivity.class);
                    i.putExtra("user_id", user_id);
                    i.putExtra("user_alias", user_alias);
                    // Casts the clicked view's context to Activity for ViewUtils.
                    ViewUtils.startActivity((Activity) view.getContext(), i);
                }
            });

        } catch (Exception e) {
            Log.i("eee", e.toString());
        }
        return view;
    }

    /**
     * Appends in place, setting mLastItem to the old length first. If an exception occurs, copying
     * stops, and any elements already appended remain.
     */
    public void addJSONArray(JSONArray array) {
        mLastItem = this.mJsonArray.length();
        try {
            for (int i=0;i< array.length();i++){
                this.mJsonArray.put(array.get(i));
            }
        } catch (Exception ie){

        }

    }

    /**
     * Holds the row's child views so getView does not repeat findViewById on recycled rows.
     */
    public static class ViewHolder {
        public NetworkImageView ivCover;
        public TextView tvTitle;
        public TextView tvCameristBaseInfo;
        public TextView tvLikeNum;
        public TextView tvLike;
        public TextView tvPrice;
        public ImageView ivLikeIcon;
        public NetworkCircleImageview ivAvatar;
        public LinearLayout llyLikeLayout;
        public RelativeLayout rlyUser;
        public LinearLayout llyTagLayout;
        public boolean isSupport =false;

    }
}
