/*
 * Shows an author's profile. onCreate finds the views, attaches a scroll listener and requests the
 * profile for the "user_id" extra. A successful profile response fills the header, tags and story
 * and sets up the contact button, and only then queues the album-list request, whose rows open
 * AlbumActivity. Scrolling drives the action bar: one scroll-derived alpha sets the opacity of the
 * bar background and, through setActionBarTitle, the alpha of the title span. The contact button
 * fetches a conversation through ChatManager, records it in RoomsTable and starts ChatActivity
 * with its id.
 */
package com.fendalio.pai.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.fendalio.pai.FendaLioActivity;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.MySingleton;
import com.fendalio.pai.R;
import com.fendalio.pai.adapters.AuthorAlbumAdapter;
import com.fendalio.pai.components.FlowLayout;
import com.fendalio.pai.components.NetworkCircleImageview;
import com.fendalio.pai.components.ScrollViewX;
import com.fendalio.pai.controller.ChatManager;
import com.fendalio.pai.db.RoomsTable;
import com.fendalio.pai.utils.AlphaForegroundColorSpan;
import com.fendalio.pai.utils.MsgUtils;
import com.fendalio.pai.utils.StringUtils;
import com.fendalio.pai.utils.UrlUtils;
import com.fendalio.pai.utils.UserUtils;
import com.fendalio.pai.utils.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorActivity extends FendaLioActivity {

    private TextView tvUserAlias;
    private TextView tvAuthorFrom;
    private TextView tvAuthorTotalLike;
    private TextView tvAuthorStory;
    private TextView tvAuthorStoryContent;

    private LinearLayout llAuthorContact;
    private LinearLayout mLlProgress;
    private NetworkCircleImageview ivAvatar;
    private NetworkImageView ivAuthorCover;
    private ScrollViewX mScrollView;
    private ListView mListview;
    private AuthorAlbumAdapter mAdapter;
    /**
     * Author id from the "user_id" extra. onCreate sets it before the profile request, and
     * albumListRequest reads it again, so the album list queries the same author.
     */
    private String mUserId;
    private FlowLayout mAuthorTags;
    /**
     * The span and the text are built once in onCreate from the "user_alias" extra, and
     * setActionBarTitle applies the span to them again on each scroll event.
     */
    private AlphaForegroundColorSpan mAlphaForegroundColorSpan;
    private SpannableString mSpannableString;
    private String mAuthorAlias;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author);

        mLlProgress = (LinearLayout) findViewById(R.id.ll_progress_bar);
        mScrollView = (ScrollViewX) findViewById(R.id.scrollview);
        ivAvatar = (NetworkCircleImageview) findViewById(R.id.iv_avatar);
        ivAuthorCover = (NetworkImageView) findViewById(R.id.iv_author_cover);
        tvUserAlias = (TextView) findViewById(R.id.tv_author_alias);
        tvAuthorFrom = (TextView) findViewById(R.id.tv_author_from);
        tvAuthorTotalLike = (TextView) findViewById(R.id.tv_author_total_like);
        tvAuthorStory = (TextView) findViewById(R.id.tv_author_story);
        tvAuthorStoryContent = (TextView) findViewById(R.id.tv_autohr_story_content);
        llAuthorContact = (LinearLayout) findViewById(R.id.ll_author_contact);
        mListview = (ListView) findViewById(R.id.lv_author_albums);
        mAuthorTags = (FlowLayout) findViewById(R.id.author_tag_ly);


        // The title comes from the intent extra at launch, not from the profile response, so it
        // exists before any request returns.
        mSpannableString = new SpannableString(getIntent().getStringExtra("user_alias"));
        mAlphaForegroundColorSpan = new AlphaForegroundColorSpan(Color.WHITE);
        // The bar background starts fully transparent. Its alpha is set after the drawable is
        // attached, and the scroll listener below keeps changing this same drawable object.
        ColorDrawable cd = new ColorDrawable(Color.rgb(103, 137, 164));

        getSupportActionBar().setBackgroundDrawable(cd);
        cd.setAlpha(0);

        mScrollView.setOnScrollViewListener(new ScrollViewX.OnScrollViewListener() {

            @Override
            public void onScrollChanged(ScrollViewX v, int l, int t, int oldl, int oldt) {

                // Both calls work out the alpha from the view's current getScrollY() rather than
                // from t, so each one reflects where the view is now.
                cd.setAlpha(getAlphaforActionBar(v.getScrollY()));
                setActionBarTitle(getAlphaforActionBar(v.getScrollY()));
            }

            // Maps the scroll offset to 0–255 in a straight line over the first 650 pixels and
            // clamps outside that range. For example, a scrollY of 325 gives 255.0 / 650 * 325 =
            // 127.5, which the cast cuts to 127.
            private int getAlphaforActionBar(int scrollY) {

                int minDist = 0;
                    int maxDist = 650;
                    if (scrollY > maxDist) {
                        return 255;
                    } else if (scrollY < minDist) {
                        return 0;
                    } else {
                        // Calculate alpha between 0 and 255.
                        return (int) ((255.0 / maxDist) * scrollY);
                    }
            }
        });

        if(getIntent() != null){
            mUserId = getIntent().getStringExtra("user_id");
            getAuthorInfo(mUserId);

        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The settings item is consumed with no action. Home finishes the screen, and the item is
        // still passed on to the superclass.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        if(id == android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Fetches the author's profile and fills the screen when the status is "success". A
     * JSONException from a missing field stops the filling at that point: views after it stay as
     * they were and the album request is never queued.
     */
    private void getAuthorInfo(String user_id) {


        // The response listener captures this local queue and uses it to chain the album request
        // once the profile arrives.
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        String url = UrlUtils.getUserProfileUrl(user_id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject obj) {

                System.out.println(obj.toString());

                try {

                    String status = obj.getString("status");

                    if(status.equals("success")){
                        // The progress bar is hidden on success or a network error. Any other
                        // status leaves it showing.
                        mLlProgress.setVisibility(View.GONE);
                        final JSONObject jsonObject = obj.getJSONObject("data");
                        Log.i("data", jsonObject.toString());
                        // avatarUrl, userAlias and userId are final because the contact click
                        // callback reads them later. avatarUrl is also stored with the room.
                        final String avatarUrl = jsonObject.getString("avatar_url");
                        String authorCoverUrl = jsonObject.getString("background_url");
                        final String userAlias = jsonObject.getString("user_alias");

                        final String userId = jsonObject.getString("user_id");
                        JSONArray tagsArray = jsonObject.getJSONArray("tags");

                        ivAvatar.setImageUrl(avatarUrl, MySingleton.getInstance(getApplicationContext()).getImageLoader());
                        ivAuthorCover.setImageUrl(authorCoverUrl, MySingleton.getInstance(getApplicationContext()).getImageLoader());
                        tvUserAlias.setText(userAlias);
                        tvAuthorFrom.setText(String.format(getResources().getString(R.string.autohr_from_and_signup), jsonObject.getString("residence"), "2015-03-08"));
                        // supported_total passes through StringUtils.supportedToString before it
                        // is put into the format string.
                        tvAuthorTotalLike.setText(String.format(getResources().getString(R.string.author_total_like), StringUtils.supportedToString(jsonObject.getString("supported_total"))));

                        // Each tag becomes a new single-line white TextView with padding, added to
                        // the flow layout. Tags are appended here and never cleared.
                        for(int i = 0; i < tagsArray.length(); i++){
                            TextView t = new TextView(getApplicationContext());
                            t.setText(tagsArray.get(i).toString());
                            t.setTextColor(Color.WHITE);
                            t.setBackgroundResource(R.drawable.author_tags_bg);
                            t.setPadding(30,10,30,10);
                            t.setSingleLine(true);
                            mAuthorTags.addView(t, new FlowLayout.LayoutParams(20, 20));
                        }
                        // A gender of 1 selects the "her story" heading. Any other value,
                        // including 0 or an unknown code, selects "his story".
                        if(jsonObject.getInt("gender") == 1){
                            tvAuthorStory.setText(getResources().getString(R.string.author_her_story));
                        }else{
                            tvAuthorStory.setText(getResources().getString(R.string.author_his_story));
                        }
                        tvAuthorStoryContent.setText(jsonObject.getString("description"));
                        llAuthorContact.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // A logged-out user is sent to UserUtils.CheckLoginStates instead.
                                // A logged-in tap with an empty userId does nothing.
                                if(UserUtils.isLogin()){
                                    if(!TextUtils.isEmpty(userId)){
                                        final ChatManager chatManager = ChatManager.getInstance();
                                        chatManager.fetchConversationWithUserId(userId, new AVIMConversationCreatedCallback() {
                                            @Override
                                            public void done(AVIMConversation conversation, AVException e) {
                                                // The error case is checked first, so a failed fetch
                                                // shows its message even when the author is the
                                                // current user. The self-chat toast appears only
                                                // after a fetch succeeds.
                                                if (e != null) {
                                                    Toast.makeText(AuthorActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                                } else if (userId.equals(UserUtils.getUserId())) {
                                                    Toast.makeText(AuthorActivity.this, "无法与自己聊天", Toast.LENGTH_LONG).show();
                                                } else {
                                                    // Registers the conversation and sets the peer's
                                                    // display name to the alias. It then writes the
                                                    // room, its peer id, and the peer's alias and avatar
                                                    // to RoomsTable, all keyed by the conversation id,
                                                    // before opening the chat.
                                                    chatManager.registerConversation(conversation);
                                                    chatManager.getUserInfoFactory().getUserInfoById(userId).setUsername(
                                                            userAlias);
                                                    RoomsTable.getCurrentUserInstance().insertRoom(conversation.getConversationId());
                                                    RoomsTable.getCurrentUserInstance().updateChatToID(
                                                            conversation.getConversationId(), userId);
                                                    RoomsTable.getCurrentUserInstance().updateUserInfo(conversation.getConversationId(), userId,
                                                            userAlias, avatarUrl);
                                                    Log.i("ssdsdsdsd",userAlias);
                                                    Intent intent = new Intent(AuthorActivity.this, ChatActivity.class);
                                                    intent.putExtra("convid", conversation.getConversationId());
                                                    startActivity(intent);
                                                }
                                            }
                                        });

                                    }

                                }else{

                                    UserUtils.CheckLoginStates(AuthorActivity.this);
                                }
                            }
                        });
                        // The album request is queued only here, so albums load only after a
                        // profile succeeds.
                        requestQueue.add(albumListRequest());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A network failure hides the progress bar and shows the shared
                // network-unavailable message.
                error.getMessage();
                mLlProgress.setVisibility(View.GONE);
                MsgUtils.networkUnavaiable();
            }
        });

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Builds the album-list request for mUserId but does not queue it; the caller adds it to the
     * queue.
     */
    private JsonObjectRequest albumListRequest(){
        String url = UrlUtils.getAuthorAlbumUrl(mUserId);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {

                try {
                    String status = obj.getString("status");
                    int statusCode = obj.getInt("code");
                    // The list is filled only when the status is "success" and the code is 0. In
                    // every other case, including parse and network errors, which are silently
                    // dropped, the list view gets no adapter.
                    if(status.equals("success") && statusCode == 0){

                        final JSONArray jsonArray = obj.getJSONObject("data").getJSONArray("list");
                        System.out.println(jsonArray.length());
                        // The adapter and the click handler share the same jsonArray, so a clicked
                        // position indexes straight into the array.
                        mAdapter = new AuthorAlbumAdapter(AuthorActivity.this, jsonArray);
                        mListview.setAdapter(mAdapter);
                        ViewUtils.setListViewHeightBasedOnChildren(mListview);
                        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Log.i("size",""+jsonArray.length());
                                Intent intent = new Intent(AuthorActivity.this, AlbumActivity.class);
                                try {
                                    // If either field is missing, the exception is printed and the
                                    // activity still starts with whatever extras were already set.
                                    intent.putExtra("album_id", jsonArray.getJSONObject(position).getString("album_id"));
                                    intent.putExtra("caption", jsonArray.getJSONObject(position).getString("caption"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ViewUtils.startActivity(AuthorActivity.this, intent);
                            }
                        });
                    }

                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        return  jsonObjectRequest;
    }

    /**
     * Sets the title span's alpha to the opposite of the bar alpha: a bar alpha of 0 gives 255,
     * and 127 gives 128. When the bar is fully opaque at 255, the title is left alone and keeps
     * the last value it was given.
     */
    private void setActionBarTitle(int newAlpha) {
        if(newAlpha != 255){
            mAlphaForegroundColorSpan.setAlpha(255-newAlpha);
            mSpannableString.setSpan(mAlphaForegroundColorSpan, 0, mSpannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(mSpannableString);


        }
    }
}
