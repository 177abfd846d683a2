/*
 * SimpleAdapter for search history whose filter ignores the typed text: every filtering pass
 * reports the whole stored list unchanged.
 */
package com.fendalio.pai.adapters;

import android.content.Context;
import android.widget.Filter;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 搜索历史建议。过滤时不筛选也不重排：总是按存储顺序给出全部历史，
 * 这样点击位置与 SearchActivity 中的 items 下标一致。
 */
public class HistroyListAdapter extends SimpleAdapter {

    private final List<? extends Map<String, ?>> mData;

    public HistroyListAdapter(Context context, List<? extends Map<String, ?>> data,
                              int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        mData = data;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Handing back the same list keeps positions matched to the data. An empty history
                // gives count 0, so publishResults invalidates the view instead of refreshing it.
                results.values = mData;
                results.count = mData.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
