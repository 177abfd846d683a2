/*
 * Binds a JSONArray of album objects to list rows. Each row shows the cover loaded through the
 * shared Volley image loader, the caption, one "#tag" label per entry of the tags array, and a
 * status label chosen from the numeric status field. Rows are recycled through a ViewHolder kept
 * in the view's tag.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.fendalio.pai.MySingleton;
import com.fendalio.pai.R;
import com.fendalio.pai.components.NetworkCircleImageview;
import com.fendalio.pai.ui.AuthorActivity;

import org.json.JSONArray;

public class MyAlbumAdapter extends BaseAdapter{
    private JSONArray mJsonArray;
    private Context mContext;
    private int mLastItem=-1;
    /**
     * context must be an Activity, since getView casts it to get the layout inflater. The array is
     * held by reference, so getCount follows its current length.
     */
    public MyAlbumAdapter(Context context,JSONArray jsonArray){
        mContext=context;
        mJsonArray=jsonArray;
    }

    @Override
    public int getCount() {
        return mJsonArray.length();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the JSON object at it.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(mLastItem<i){
            mLastItem=i;
        }

        ViewHolder viewHolder=null;
        if(view==null){
            LayoutInflater inflater=((Activity)mContext).getLayoutInflater();
            view= inflater.inflate(R.layout.item_my_album_list,viewGroup,false);

            viewHolder=new ViewHolder();
            viewHolder.ivCover=(NetworkImageView)view.findViewById(R.id.iv_cover);
            // The placeholder is set once, when the row is inflated, and stays in place on
            // recycled rows.
            viewHolder.ivCover.setDefaultImageResId(R.mipmap.loading);

            viewHolder.tvTitle=(TextView)view.findViewById(R.id.iv_title);
            viewHolder.llyTagLayout = (LinearLayout)view.findViewById(R.id.tag_layout);
            viewHolder.tvStatus = (TextView)view.findViewById(R.id.tv_status);

            view.setTag(viewHolder);
        }else{
            viewHolder =(ViewHolder)view.getTag();
        }
        // Any exception, such as a missing field, ends binding at that step and is swallowed. The
        // row keeps what was set before it; on a recycled row, the rest still shows the previous
        // album.
        try {
            String coverUrl = mJsonArray.getJSONObject(i).getString("cover_url");
            JSONArray tab = mJsonArray.getJSONObject(i).getJSONArray("tags");

            int status = mJsonArray.getJSONObject(i).getInt("status");
            viewHolder.ivCover.setImageUrl(coverUrl, MySingleton.getInstance(mContext).getImageLoader());
            viewHolder.tvTitle.setText(mJsonArray.getJSONObject(i).getString("caption"));

            // Tag labels are rebuilt on every bind; without removeAllViews a recycled row would
            // also keep the previous album's tags.
            viewHolder.llyTagLayout.removeAllViews();
            for(int tab_num=0;tab_num<tab.length();tab_num++) {
                TextView textView = new TextView(mContext);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 25, 0);
                textView.setTextColor(Color.rgb(192, 192, 192));
                textView.setLayoutParams(lp);
                // Each tag element is joined to "#" by its string form, and each label gets a 25
                // px right margin.
                textView.setText("#" + tab.get(tab_num));
                viewHolder.llyTagLayout.addView(textView);
            }
           // Labels read: 0 created, 1 submitted, 2 review failed, 4 cancelled, 8 reviewed, 16
           // published. Any other code leaves the text untouched, so a recycled row keeps its
           // earlier label.
           switch (status) {
                case 0:
                    viewHolder.tvStatus.setText("已创建");
                    break;
                case 1:
                    viewHolder.tvStatus.setText("已提交");
                    break;
                case 2:
                    viewHolder.tvStatus.setText("审核失败");
                    break;
                case 8:
                    viewHolder.tvStatus.setText("已审核");
                    break;
                case 16:
                    viewHolder.tvStatus.setText("已发布");
                    break;
                case 4:
                    viewHolder.tvStatus.setText("已取消");
                    break;
                default:
                    break;

            }
            // Author id and alias are captured as finals for the listener, which hands them to
            // AuthorActivity as the user_id and user_alias extras.
            final String user_id = mJsonArray.getJSONObject(i).getJSONObject("author").getString("user_id");
            final String user_alias = mJsonArray.getJSONObject(i).getJSONObject("author").getString("user_alias");
           viewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {

               @Override
               public void onClick(View view) {
                   Intent i =new Intent();
                   i.setClass(view.getContext(), AuthorActivity.class);
                   i.putExtra("user_id",user_id);
                   i.putExtra("user_alias",user_alias);
                   view.getContext().startActivity(i);
               }
           });




        }catch (Exception e){}

        return view;
    }

    /**
     * Cached child views of one row, looked up once per inflated view.
     */
    public static class ViewHolder{
        public NetworkImageView ivCover;
        public NetworkCircleImageview ivAvatar;
        public TextView tvTitle;
        public LinearLayout llyTagLayout;
        public TextView tvStatus;
    }
}
