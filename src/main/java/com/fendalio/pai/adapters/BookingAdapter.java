/*
 * Binds a JSONArray of booking orders to rows. Each row shows the album cover and caption, the
 * other party's avatar and alias, the booking date, the day the order was created and a readable
 * order status. The party shown depends on the signed-in role: photographers see the booking's
 * 'user', and everyone else sees the album's 'author'. addJSONArray appends another page into the
 * same array. It does not notify the list, so the caller must refresh for the new rows to appear.
 */
package com.fendalio.pai.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.fendalio.pai.MySingleton;
import com.fendalio.pai.R;
import com.fendalio.pai.components.NetworkCircleImageview;
import com.fendalio.pai.utils.StringUtils;
import com.fendalio.pai.utils.UserUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class BookingAdapter extends BaseAdapter {

    private int mLastItem = -1;
    private Context mContext;
    private JSONArray mJsonArray;

    public BookingAdapter(Context context, JSONArray jsonArray) {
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
    public View getView(int position, View convertView, ViewGroup parent) {

        if (mLastItem < position) {
            mLastItem = position;
        }

        ViewHolder holder;
        // New rows are inflated once and their views cached in a ViewHolder; recycled rows take
        // the holder from the tag.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(R.layout.item_book_list, parent, false);
            holder = new ViewHolder();
            holder.ivCover = (NetworkImageView) convertView.findViewById(R.id.iv_cover);
            holder.ivAvatar = (NetworkCircleImageview) convertView.findViewById(R.id.iv_avatar);
            holder.tvAlias = (TextView) convertView.findViewById(R.id.tv_author_alias);

            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvBookDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tvCreateDate = (TextView) convertView.findViewById(R.id.tv_createdate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {

            String alias;
            String avatarUrl;

            // Both branches need user_alias and avatar_url inside the chosen object, or binding
            // jumps to the catch before any view changes.
            if (!UserUtils.isPhotographer()) {
                alias = mJsonArray.getJSONObject(position).getJSONObject("author").getString("user_alias");
                avatarUrl = mJsonArray.getJSONObject(position).getJSONObject("author").getString("avatar_url");
            } else {
                alias = mJsonArray.getJSONObject(position).getJSONObject("user").getString("user_alias");
                avatarUrl = mJsonArray.getJSONObject(position).getJSONObject("user").getString("avatar_url");
            }

            String coverUrl = mJsonArray.getJSONObject(position).getJSONObject("album").getString("cover_url");
            String title = mJsonArray.getJSONObject(position).getJSONObject("album").getString("caption");
            String date = mJsonArray.getJSONObject(position).getString("date");
            String createDate = mJsonArray.getJSONObject(position).getString("created_at");
            // The numeric status is turned into display text by StringUtils.getOrderStatus.
            String status = StringUtils.getOrderStatus(mJsonArray.getJSONObject(position).getInt("status"));
            // Keeps the whole order as JSON text on the holder of the row currently bound to it.
            holder.jsonString = mJsonArray.getJSONObject(position).toString();

            if (alias != null) {
                holder.ivAvatar.setImageUrl(avatarUrl, MySingleton.getInstance(mContext).getImageLoader());
            } else {
                holder.ivAvatar.setImageDrawable(null);
            }

            holder.ivAvatar.setDefaultImageResId(R.mipmap.photographer_default);

            holder.ivCover.setImageUrl(coverUrl, MySingleton.getInstance(mContext).getImageLoader());
            holder.tvAlias.setText(alias);
            holder.tvTitle.setText(title);
            holder.tvBookDate.setText(mContext.getString(R.string.booking_time) + date);
            // Shows only the part of created_at before the first space. A value holding a date and
            // a time shows just the date; a value with no space shows in full.
            holder.tvCreateDate.setText(mContext.getString(R.string.order_create_time) + createDate.split(" ")[0]);
            holder.tvStatus.setText(status);
        } catch (JSONException e) {
            System.out.println(e);
        }


        return convertView;
    }

    /**
     * Appends each element of jsonArray to the held array, in order. mLastItem is first set to the
     * old length: 20 rows plus 10 new gives mLastItem 20 and getCount 30. Any exception is
     * swallowed, keeping the elements already appended.
     */
    public void addJSONArray(JSONArray jsonArray) {
        mLastItem = mJsonArray.length();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                mJsonArray.put(jsonArray.get(i));
            }
        } catch (Exception e) {
        }
    }

    /**
     * View cache for one booking row, stored in the row view's tag.
     */
    public static class ViewHolder {
        public NetworkCircleImageview ivAvatar;
        public TextView tvAlias;
        public TextView tvTitle;
        public TextView tvBookDate;
        public TextView tvStatus;
        public TextView tvCreateDate;
        public NetworkImageView ivCover;
        public String jsonString;
    }
}
