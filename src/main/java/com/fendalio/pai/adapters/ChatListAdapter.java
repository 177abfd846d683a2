/*
 * Binds a JSONArray of conversations to chat-list rows. Each row shows the other user's alias and
 * avatar, the last message, its time and an unread badge. The last-message timestamp, in epoch
 * milliseconds, is formatted once and split at its space. Messages more than a day old show only
 * the day part; newer ones show only the time. Bad data in a row is logged and leaves that row
 * with its earlier contents.
 */
package com.fendalio.pai.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendalio.pai.MySingleton;
import com.fendalio.pai.R;
import com.fendalio.pai.components.NetworkCircleImageview;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

public class ChatListAdapter extends BaseAdapter {

    private int mLastItem = -1;
    /**
     * Milliseconds in 24 hours: 1000*60*60*24 = 86,400,000. The product fits in an int before it
     * is widened to long.
     */
    private long oneday = 1000*60*60*24;

    private Context mContext;
    private JSONArray mJsonArray;

    public ChatListAdapter(Context context, JSONArray jsonArray) {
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
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(R.layout.item_chat_list, parent, false);
            holder = new ViewHolder();
            holder.tvUsername = (TextView) convertView.findViewById(R.id.item);
            holder.ivAvatar = (NetworkCircleImageview) convertView.findViewById(R.id.imageView2);
            holder.tvLastmsg = (TextView) convertView.findViewById(R.id.lastmgs);
            holder.tvLastmsgDate = (TextView) convertView.findViewById(R.id.lastmgstime);
            holder.tvUnread = (TextView) convertView.findViewById(R.id.tv_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // All five values are read before any view changes, so a missing key leaves the
            // recycled row exactly as it was. last_msg_date must be a long and unread an int.
            String userName = mJsonArray.getJSONObject(position).getString("user_alias");
            String lastMsg = mJsonArray.getJSONObject(position).getString("last_msg");
            long lastMsgDate = mJsonArray.getJSONObject(position).getLong("last_msg_date");
            int unread = mJsonArray.getJSONObject(position).getInt("unread");
            String avatar = mJsonArray.getJSONObject(position).getString("avatar");
            // The pattern uses the default locale and time zone. Its single space lets split
            // separate the day part, at index 0, from the hours and minutes, at index 1.
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
            Date dt = new Date(lastMsgDate);
            String sDateTime = sdf.format(dt);

            Log.i("username", userName);
            holder.tvUsername.setText(userName);
            holder.tvLastmsg.setText(lastMsg);
            holder.ivAvatar.setImageUrl(avatar, MySingleton.getInstance(mContext).getImageLoader());
            // Age is elapsed time, not calendar days. A message 25 hours old shows its day, while
            // one 2 hours old shows only its time, even if it was sent before midnight.
            if (System.currentTimeMillis() - lastMsgDate > oneday) {
                holder.tvLastmsgDate.setText(sDateTime.split(" ")[0]);

            } else {
                holder.tvLastmsgDate.setText(sDateTime.split(" ")[1]);

            }
            // The unread badge shows only for a positive count.
            holder.tvUnread.setVisibility(View.GONE);
            if (unread > 0) {
                holder.tvUnread.setText(unread + "");
                holder.tvUnread.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // The failure is logged under the tag "eee" and the row is still returned.
            Log.e("eee", e + "");
        }


        return convertView;
    }

    public static class ViewHolder {
        public NetworkCircleImageview ivAvatar;
        public TextView tvUsername;
        public TextView tvLastmsg;
        public TextView tvLastmsgDate;
        public TextView tvUnread;
    }

}
