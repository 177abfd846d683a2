/*
 * Drives the author profile screen under Robolectric by opening AuthorActivity with a user id and
 * alias in its intent and then reading what it renders. settle() runs before any view is read, so
 * the asynchronous profile and album responses have been applied by then. The test checks the
 * header texts, the tag row, the album list and the album id that a row tap passes on. A second
 * author is then opened to check the story heading.
 */
package com.fendalio.pai.ui;

import static com.fendalio.pai.fragments.SquareFragmentTest.settle;
import static com.fendalio.pai.fragments.SquareFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fendalio.pai.Backend;
import com.fendalio.pai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthorActivityTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /**
     * Builds the activity through its full lifecycle with the two extras it reads. settle() then
     * lets the loaded data reach the views before the caller asserts on them.
     */
    private static AuthorActivity open(String userId, String alias) throws Exception {
        Intent intent = new Intent().putExtra("user_id", userId).putExtra("user_alias", alias);
        AuthorActivity author = Robolectric.buildActivity(AuthorActivity.class, intent).setup().get();
        settle();
        return author;
    }

    /**
     * Returns a TextView's text as a String, so assertions can compare it with string literals
     * instead of a CharSequence.
     */
    private static String shown(AuthorActivity author, int id) {
        return ((TextView) author.findViewById(id)).getText().toString();
    }

    @Test
    public void photographersPageShowsProfileTagsLikesAndAlbums() throws Exception {
        AuthorActivity author = open("1", "林小摄");
        assertEquals("林小摄", shown(author, R.id.tv_author_alias));
        assertEquals("来自云南  大理 · 2015-03-08加入", shown(author, R.id.tv_author_from));
        assertEquals("共获得 3 个赞", shown(author, R.id.tv_author_total_like)); // 2 on album 11, 1 on album 12
        assertEquals("旅拍|婚纱|自然光|", text(author.findViewById(R.id.author_tag_ly)));
        assertEquals("他的故事", shown(author, R.id.tv_author_story));
        assertEquals("常驻大理的旅拍摄影师，擅长自然光人像和婚纱旅拍。", shown(author, R.id.tv_autohr_story_content));
        ListView albums = (ListView) author.findViewById(R.id.lv_author_albums);
        assertEquals(3, albums.getAdapter().getCount());
        assertEquals("古城复古写真", ((TextView) albums.getChildAt(0).findViewById(R.id.iv_title)).getText());
        // The first row is album 13, placed ahead of the albums 11 and 12 counted in the like
        // total, so the list is not in ascending id order. The tap is checked only through the
        // album_id extra of the started intent.
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        assertEquals("13", shadowOf(author).getNextStartedActivity().getStringExtra("album_id"));

        // This is opened within the same test, so it shows that the heading follows the author's
        // data and is not fixed text in the layout.
        assertEquals("她的故事", shown(open("3", "小美"), R.id.tv_author_story)); // gender 1
    }
}
