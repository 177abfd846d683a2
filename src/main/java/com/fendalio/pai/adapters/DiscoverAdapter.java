/*
 * Binds a JSONArray of discover topics to cells. Each cell shows a cover image, the tag, its album
 * count filled into a string resource, and a border overlay. Tapping the cover opens
 * DiscoverSquareActivity with the topic's discover_id and tag as extras, through
 * ViewUtils.startActivity. On every bind the border is reset to half the screen width less a
 * margin. A layout listener may then resize the cover, border and container to the loaded bitmap
 * when the cover lays out at zero height.
 */
package com.fendalio.pai.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.MySingleton;
import com.fendalio.pai.R;
import com.fendalio.pai.ui.DiscoverSquareActivity;
import com.fendalio.pai.utils.DensityUtils;
import com.fendalio.pai.utils.ViewUtils;

import org.json.JSONArray;

public class DiscoverAdapter extends BaseAdapter {

    private Context mContext;
    private JSONArray mJsonArray;

    public DiscoverAdapter(Context context, JSONArray jsonArray) {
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

        final ViewHolder holder;
        // A fresh cell is inflated and its views are cached once; recycled cells reuse the holder
        // in their tag.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(R.layout.item_discover, parent, false);
            holder = new ViewHolder();
            holder.tvTag = (TextView) convertView.findViewById(R.id.tv_discover_tag);
            holder.tvTagCount = (TextView) convertView.findViewById(R.id.tv_discover_tag_count);
            holder.rlCover = (RelativeLayout) convertView.findViewById(R.id.rl_discover);
            holder.ivCover = (NetworkImageView) convertView.findViewById(R.id.iv_discover);
            holder.ivCoverBorder = (ImageView) convertView.findViewById(R.id.iv_discover_border);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // All four keys are read before any view changes, so a missing one leaves the recycled
            // cell showing its previous topic.
            String coverUrl = mJsonArray.getJSONObject(position).getString("cover_url");
            final String tag = mJsonArray.getJSONObject(position).getString("tag");
            String tagCount = mJsonArray.getJSONObject(position).getString("count");
            final String discoverId = mJsonArray.getJSONObject(position).getString("discover_id");
            holder.ivCover.setImageUrl(coverUrl, MySingleton.getInstance(mContext).getImageLoader());

            holder.tvTag.setText(tag);
            // The count string fills the discover_album_count resource, which is used as a format
            // pattern.
            holder.tvTagCount.setText(String.format(
                    mContext.getResources()
                            .getString(R.string.discover_album_count), tagCount));

            // While the cover still lays out at zero height, once a drawable is present, the
            // cover, border and container are sized to the bitmap's width and two thirds of it. A
            // 300px-wide bitmap gives 300 × 200. With no drawable yet, it waits for a later layout
            // pass; otherwise the listener then removes itself.
            holder.ivCover.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (holder.ivCover.getHeight() == 0) {
                                Drawable drawing = holder.ivCover.getDrawable();
                                if (drawing == null) {
                                    return;
                                }
                                Bitmap bitmap = ((BitmapDrawable) drawing).getBitmap();
                                int height = bitmap.getWidth() * 2 / 3;
                                holder.ivCover.setLayoutParams(new RelativeLayout.LayoutParams(bitmap.getWidth(), height));
                                holder.ivCoverBorder.setLayoutParams(new RelativeLayout.LayoutParams(bitmap.getWidth(), height));
                                holder.rlCover.setLayoutParams(new RelativeLayout.LayoutParams(bitmap.getWidth(), height));
                            }
                            holder.ivCover.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
            );

            // The listener is set again on each bind, so the captured discoverId and tag match the
            // topic now shown.
            holder.ivCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent();
                    i.setClass(view.getContext(), DiscoverSquareActivity.class);
                    i.putExtra("discoverId", discoverId);
                    i.putExtra("tag", tag);

                    // The view's context is cast to Activity for ViewUtils.startActivity.
                    ViewUtils.startActivity((Activity) view.getContext(), i);
                }
            });

            // The width is half of getWidth() minus dip2px(32), and the height is two thirds of
            // that using integer division. A difference of 1000 gives 500 × 333. This runs after
            // the listener is added, so a later layout pass can still override the border size.
            int width = (FendaLioApplication.getWidth() - DensityUtils.dip2px(32)) / 2;
            int height = width * 2 / 3;
            holder.ivCoverBorder.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        } catch (Exception e) {
        }

        return convertView;
    }

    /**
     * View cache for one discover cell. rlCover, ivCover and ivCoverBorder are the three views the
     * layout listener resizes together.
     */
    public static class ViewHolder {
        public TextView tvTag;
        public TextView tvTagCount;
        public NetworkImageView ivCover;
        public RelativeLayout rlCover;
        public ImageView ivCoverBorder;


    }
}
