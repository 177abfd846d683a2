/*
 * Builds the profile screen for the signed-in photographer. Its header shows the avatar, name,
 * gender icon and background, and has an edit button that opens PhotographerInfoEditActivity.
 * Below the header is a three-tab pager with album, dialog and info fragments. onCreate fills two
 * parallel lists of tab descriptions and tab fragments, indexed by the same position. The header
 * views and the image loader live in static fields, so the static getAuthorInfo and Updateinfo can
 * update whichever header the latest onCreateView created. getAuthorInfo fetches the profile,
 * stores its fields in UserUtils and fills in the avatar and name once those views exist.
 */
package com.fendalio.pai.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.MySingleton;
import com.fendalio.pai.R;
import com.fendalio.pai.components.NetworkCircleImageview;
import com.fendalio.pai.components.SlidingTabLayout;
import com.fendalio.pai.ui.PhotographerInfoEditActivity;
import com.fendalio.pai.utils.DensityUtils;
import com.fendalio.pai.utils.UrlUtils;
import com.fendalio.pai.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotographerFragment extends Fragment {

    // 头像，姓名,性别
    private static NetworkCircleImageview ivUserAvatar;
    /**
     * These static fields are shared by all instances, and each onCreateView overwrites them with
     * its own views.
     */
    private static ImageView ivUseSex;
    private static TextView tvUserName;
    private static ImageView ivBackground;
    private static ImageLoader imageLoader;
    private static ImageLoader.ImageListener listener;
    /**
     * The activity context from the last onCreateView, which the static methods use to get the
     * image loader.
     */
    private static Context mContext;
    // 编辑信息
    private ImageView ivInfoEdit;
    private RelativeLayout mRelativeLayout;
    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    /**
     * Tab descriptions and fragments are parallel. getCount uses mTabs while getItem reads
     * mfragments, so both need the same length, currently 3.
     */
    private List<SamplePagerItem> mTabs = new ArrayList<>();
    private List<Fragment> mfragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All three tabs share the same indicator and divider colours; only the titles differ.
        mTabs.add(new SamplePagerItem(
                "我的专辑", Color.argb(255, 103, 137, 164), Color.argb(255, 247, 250,
                252)));
        mTabs.add(new SamplePagerItem(
                "我的对话", Color.argb(255, 103, 137, 164), Color.argb(255, 247, 250,
                252)));
        mTabs.add(new SamplePagerItem(
                "我的资料", Color.argb(255, 103, 137, 164), Color.argb(255, 247, 250,
                252)));

        mfragments.add(new PhotographerAlbumFragment());
        mfragments.add(new DialogFragment());
        mfragments.add(new PhotographerInfoFragment());


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photographer_tab, container, false);
        mContext = getActivity();

        mRelativeLayout = (RelativeLayout) v.findViewById(R.id.rly_userinfo);
        // The cast requires the header's parent to be a LinearLayout. The header is pushed down by
        // exactly one action bar height.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRelativeLayout.getLayoutParams();
        lp.setMargins(0, DensityUtils.getActionbarHeight(), 0, 0);
        mRelativeLayout.setLayoutParams(lp);
        ivUseSex = (ImageView) v.findViewById(R.id.iv_usersex);
        // 获取性别
        if (UserUtils.getGender() == 1) {
            ivUseSex.setImageResource(R.mipmap.female);
        } else if (UserUtils.getGender() == 2) {
            ivUseSex.setImageResource(R.mipmap.male);
        } else {
            ivUseSex.setVisibility(View.GONE);
        }

        tvUserName = (TextView) v.findViewById(R.id.tv_username);

        ivUserAvatar = (NetworkCircleImageview) v.findViewById(R.id.iv_user_avatar);

        // 编辑页面入口
        ivInfoEdit = (ImageView) v.findViewById(R.id.iv_edit);
        ivInfoEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), PhotographerInfoEditActivity.class);
                startActivity(mIntent);
            }
        });
        // 设置背景
        ivBackground = (ImageView) v.findViewById(R.id.iv_background);
        // The same drawable serves as both the loading placeholder and the error image for the
        // saved background URL.
        imageLoader = MySingleton.getInstance(getActivity()).getImageLoader();
        listener = ImageLoader.getImageListener(ivBackground, R.mipmap.bg_photographer, R.mipmap.bg_photographer);
        imageLoader.get(UserUtils.getBackgroundUrl(), listener);
        // The request runs after the header views are assigned, so its response can fill in the
        // avatar and name.
        getAuthorInfo(UserUtils.getUserId());

        return v;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The child fragment manager makes the tab fragments belong to this fragment rather than
        // to the activity.
        mViewPager.setAdapter(new SampleFragmentPagerAdapter(getChildFragmentManager()));

        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        // The tab count is fixed at 3 to match the lists built in onCreate.
        mSlidingTabLayout.setTabNum(3);
        mSlidingTabLayout.setViewPager(mViewPager);

        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return mTabs.get(position).getIndicatorColor();
            }

            @Override
            public int getDividerColor(int position) {
                return mTabs.get(position).getDividerColor();
            }

        });
    }

    /**
     * FragmentPagerAdapter calls getItem only for a position whose fragment is not already in the
     * manager. It hands out the instances built in onCreate.
     */
    class SampleFragmentPagerAdapter extends FragmentPagerAdapter {

        SampleFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return mfragments.get(i);
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).getTitle();
        }

    }

    /**
     * Immutable title and colour pair for one tab, read by the adapter and the colorizer by
     * position.
     */
    static class SamplePagerItem {
        private final CharSequence mTitle;
        private final int mIndicatorColor;
        private final int mDividerColor;

        SamplePagerItem(CharSequence title, int indicatorColor, int dividerColor) {
            mTitle = title;
            mIndicatorColor = indicatorColor;
            mDividerColor = dividerColor;
        }

        CharSequence getTitle() {
            return mTitle;
        }

        int getIndicatorColor() {
            return mIndicatorColor;
        }

        int getDividerColor() {
            return mDividerColor;
        }
    }


    /**
     * The one-element array lets the anonymous listener reassign a captured value. The request has
     * a null body, so Volley sends a GET.
     */
    public static void getAuthorInfo(String user_id) {
        final JSONObject[] mJsonObject = {new JSONObject()};
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();

        String url = UrlUtils.getUserProfileUrl(user_id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject obj) {
                        System.out.println(obj.toString());
                        try {
                            if (obj.getString("status").equals("success")) {
                                JSONObject jsonObject = obj.getJSONObject("data");
                                Log.i("data", jsonObject.toString());
                                mJsonObject[0] = jsonObject;
                                String userName = jsonObject.getString("user_alias");
                                String avatar = jsonObject.getString("avatar_url");
                                // residence is read here before any save, so a missing residence
                                // key aborts the method before any save.
                                jsonObject.getString("residence");
                                UserUtils.saveUserType(jsonObject.getString("type"));

                                // The header views are null until an onCreateView has run. Without
                                // them only the UserUtils values are saved.
                                if (ivUserAvatar != null && tvUserName != null) {
                                    ivUserAvatar.setImageUrl(avatar, MySingleton.getInstance(mContext).getImageLoader());
                                    tvUserName.setText(userName);
                                }
                                // A missing key among these later fields still leaves the type,
                                // avatar and any earlier fields saved.
                                UserUtils.saveAvatarUrl(avatar);
                                UserUtils.saveTags(jsonObject.getString("tags"));
                                UserUtils.saveDescription(jsonObject.getString("description"));
                                UserUtils.saveBackgroundUrl(jsonObject.getString("background_url"));
                                UserUtils.saveResidence(jsonObject.getString("residence"));


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On error nothing changes, and the header keeps its previous values.
                error.getMessage();
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    // 刷新头像和名称
    public static void Updateinfo() {
        // Checkout if these UI in this fragment have been created.
        if (ivUseSex != null && ivUserAvatar != null && tvUserName != null) {
            // Visibility is reset first because an earlier gender check may have set it to GONE.
            ivUseSex.setVisibility(View.VISIBLE);
            if (UserUtils.getGender() == 1) {
                ivUseSex.setImageResource(R.mipmap.female);
            } else if (UserUtils.getGender() == 2) {
                ivUseSex.setImageResource(R.mipmap.male);
            } else {
                ivUseSex.setVisibility(View.GONE);
            }
            ivUserAvatar.setImageUrl(UserUtils.getAvatarUrl(), MySingleton.getInstance(mContext).getImageLoader());
            tvUserName.setText(UserUtils.getUserAlias());
            // Reloads the background into the ImageView bound by the listener, which belongs to
            // the latest onCreateView.
            imageLoader.get(UserUtils.getBackgroundUrl(), listener);
        }
    }
}
