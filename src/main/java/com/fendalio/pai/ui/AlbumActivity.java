/*
 * Shows one album, named by the album_id extra. A GET request fills the cover, author, price,
 * tags, description and a column of photos, and only then reveals the content and wires the chat
 * and booking buttons. Scrolling fades the action bar in and the title out, through a shared
 * ColorDrawable and alpha span. The like item's icon and the notLiked flag come from a support
 * query made when the menu is built, and each tap flips both before a PUT or DELETE is sent.
 * Sharing reuses the title, author, cover and share link saved by the album request, and a
 * successful booking result can finish this activity with a success result.
 */
package com.fendalio.pai.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.Request;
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
import com.fendalio.pai.cn.sharesdk.onekeyshare.OnekeyShare;
import com.fendalio.pai.components.NetworkCircleImageview;
import com.fendalio.pai.components.ScrollViewX;
import com.fendalio.pai.controller.ChatManager;
import com.fendalio.pai.db.RoomsTable;
import com.fendalio.pai.utils.AlphaForegroundColorSpan;
import com.fendalio.pai.utils.MsgUtils;
import com.fendalio.pai.utils.StringUtils;
import com.fendalio.pai.utils.UrlUtils;
import com.fendalio.pai.utils.UserUtils;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumActivity extends FendaLioActivity {

    private LinearLayout speak_layout;
    private LinearLayout book_layout;
    private LinearLayout album_photo_layout;
    /**
     * Kept from onCreate so that later menu taps and requests can read the album_id extra again.
     */
    private Intent intent;

    /**
     * One span instance is reused for every title update; setActionBarTitle changes its alpha and
     * attaches it again.
     */
    private AlphaForegroundColorSpan alphaForegroundColorSpan;
    private SpannableString spannableString;

    /**
     * Both views load through the shared image loader from MySingleton once the album response
     * arrives.
     */
    private NetworkCircleImageview networkCircleImageview_avatar;
    private NetworkImageView networkImageView_cover;

    //Textview
    private TextView textView_userinfo;
    private TextView textView_postdate;
    private TextView textView_price;
    private TextView textView_title;
    private TextView textView_tags;
    private TextView textView_description;
    private ProgressBar progressBar;
    /**
     * ScrollViewX is used for its scroll listener, which drives the action bar fade.
     */
    private ScrollViewX scrollView;

    /**
     * shareUrl, along with title, coverUrl and user below, is set only on the album request's
     * success path and is null until then; the share action reads all four.
     */
    private String shareUrl;

    /**
     * Online config value; the share action turns SSO off only when it equals "0".
     */
    private String enableSSO;
    private String title;
    private String coverUrl;
    private String user;

    // true while the album is not yet supported by the current user
    private boolean notLiked = false;
    /**
     * Assigned in onCreateOptionsMenu; both the support query and like taps change its icon, so
     * they rely on the menu being built first.
     */
    private MenuItem actionbarLikeItem;

    /**
     * Request code that ties BookingActivity's result back to onActivityResult.
     */
    public static final int BOOK_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        intent = getIntent();
        getSupportActionBar().setTitle("");
        // The action bar gets a color drawable whose alpha starts at 0, so the bar is transparent
        // over the cover until the scroll listener raises it.
        final ColorDrawable cd = new ColorDrawable(Color.rgb(103, 137, 164));
        getSupportActionBar().setBackgroundDrawable(cd);
        cd.setAlpha(0);

        enableSSO = OnlineConfigAgent.getInstance().getConfigParams(this,"enableSSO");
        OnlineConfigAgent.getInstance().setDebugMode(true);
        Log.i("enableSSO",enableSSO);

        // Default title, replaced by the caption extra when one is present; setActionBarTitle
        // colors this string.
        spannableString = new SpannableString("专辑");


        // The request is started before the view lookups below; its listeners use those view
        // fields when the response arrives.
        getAlbumInfo(intent.getStringExtra("album_id"));

        if(intent.getStringExtra("caption")!= null) {
            spannableString = new SpannableString(intent.getStringExtra("caption"));
        }
        alphaForegroundColorSpan = new AlphaForegroundColorSpan(Color.WHITE);


        networkImageView_cover = (NetworkImageView) findViewById(R.id.album_cover);

        int width = FendaLioApplication.getWidth();
        // The cover keeps a 3:2 ratio at full screen width; for example, a width of 1080 gives a
        // height of 720.
        int height = width*2/3;
        networkImageView_cover.setLayoutParams(new FrameLayout.LayoutParams(width,height));

        networkCircleImageview_avatar = (NetworkCircleImageview)findViewById(R.id.album_avatar);
        textView_userinfo = (TextView)findViewById(R.id.album_userinfo);
        textView_postdate = (TextView)findViewById(R.id.album_posttime);
        textView_price = (TextView)findViewById(R.id.textView_price);
        textView_title = (TextView)findViewById(R.id.album_title);
        textView_tags = (TextView)findViewById(R.id.tags);
        textView_description = (TextView)findViewById(R.id.description);

        album_photo_layout = (LinearLayout)findViewById(R.id.album_photp);
        speak_layout =(LinearLayout)findViewById(R.id.speaklly);
        book_layout=(LinearLayout)findViewById(R.id.booklly);

        scrollView = (ScrollViewX)findViewById(R.id.scrollview);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        //由于speak和book共一行显示，因此对Layout进行加权
        speak_layout.setLayoutParams(new LinearLayout.LayoutParams(width / 2, ViewGroup.LayoutParams.WRAP_CONTENT));
        book_layout.setLayoutParams(new LinearLayout.LayoutParams(width / 2, ViewGroup.LayoutParams.WRAP_CONTENT));



        // On every scroll the same alpha is applied to the bar background and, inverted, to the
        // title, so the bar fades in while the title fades out.
        scrollView.setOnScrollViewListener(new ScrollViewX.OnScrollViewListener(){
            @Override
            public void onScrollChanged(ScrollViewX v, int l, int t, int oldl, int oldt) {
                cd.setAlpha(getAlphaforActionBar(v.getScrollY()));
                setActionBarTitle(getAlphaforActionBar(v.getScrollY()));
            }

            // Maps the scroll offset linearly onto 0 to 255 over the first 650 pixels and clamps
            // above that. For example, scrollY 325 gives 255.0 / 650 * 325 = 127.5, truncated to
            // 127, and 650 or more gives 255.
            private int getAlphaforActionBar(int scrollY) {
                int minDist = 0, maxDist = 650;
                if (scrollY > maxDist){
                    return 255;
                }else if(scrollY < minDist){
                    return 0;
                }else{
                    return (int) (255.0 / maxDist * scrollY);
                }
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_album, menu);
        // The item must be stored before getIsSupport runs, since that request's response sets
        // this item's icon.
        actionbarLikeItem = menu.findItem(R.id.action_like);

        //对收藏进行设置
        getIsSupport(intent.getStringExtra("album_id"));
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        // Up navigation finishes the activity, but the method still goes on to call the superclass
        // afterwards.
        if (id == android.R.id.home) {
            finish();
        }
        if(id == R.id.action_like){
            //收藏
            if (UserUtils.isLogin()){
                Log.i("token",UserUtils.getToken());

                // notLiked true means not yet supported, so this click supports the album. The icon
                // and flag flip at once, without waiting for the server's answer.
                if(notLiked){

                    actionbarLikeItem.setIcon(R.mipmap.ic_action_liked);
                    doSupport(intent.getStringExtra("album_id"));
                    notLiked = false;
                }
                else{
                    actionbarLikeItem.setIcon(R.mipmap.ic_action_like);
                    unDoSupport(intent.getStringExtra("album_id"));
                    notLiked = true;
                }


            }
            else{
                UserUtils.CheckLoginStates(this);
            }

        }
        // Builds a one-key share from fields that only getAlbumInfo's success path sets.
        if (id == R.id.action_share) {
            //分享
            Log.i("share","share");
            // ShareSDK is initialized on each share tap, before the OnekeyShare is built.
            ShareSDK.initSDK(this);
            OnekeyShare oks = new OnekeyShare();
            //关闭sso授权
            if (enableSSO.equals("0")){
                oks.disableSSOWhenAuthorize();
            }

            oks.setTitle(title+"-"+user);
            // The text is title-author, followed by the share link and a fixed tag.
            String text = title+"-"+user+"    "+shareUrl+"   @旅拍App";
            oks.setText(text);
            oks.setImageUrl(coverUrl);
            oks.setUrl(shareUrl);
            oks.show(this);
        }
        return super.onOptionsItemSelected(item);

    }


    /**
     * Fetches the album by GET. Views are filled only when status is "success" and code is 0. In
     * any other case the content stays hidden; a JSON or network error also drops the progress bar
     * and shows a message.
     */
    private void getAlbumInfo(final String album_id) {

        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        String url = UrlUtils.getAlbumInfoUrl(album_id);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, //请求url和请求的内容，因为只是Get，内容为null

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        try {
                            String status = obj.getString("status");
                            int statusCode = obj.getInt("code");
                            // Both checks must pass; a response with another status or code falls
                            // through and leaves the progress bar showing.
                            if (status.equals("success") && statusCode == 0) {
                                JSONObject jsonObject = obj.getJSONObject("data");
                                final String avatarUrl = jsonObject.getJSONObject("author").getString("avatar_url");
                                final String userAlias = jsonObject.getJSONObject("author").getString("user_alias");
                                // Saved for the share title and text.
                                user = userAlias;
                                final String userId = jsonObject.getJSONObject("author").getString("user_id");
                                String residence = jsonObject.getJSONObject("author").getString("residence");
                                JSONArray tags = jsonObject.getJSONArray("tags");

                                // The three lists are filled in the same loop, so position i in
                                // each belongs to the same album item; every photo's click
                                // listener shares them.
                                final ArrayList<String> photos = new ArrayList<String>();
                                final ArrayList<String> texts = new ArrayList<String>();
                                final ArrayList<String> titles = new ArrayList<String>();

                                final JSONArray album_items = jsonObject.getJSONArray("album_items");

                                // Each tag becomes "#tag" followed by two spaces; for example,
                                // tags a and b give "#a  #b  ".
                                String tagString = "";

                                //设置Tab
                                for (int i = 0; i < tags.length(); i++) {
                                    tagString += "#" + tags.get(i) + "  ";
                                }

                                // The book button is wired here so that its listener carries this
                                // author and the price already formatted by moneyToString.
                                BookButtonInit(avatarUrl,userId,userAlias,StringUtils.moneyToString(jsonObject.getString("price")),album_id);

                                // The cover, share link and caption are kept for the share action.
                                coverUrl = jsonObject.getString("cover_url");
                                shareUrl = jsonObject.getString("share_url");
                                title = jsonObject.getString("caption");

                                networkImageView_cover.setImageUrl(jsonObject.getString("cover_url"), MySingleton.getInstance(getApplicationContext()).getImageLoader());
                                networkCircleImageview_avatar.setImageUrl(avatarUrl, MySingleton.getInstance(getApplicationContext()).getImageLoader());
                                textView_userinfo.setText(userAlias + "    " + residence);
                                // Only the text before the first space of created_at is shown
                                // after the label; for example, "A B" shows "A".
                                textView_postdate.setText(getString(R.string.album_create) + jsonObject.getString("created_at").split(" ")[0]);
                                textView_price.setText(StringUtils.moneyToString(jsonObject.getString("price")));
                                textView_title.setText(jsonObject.getString("caption"));
                                textView_tags.setText(tagString);
                                textView_description.setText(jsonObject.getString("description"));

                                for (int i = 0; i < album_items.length(); i++) {
                                    // One image view per item, added to the column in the order
                                    // the server lists them.
                                    final NetworkImageView imageView = new NetworkImageView(getApplicationContext());
                                    photos.add(album_items.getJSONObject(i).getString("image_url"));
                                    texts.add(album_items.getJSONObject(i).getString("description"));
                                    titles.add(album_items.getJSONObject(i).getString("caption"));
                                    imageView.setImageUrl(album_items.getJSONObject(i).getString("image_url"), MySingleton.getInstance(getApplicationContext()).getImageLoader());
                                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                                    Log.i("image_URL", album_items.getJSONObject(i).getString("image_url"));

                                    // A copy of i, captured by this item's click listener as the
                                    // start position in the browser.
                                    final int index = i;
                                    // Layout can run before the image arrives. While the height is
                                    // still 0 and a bitmap is present, the view is resized to
                                    // screen width with the bitmap's aspect ratio; for example,
                                    // width 1080 and an 800x600 bitmap give 1080 * 600 / 800 =
                                    // 810. Once a non-zero height is set, later layouts skip this.
                                    imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            if (imageView.getHeight() == 0) {
                                                Drawable drawing = imageView.getDrawable();

                                                if (drawing != null) {
                                                    // The cast requires the image loader to have set a
                                                    // BitmapDrawable.
                                                    Bitmap bitmap = ((BitmapDrawable) drawing).getBitmap();
                                                    int imageHeight = FendaLioApplication.getWidth() * bitmap.getHeight() / bitmap.getWidth();
                                                    imageView.setLayoutParams(new LinearLayout.LayoutParams(FendaLioApplication.getWidth(), imageHeight));
                                                }
                                            }
                                        }
                                    });

                                    // Starts at height 0 so the layout listener above can tell the
                                    // view has not yet been sized.
                                    imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

                                    imageView.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // Passes the full lists and the tapped index, so the
                                            // browser can page through every photo of the album.
                                            Intent intent = new Intent(AlbumActivity.this,ImageBrowseActivity.class);
                                            intent.putExtra("index", index);
                                            intent.putExtra("texts",texts);
                                            intent.putExtra("titles",titles);
                                            // photos goes in as a string array list, while texts
                                            // and titles go through the Serializable overload of
                                            // putExtra.
                                            intent.putStringArrayListExtra("album_items", photos);

                                            startActivity(intent);
                                        }
                                    });

                                    album_photo_layout.addView(imageView);

                                }

                                // The content, chat and book areas appear only here, after every
                                // view has been filled.
                                progressBar.setVisibility(View.GONE);

                                scrollView.setVisibility(View.VISIBLE);
                                speak_layout.setVisibility(View.VISIBLE);
                                book_layout.setVisibility(View.VISIBLE);

                                speak_layout.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {

                                        // The chat button opens a conversation with the album
                                        // author; if userId is empty, the tap does nothing.
                                        if(UserUtils.isLogin()) {
                                            Log.i("userid",userId);
                                            if (!TextUtils.isEmpty(userId)) {
                                                final ChatManager chatManager = ChatManager.getInstance();
                                                // The conversation is fetched before the self-check,
                                                // so tapping one's own album still asks the chat
                                                // service and then only shows a toast.
                                                chatManager.fetchConversationWithUserId(userId, new AVIMConversationCreatedCallback() {
                                                    @Override
                                                    public void done(final AVIMConversation conversation, AVException e) {
                                                        if (e != null) {
                                                            Toast.makeText(AlbumActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                                        } else {
                                                            if (userId.equals(UserUtils.getUserId())) {
                                                                Toast.makeText(AlbumActivity.this, "无法与自己聊天", Toast.LENGTH_LONG).show();
                                                            } else {
                                                                // Registers the conversation, stores the author's
                                                                // alias, and writes the room row with the author's
                                                                // id, name and avatar before ChatActivity opens with
                                                                // the conversation id.
                                                                chatManager.registerConversation(conversation);
                                                                chatManager.getUserInfoFactory().getUserInfoById(userId)
                                                                        .setUsername(userAlias);
                                                                RoomsTable.getCurrentUserInstance().insertRoom(conversation.getConversationId());
                                                                RoomsTable.getCurrentUserInstance().updateChatToID(conversation.getConversationId(), userId);
                                                                RoomsTable.getCurrentUserInstance().updateUserInfo(conversation.getConversationId(), userId, userAlias, avatarUrl);
                                                                Intent intent = new Intent(AlbumActivity.this, ChatActivity.class);
                                                                intent.putExtra("convid", conversation.getConversationId());
                                                                startActivity(intent);
                                                            }
                                                        }
                                                    }
                                                });
                                            }

                                        }else{
                                            UserUtils.CheckLoginStates(AlbumActivity.this);
                                        }
                                    }
                                });



                            }

                        } catch (JSONException e) {
                            // A missing key or wrong type ends here even if some views were
                            // already filled, since they are set one after another.
                            System.out.println(e.toString());
                            progressBar.setVisibility(View.GONE);
                            MsgUtils.tryAgainLater();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.getMessage();
                        progressBar.setVisibility(View.GONE);
                        MsgUtils.networkUnavaiable();
                    }
                }

        );


        // Queued on the application-wide request queue; nothing is sent before this add.
        requestQueue.add(jsonObjectRequest);
    }



    /**
     * Fades the title opposite to the bar; for example, a bar alpha of 100 gives the span alpha
     * 155. At 255 the title is not updated, so it keeps whatever alpha the previous call set.
     */
    private void setActionBarTitle(int newAlpha) {
        if(newAlpha != 255){
            alphaForegroundColorSpan.setAlpha(255-newAlpha);
            // The span covers the whole string; setting the same span object again moves it rather
            // than adding a second one, and setTitle is called again to show the change.
            spannableString.setSpan(alphaForegroundColorSpan,0,spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(spannableString);
        }

    }



    /**
     * Asks whether the current user supports the album. supported_status 1 shows the liked icon
     * and leaves notLiked false. Any other value sets notLiked true with the unliked icon. On a
     * failure or bad JSON, the icon stays as inflated and notLiked stays false.
     */
    private void getIsSupport(final String albumId) {
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        String url = UrlUtils.getSupportUrl(albumId);
        // The support URL is shared with doSupport and unDoSupport: GET reads the state, PUT adds
        // support and DELETE removes it.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        try {
                            String status = obj.getString("status");
                            int statusCode = obj.getInt("code");
                            if (status.equals("success") && statusCode == 0) {
                                JSONObject jsonObject = obj.getJSONObject("data");
                                int supported = jsonObject.getInt("supported_status");

                                if (supported == 1){
                                    actionbarLikeItem.setIcon(R.mipmap.ic_action_liked);
                                }else{
                                    notLiked = true;
                                    actionbarLikeItem.setIcon(R.mipmap.ic_action_like);
                                }

                            }
                        } catch (JSONException e) {


                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }

        );
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Sends PUT to the support URL. The icon and notLiked were already switched by
     * onOptionsItemSelected, and this method does not change them whatever the reply.
     */
    private void doSupport(final String albumId) {
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        String url = UrlUtils.getSupportUrl(albumId);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        try {
                            String status = obj.getString("status");
                            int statusCode = obj.getInt("code");
                            if (status.equals("success") && statusCode == 0) {

                            }
                        } catch (JSONException e) {


                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }

        );
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Sends DELETE to the support URL after the caller has switched the icon and set notLiked; the
     * reply changes neither.
     */
    private void unDoSupport(final String albumId) {
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        String url = UrlUtils.getSupportUrl(albumId);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.DELETE, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        try {
                            String status = obj.getString("status");
                            int statusCode = obj.getInt("code");
                            if (status.equals("success") && statusCode == 0) {

                            }
                        } catch (JSONException e) {


                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }

        );
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Sets the book button's listener with the author and album data from the album response, and
     * is called only once that response succeeds.
     */
    public void BookButtonInit(final String avatarUrl,final String userId,final String name,final String price,final String albumId) {
    book_layout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (UserUtils.isLogin()) {
                // Photographers only get a toast and cannot book.
                if (UserUtils.isPhotographer()) {
                    Toast.makeText(AlbumActivity.this, "摄影师不能主动预约", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent();
                    i.putExtra("avatarurl", avatarUrl);
                    i.putExtra("userid", userId);
                    i.putExtra("name", name);
                    i.putExtra("price", price);
                    i.putExtra("albumId",albumId);
                    i.setClass(view.getContext(), BookingActivity.class);
                    // Started for a result so that onActivityResult can react to a completed
                    // booking.
                    startActivityForResult(i,BOOK_REQUEST);
                }
            } else {
                UserUtils.CheckLoginStates(AlbumActivity.this);
            }
        }
    });

}

    /**
     * Acts only when the booking screen returned RESULT_OK with a result extra of "success"; in
     * that case data must be non-null and carry that extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == BOOK_REQUEST && resultCode == Activity.RESULT_OK){
            if(data.getStringExtra("result").equals("success")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The dialog cannot be dismissed by back or an outside touch, so the user must
                // pick one of the two buttons.
                builder.setMessage("预约成功！")
                        .setCancelable(false)
                        .setPositiveButton("去查看预约状态", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            //跳转预约状态页面
                                Intent returnIntent = new Intent();
                                // Passes success up to the activity that opened this one, then
                                // closes.
                                returnIntent.putExtra("result","success");
                                setResult(Activity.RESULT_OK,returnIntent);
                                AlbumActivity.this.finish();
                            }
                        })
                        .setNegativeButton("暂时不去", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Declining closes the dialog and leaves the album open.
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            }
        }
    }
}
