/*
 * Grid adapter that always reports twelve cells and inflates a new gv_photo view on every getView
 * call, ignoring any recycled view. Cell 0 shows the add-cover image and makes its cover icon
 * visible. Before each cell is first drawn, a one-shot pre-draw listener makes the image square at
 * its measured width. The same listener resizes the static AddAlbumStepTwoFragment.mLinearLayout
 * to hold every row, so that layout must exist by the time the grid draws.
 */
package com.fendalio.pai.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendalio.pai.R;
import com.fendalio.pai.fragments.AddAlbumStepTwoFragment;
import com.fendalio.pai.utils.DensityUtils;

public class PhotoGridAdapter extends BaseAdapter{
    private Context mContext;

    public PhotoGridAdapter(Context context) {
        mContext = context;
    }
    public static class ViewHolder{
        public ImageView imageView;
        public ImageView ivCoverIcon;
    }

    @Override
    public int getCount() {
        // The count is fixed at twelve and does not depend on any data, so the height sum in
        // getView always works with twelve cells.
        return 12;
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
    public View getView(final int position, View view, ViewGroup parent) {

        LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
        View itemView = inflater.inflate(R.layout.gv_photo,parent,false);

        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.imageView = (ImageView) itemView.findViewById(R.id.ItemImage);
        viewHolder.ivCoverIcon = (ImageView) itemView.findViewById(R.id.iv_cover_icon);

        // Only the first cell is special; the other cells keep whatever image and icon visibility
        // the layout defines.
        if(position == 0){
            viewHolder.imageView.setImageResource(R.mipmap.add_cover);
            viewHolder.ivCoverIcon.setVisibility(View.VISIBLE);
        }

        final ViewGroup.LayoutParams layoutParams = viewHolder.imageView.getLayoutParams();
        //获取imageView的宽
        ViewTreeObserver vto = viewHolder.imageView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                // Removing the listener first makes the resize run once per cell; left registered,
                // it would set layout params again on every frame.
                viewHolder.imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                int finalWidth = viewHolder.imageView.getMeasuredWidth();
                layoutParams.height = finalWidth;
                viewHolder.imageView.setLayoutParams(layoutParams);


                // Rows are counted as three cells each: (12-1)/3+1 = 4. The height is dip2px(20)
                // plus 4 * (width + 2 * dip2px(2)). For example, with a width of 300px,
                // dip2px(2)=4 and dip2px(20)=40, the height is 40 + 4*308 = 1272px.
                AddAlbumStepTwoFragment.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(20.0F)+((getCount()-1)/3+1)*(finalWidth+DensityUtils.dip2px(2.0F)*2)));
                // Returning true lets the pending draw go ahead with the new sizes.
                return true;
            }
        });

        return itemView;
    }
}
