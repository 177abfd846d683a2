/*
 * Robolectric tests of the album detail screen AlbumActivity against the stub backend. open builds
 * the screen from an album id, lets the load settle and requires the progress bar gone, even after
 * a failed load. The tests check the rendered details and the jump from a photo into the image
 * browser. They also cover the toast shown when the server can't be reached, the share sheet and
 * its share params, and like and unlike from the menu, logged out and in.
 */
package com.fendalio.pai.ui;

import static com.fendalio.pai.fragments.SquareFragmentTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.fendalio.pai.Backend;
import com.fendalio.pai.R;
import com.fendalio.pai.fragments.SquareFragmentTest;
import com.umeng.onlineconfig.OnlineConfigAgent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    private PhotoServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    private AlbumActivity open(String albumId) throws Exception {
        Intent intent = new Intent().putExtra("album_id", albumId).putExtra("caption", "专辑");
        // The caption extra is a placeholder; the tests check the title loaded from the server,
        // not this one.
        final AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        // settle() lets the album load run to its end before the progress bar is checked.
        settle();
        assertEquals(View.GONE, album.findViewById(R.id.progressBar).getVisibility());
        return album;
    }

    private static String text(AlbumActivity album, int id) {
        return ((TextView) album.findViewById(id)).getText().toString();
    }

    @Test
    public void albumShowsItsDetailsAndAPhotoOpensTheBrowserThere() throws Exception {
        // All three items share one image URL and differ only in caption and description, so the
        // browser's texts show which item is open.
        JSONArray items = new JSONArray();
        for (String n : new String[]{"一", "二", "三"}) {
            items.put(new JSONObject().put("image_url", "http://cdn.example/seed/a11-1.png")
                    .put("caption", "第" + n + "张").put("description", "说明" + n));
        }
        String id = SquareFragmentTest.publish(server, new JSONObject().put("caption", "海边").put("price", "2888")
                .put("description", "海边的一天").put("tags", new JSONArray().put("旅拍").put("海边")).put("album_items", items));
        AlbumActivity album = open(id);
        // The author line is the photographer's alias, four spaces, then province and city split
        // by two spaces.
        assertEquals("林小摄    云南  大理", text(album, R.id.album_userinfo));
        // Only the date part of created_at, before its first space, is shown.
        assertEquals("创建于 " + server.album(id).getString("created_at").split(" ")[0], text(album, R.id.album_posttime));
        assertEquals("2888", text(album, R.id.textView_price));
        assertEquals("海边", text(album, R.id.album_title));
        // Each tag gets a # and two trailing spaces, the last one included.
        assertEquals("#旅拍  #海边  ", text(album, R.id.tags));
        assertEquals("海边的一天", text(album, R.id.description));
        ViewGroup photos = (ViewGroup) album.findViewById(R.id.album_photp);
        // One child view per album item.
        assertEquals(3, photos.getChildCount());

        photos.getChildAt(1).performClick();
        Intent next = shadowOf(album).getNextStartedActivity();
        ImageBrowseActivity browser = Robolectric.buildActivity(ImageBrowseActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) browser.findViewById(R.id.vp_image_browse);
        // Tapping the second photo opens the browser at page index 1 with that item's caption and
        // description.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("第二张", ((TextView) browser.findViewById(R.id.tv_browse_title)).getText());
        assertEquals("说明二", ((TextView) browser.findViewById(R.id.tv_browse_text)).getText());
        // Paging in the browser updates the title to the new item.
        pager.setCurrentItem(2);
        assertEquals("第三张", ((TextView) browser.findViewById(R.id.tv_browse_title)).getText());
    }

    @Test
    public void anAlbumLostToTheNetworkDropsTheProgressAndSaysSo() throws Exception {
        System.setProperty("fendalio.server", "127.0.0.1:1"); // no network
        // open still requires the progress bar gone after the failed load.
        open("11");
        assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareListsThePlatformsAndSharesTheAlbum() throws Exception {
        // An enableSSO of "0" must leave the chosen platform with SSO disabled.
        OnlineConfigAgent.setConfigParams("enableSSO", "0");
        AlbumActivity album = open("11");
        shadowOf(album).clickMenuItem(R.id.action_share);
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        // The share sheet lists three platforms, with 新浪微博 at index 1.
        assertEquals(3, sheet.getListView().getAdapter().getCount());
        assertEquals("新浪微博", sheet.getListView().getAdapter().getItem(1));
        shadowOf(sheet).clickOnItem(1);
        Platform weibo = ShareSDK.getPlatform("新浪微博");
        Platform.ShareParams shared = weibo.getShareParams();
        assertEquals("洱海边的婚纱-林小摄", shared.getTitle());
        // The share text is the title, four spaces, the album page URL, three spaces and the app
        // tag.
        assertEquals("洱海边的婚纱-林小摄    http://v1.photo-service.example/album/11   @旅拍App", shared.getText());
        assertEquals("http://cdn.example/seed/a11-cover.png", shared.getImageUrl());
        assertEquals("http://v1.photo-service.example/album/11", shared.getUrl());
        assertTrue(weibo.isSSODisabled());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The config value is cleared again so later tests don't see SSO turned off.
        OnlineConfigAgent.setConfigParams("enableSSO", "");
    }

    @Test
    public void likeAndUnlikeInTheMenuChangeTheServerCountAndAskToLogInWhenLoggedOut() throws Exception {
        // Album 13 is not liked by the seeded user 3, and nobody is logged in yet.
        AlbumActivity album = open("13");
        shadowOf(album).clickMenuItem(R.id.action_like);
        // Logged out, liking opens a dialog asking to log in rather than calling the server.
        assertEquals("您还未登录旅拍", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        Backend.logIn("13800000003", "123456");
        // The screen is reopened after logging in so it is built with the login in place.
        album = open("13");
        shadowOf(album).clickMenuItem(R.id.action_like);
        // The first tap likes the album and the server count goes from 0 to 1; the second tap
        // unlikes it back to 0.
        Backend.idleUntil(() -> server.album("13").optInt("supported_count") == 1);
        shadowOf(album).clickMenuItem(R.id.action_like);
        Backend.idleUntil(() -> server.album("13").optInt("supported_count") == 0);
    }
}
