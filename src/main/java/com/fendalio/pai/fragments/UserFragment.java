package com.fendalio.pai.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.MySingleton;
import com.fendalio.pai.R;
import com.fendalio.pai.adapters.LoginFragmentPagerAdapter;
import com.fendalio.pai.components.NetworkCircleImageview;
import com.fendalio.pai.components.SlidingTabLayout;
import com.fendalio.pai.utils.DensityUtils;
import com.fendalio.pai.utils.UrlUtils;
import com.fendalio.pai.utils.UserUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The "me" tab in user mode, beside PhotographerFragment: a header with avatar, alias, gender and
 * background over two tabs, the albums the user liked (MySupportFragment) and the chats (DialogFragment).
 */
public class UserFragment extends Fragment {

    // 头像，姓名，性别，背景
    private static NetworkCircleImageview ivUserAvatar;
    private static ImageView ivUseSex;
    private static TextView tvUserName;
    private static ImageView ivBackground;
    private static Context mContext;
    private static final String[] TITLES = {"我的支持", "我的对话"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_tab, container, false);
        mContext = getActivity();

        RelativeLayout rlyUserInfo = (RelativeLayout) v.findViewById(R.id.rly_userinfo);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rlyUserInfo.getLayoutParams();
        lp.setMargins(0, DensityUtils.getActionbarHeight(), 0, 0);
        rlyUserInfo.setLayoutParams(lp);
        ivUserAvatar = (NetworkCircleImageview) v.findViewById(R.id.iv_user_avatar);
        ivUserAvatar.setDefaultImageResId(R.mipmap.photographer_default);
        ivUseSex = (ImageView) v.findViewById(R.id.iv_usersex);
        tvUserName = (TextView) v.findViewById(R.id.tv_username);
        ivBackground = (ImageView) v.findViewById(R.id.iv_background);

        Updateinfo();
        getAuthorInfo(UserUtils.getUserId());
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new MySupportFragment());
        fragments.add(new DialogFragment());
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new LoginFragmentPagerAdapter(getChildFragmentManager(), fragments) {
            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        slidingTabLayout.setTabNum(2);
        slidingTabLayout.setViewPager(viewPager);
    }

    /** Fetches the user's profile, stores it and refreshes the header. */
    public static void getAuthorInfo(String userId) {
        String url = UrlUtils.getUserProfileUrl(userId);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        try {
                            if (obj.getString("status").equals("success")) {
                                JSONObject data = obj.getJSONObject("data");
                                UserUtils.saveUserType(data.getString("type"));
                                UserUtils.saveUserAlias(data.getString("user_alias"));
                                UserUtils.saveGender(data.getInt("gender"));
                                UserUtils.saveAvatarUrl(data.getString("avatar_url"));
                                UserUtils.saveBackgroundUrl(data.getString("background_url"));
                                Updateinfo();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        FendaLioApplication.getRequestQueue().add(jsonObjectRequest);
    }

    // 刷新头像、名称、性别和背景
    public static void Updateinfo() {
        if (ivUserAvatar == null) {
            return;
        }
        int gender = UserUtils.getGender();
        ivUseSex.setVisibility(gender == 1 || gender == 2 ? View.VISIBLE : View.GONE);
        ivUseSex.setImageResource(gender == 1 ? R.mipmap.female : R.mipmap.male);
        ImageLoader imageLoader = MySingleton.getInstance(mContext).getImageLoader();
        ivUserAvatar.setImageUrl(UserUtils.getAvatarUrl(), imageLoader);
        tvUserName.setText(UserUtils.getUserAlias());
        imageLoader.get(UserUtils.getBackgroundUrl(),
                ImageLoader.getImageListener(ivBackground, R.mipmap.bg_photographer, R.mipmap.bg_photographer));
    }
}
