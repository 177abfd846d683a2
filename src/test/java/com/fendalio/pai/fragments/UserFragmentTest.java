package com.fendalio.pai.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendalio.pai.Backend;
import com.fendalio.pai.R;
import com.fendalio.pai.ui.LoginActivityTest;
import com.fendalio.pai.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

    @Test
    public void meTabShowsMyAliasAndTheAlbumsILiked() {
        Backend.start();
        Backend.logIn("13800000003", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivityTest.withText(main.findViewById(R.id.tabs_main), "我的").performClick();
        assertEquals(MainActivity.TAB_ME, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
        View me = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserFragment) {
                me = f.getView();
            }
        }
        assertEquals("小美", ((TextView) me.findViewById(R.id.tv_username)).getText().toString());
        final ListView list = (ListView) me.findViewById(R.id.square_list);
        // seed: user 3 liked albums 11 and 12, not 13
        Backend.idleUntil(() -> shows(list, "洱海边的婚纱") && shows(list, "苍山下的旅行"));
        assertFalse(shows(list, "古城复古写真"));
    }

    private static boolean shows(ListView list, String caption) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (LoginActivityTest.withText(adapter.getView(i, null, list), caption) != null) {
                return true;
            }
        }
        return false;
    }
}
