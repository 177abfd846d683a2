/*
 * Previews an album draft handed over as a JSON string in the "data" extra, then posts that same
 * JSON to the new-album URL when the release layout is tapped. onCreate parses the extra into
 * mJsonObject and wires the views. A scroll listener fades the action bar background in and the
 * caption title out as the page scrolls. doShowAlbum fills the cover, the user line, price,
 * caption, description and one image per album item; tapping an image opens ImageBrowseActivity at
 * that item's index. newAlbum finishes the screen with result 666 after a success reply and asks
 * the album fragment, if one exists, to reload.
 */
package com.fendalio.pai.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.fendalio.pai.FendaLioActivity;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.MySingleton;
import com.fendalio.pai.R;
import com.fendalio.pai.components.NetworkCircleImageview;
import com.fendalio.pai.components.ScrollViewX;
import com.fendalio.pai.fragments.PhotographerAlbumFragment;
import com.fendalio.pai.utils.AlphaForegroundColorSpan;
import com.fendalio.pai.utils.MsgUtils;
import com.fendalio.pai.utils.UrlUtils;
import com.fendalio.pai.utils.UserUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewActivity extends FendaLioActivity {

    // An empty title until the draft's caption replaces it, so scrolling works without one.
    private SpannableString spannableString = new SpannableString("");
    /**
     * White span whose alpha setActionBarTitle changes on each scroll event so the caption title
     * can fade.
     */
    private AlphaForegroundColorSpan alphaForegroundColorSpan;
    private ScrollViewX scrollView;
    private NetworkImageView networkImageView_cover;
    private NetworkCircleImageview networkCircleImageview_avatar;
    private TextView textView_userinfo,textView_postdate,textView_title,textView_description,textView_tabs,textView_price;
    private LinearLayout relase_layout;
    private LinearLayout album_photo_layout;
    private Intent intent;
    private String data;
    private JSONObject mJsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);

        intent = getIntent();
        data = intent.getStringExtra("data");

        // The title stays blank until the first scroll event sets the faded caption through
        // setActionBarTitle.
        getSupportActionBar().setTitle("");

        // Background drawable for the action bar. It is fully transparent at first, and the scroll
        // listener changes its alpha; it is final because the listener captures it.
        final ColorDrawable cd = new ColorDrawable(Color.rgb(103,137,164));
        getSupportActionBar().setBackgroundDrawable(cd);
        cd.setAlpha(0);

        try {
             // Kept as a field because newAlbum posts this object unchanged as the request body.
             mJsonObject = new JSONObject(data);

            // getString throws when "caption" is absent, so a draft without one falls to the catch
            // and keeps the empty title.
            if (mJsonObject.getString("caption") != null) {
                spannableString = new SpannableString(mJsonObject.getString("caption"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        alphaForegroundColorSpan = new AlphaForegroundColorSpan(0xffffffff);

        networkImageView_cover = (NetworkImageView) findViewById(R.id.album_cover);
        int width = FendaLioApplication.getWidth();
        // The cover is sized to screen width with a 3:2 ratio, for example width 1080 gives height
        // 720.
        int height = width*2/3;
        networkImageView_cover.setLayoutParams(new FrameLayout.LayoutParams(
                width,height));

        networkCircleImageview_avatar = (NetworkCircleImageview) findViewById(R.id.album_avatar);
        textView_userinfo = (TextView) findViewById(R.id.album_userinfo);
        textView_postdate = (TextView) findViewById(R.id.album_posttime);
        textView_price = (TextView) findViewById(R.id.textView_price);
        textView_title = (TextView) findViewById(R.id.album_title);
        textView_tabs = (TextView) findViewById(R.id.tags);
        textView_description = (TextView) findViewById(R.id.description);
        album_photo_layout = (LinearLayout) findViewById(R.id.album_photp);
        relase_layout = (LinearLayout) findViewById(R.id.ll_album_relase);
        scrollView = (ScrollViewX) findViewById(R.id.scrollview);

        scrollView.setOnScrollViewListener(new ScrollViewX.OnScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollViewX v, int l, int t, int oldl, int oldt) {
                cd.setAlpha(getAlphaforActionBar(v.getScrollY()));
                setActionBarTitle(getAlphaforActionBar(v.getScrollY()));
            }

            // Maps scroll distance linearly onto 0..255 and clamps beyond 650 px. For example
            // scrollY 325 gives (255/650)*325 = 127.5, truncated to 127.
            private int getAlphaforActionBar(int scrollY) {
                int minDist = 0, maxDist = 650;
                if (scrollY > maxDist){
                    return 255;
                }else if(scrollY < minDist){
                    return 0;
                }else{
                    return (int)((255.0/maxDist)*scrollY);
                }
            }
        });
        // Tapping the release layout submits the draft; a JSON error while sending is only
        // printed.
        relase_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    newAlbum();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            // doShowAlbum parses the same string again on its own, so a parse failure there stops
            // filling the views wherever it happens.
            doShowAlbum(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_review, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any missing key makes getString throw, which ends the fill part-way with the fields and
     * images added so far; onCreate catches it.
     */
    private void doShowAlbum(String doc) throws JSONException {
        JSONObject jsonObject = new JSONObject(doc);

        // Filled in step, so index i in photos, texts and titles always refers to the same album
        // item; all three go to ImageBrowseActivity whole.
        final ArrayList<String> photos = new ArrayList<>();
        final ArrayList<String> texts = new ArrayList<>();
        final ArrayList<String> titles = new ArrayList<>();

        networkImageView_cover.setImageUrl(jsonObject.getString("cover_url"), MySingleton.getInstance(getApplicationContext()).getImageLoader());
        networkCircleImageview_avatar.setImageUrl(UserUtils.getAvatarUrl(),
                MySingleton.getInstance(getApplicationContext()).getImageLoader());

        // The avatar and user line come from the signed-in user through UserUtils, not from the
        // draft JSON.
        textView_userinfo.setText(UserUtils.getUserAlias() + "    " + UserUtils.getResidence());
        textView_price.setText(jsonObject.getString("price"));
        textView_title.setText(jsonObject.getString("caption"));
        textView_tabs.setText("");
        textView_description.setText(jsonObject.getString("description"));
        JSONArray album_items = jsonObject.getJSONArray("album_items");

        for (int i = 0; i < album_items.length(); i++) {
            final NetworkImageView imageView = new NetworkImageView(getApplicationContext());
            photos.add(album_items.getJSONObject(i).getString("image_url"));
            texts.add(album_items.getJSONObject(i).getString("description"));
            titles.add(album_items.getJSONObject(i).getString("caption"));
            imageView.setImageUrl(album_items.getJSONObject(i).getString("image_url"), MySingleton.getInstance(getApplicationContext()).getImageLoader());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Log.i("image_URL",album_items.getJSONObject(i).getString("image_url"));

            final int index = i;
            // Until the image has a height, each layout pass checks for a downloaded bitmap and
            // then sizes the view to screen width while keeping the bitmap's ratio. For example
            // width 1080 and a 800x600 bitmap give 1080*600/800 = 810. After that the height is
            // non-zero, so the listener does nothing.
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()  {
                @Override
                public void onGlobalLayout() {
                    if (imageView.getHeight() == 0) {
                        Drawable drawing = imageView.getDrawable();
                        if (drawing == null) {
                            return; // Checking if the image is already downloaded
                        }
                        // The drawable is cast to BitmapDrawable to read the pixel size of the
                        // loaded image.
                        Bitmap bitmap = ((BitmapDrawable) drawing).getBitmap();
                        int height = FendaLioApplication.getWidth() * bitmap.getHeight()
                                / bitmap.getWidth();
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                                FendaLioApplication.getWidth(), height));
                    }
                }
            });
            // Zero height keeps the image from taking space before its bitmap arrives; the layout
            // listener above replaces these params.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked position goes with the full lists so the browser can page
                    // through every item starting from the one tapped.
                    Intent intent = new Intent(ReviewActivity.this, ImageBrowseActivity.class);
                    intent.putExtra("index", index);
                    intent.putExtra("texts", texts);
                    intent.putExtra("titles", titles);
                    intent.putStringArrayListExtra("album_items", photos);
                    startActivity(intent);
                }
            });
            album_photo_layout.addView(imageView);
        }
    }

    /**
     * Fades the caption title against the bar: title alpha is 255 minus the bar alpha, so bar
     * alpha 127 gives title alpha 128. At 255 the title is left as it was last set.
     */
    private void setActionBarTitle(int newAlpha) {
        if (newAlpha == 255) {

        } else {
            alphaForegroundColorSpan.setAlpha(255 - newAlpha);
            spannableString.setSpan(this.alphaForegroundColorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(spannableString);
        }
    }

    /**
     * Sends mJsonObject as the POST body to the new-album URL through the shared request queue.
     */
    public void newAlbum() throws JSONException {
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        Log.i("dates",mJsonObject.toString());
        String url = UrlUtils.getNewAlbumUrl();
        Log.i("url",url);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,url,mJsonObject,new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                Log.i("Response:%n %s", response.toString());
                try {
                    // On "success", result code 666 is set for the caller and the fragment's
                    // static instance reloads the user's albums before the screen closes. Any
                    // other status shows the server's "msg" text.
                    if (response.getString("status").equals("success")) {
                        setResult(666);
                        if (PhotographerAlbumFragment.photographerAlbumFragment != null) {
                            PhotographerAlbumFragment.photographerAlbumFragment.albumListRequest(UserUtils.getUserId());
                        }
                        finish();
                    } else {
                        Toast.makeText(ReviewActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply without the expected keys shows the generic retry message; a
                    // transport error goes to the error listener instead.
                    MsgUtils.tryAgainLater();
                }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                MsgUtils.networkUnavaiable();
            }
        });
        requestQueue.add(req);
    }

}
