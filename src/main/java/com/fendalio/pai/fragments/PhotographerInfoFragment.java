/*
 * Fills a read-only profile panel from values held in UserUtils: a residence line, a row of tag
 * chips, a description, and a heading chosen by gender. All of the work happens once in
 * onCreateView. It inflates the layout, looks up the four views, then writes each value in turn.
 * onActivityCreated adds nothing beyond the superclass call.
 */
package com.fendalio.pai.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendalio.pai.R;
import com.fendalio.pai.components.FlowLayout;
import com.fendalio.pai.utils.UserUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class PhotographerInfoFragment extends Fragment {

    private TextView tvComeFrom;

    private TextView tvAuthorStory, tvDes;

    private FlowLayout mAuthorTags;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photographer_info, container, false);

        tvComeFrom = (TextView)view.findViewById(R.id.tv_comefrom);
        tvAuthorStory = (TextView)view.findViewById(R.id.tv_author_story);
        tvDes = (TextView)view.findViewById(R.id.tv_autohr_story_content);
        mAuthorTags = (FlowLayout)view.findViewById(R.id.author_tag_ly);

        // The residence is shown after a fixed prefix label, and the value is used exactly as
        // UserUtils returns it.
        tvComeFrom.setText("来自" + UserUtils.getResidence());
        JSONArray tagsArray = null;

        try {
            // UserUtils.getTags() must be JSON array text. Each element, whatever its type,
            // becomes one white single-line chip through toString(). If parsing fails, the trace
            // is printed and no chips are added. The catch falls through, so the description and
            // heading below are still filled.
            tagsArray = new JSONArray(UserUtils.getTags());
            for(int i = 0; i < tagsArray.length(); i++) {
                TextView t = new TextView(getActivity());
                t.setText(tagsArray.get(i).toString());
                t.setTextColor(0xffffffff);
                t.setBackgroundResource(R.drawable.author_tags_bg);
                t.setPadding(30, 10, 30, 10);
                t.setSingleLine(true);
                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(20, 20);
                mAuthorTags.addView(t, layoutParams);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tvDes.setText(UserUtils.getDescription());
        // A gender value of 1 selects the "her" heading; any other value, including 0, selects the
        // "his" one.
        if(UserUtils.getGender() == 1) {
            tvAuthorStory.setText(getResources().getString(R.string.author_her_story));
        } else {
            tvAuthorStory.setText(getResources().getString(R.string.author_his_story));
        }
        return view;
    }
}
