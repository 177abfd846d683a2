/*
 * Lets a photographer edit their profile's background image, residence, tags and description, then
 * saves them to the server in one PUT request. onCreate fills the views from values stored through
 * UserUtils and draws each tag as an image span. The editor screens it opens can write back
 * through the static setters, which reach the static view fields. Choosing a background first
 * requests an upload token; the picked image then goes through a clip screen, and the clipped
 * file's path is kept in path. Saving uploads that file with the token when a path exists, then
 * sends the edited fields; a successful reply is stored locally and closes the screen.
 */
package com.fendalio.pai.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.fendalio.pai.FendaLioActivity;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.MySingleton;
import com.fendalio.pai.R;
import com.fendalio.pai.components.ClipImageChooserManager;
import com.fendalio.pai.utils.DensityUtils;
import com.fendalio.pai.utils.MsgUtils;
import com.fendalio.pai.utils.UrlUtils;
import com.fendalio.pai.utils.UserUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotographerInfoEditActivity extends FendaLioActivity implements ImageChooserListener {
    private RelativeLayout rlySettingBG, rlyResidence, rlyTagEdit, rlyDescription;
    private ClipImageChooserManager mImageChooserManager;
    private ImageView imageView;
    /**
     * Static, like tvLocation and tagText, so the static setters called from other screens can
     * write into the open screen; each setter does nothing while its field is still null.
     */
    private static EditText etvDescription;
    /**
     * Request code for the clip screen; onActivityResult matches it to take the clipped image's
     * path.
     */
    static int REQUEST_CLIP_PICTURE = 400;
    private static TextView tvLocation;
    private static TextView tagText;
    /**
     * File path of the clipped background image; it stays null until a clip returns, and while it
     * is null saving sends no background.
     */
    public String path;
    /**
     * Mirrors the residence text last written by setLocateProvince or setLocateCity.
     */
    public static String location = null;
    /**
     * Drawable of the most recently rendered tag; each tag gets its own ImageSpan built from it.
     */
    private BitmapDrawable bd;
    //设置标签需要的SpannableStringBuilder对象
    private SpannableStringBuilder sb = new SpannableStringBuilder();
    /**
     * Upload token from getToken; it is filled asynchronously, so saving uses whatever the last
     * successful reply gave at that moment.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photographer_info_edit);
        getSupportActionBar().setTitle("摄影师详情编辑");
        // Cleared because the field is static and would otherwise keep a residence chosen on an
        // earlier visit.
        location = null;
        rlySettingBG = (RelativeLayout) findViewById(R.id.rly_setbg);
        rlyResidence = (RelativeLayout) findViewById(R.id.rly_residence);
        rlyTagEdit = (RelativeLayout) findViewById(R.id.rly_tag);
        rlyDescription = (RelativeLayout) findViewById(R.id.rly_description);
        tagText = (TextView) findViewById(R.id.tv_tags);
        imageView = (ImageView) findViewById(R.id.iv_photographer_bg);
        etvDescription = (EditText) findViewById(R.id.etv_description);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        // Residence, background, tags and description all start from the values saved locally by
        // UserUtils, which a successful save reply updates.
        tvLocation.setText(UserUtils.getResidence());
        //导入图片
        ImageLoader imageLoader = MySingleton.getInstance(getApplicationContext()).getImageLoader();
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
                R.mipmap.bg_photographer, R.mipmap.bg_photographer);
        // Loads the stored background URL asynchronously; the bundled bg_photographer image shows
        // while loading and on failure.
        imageLoader.get(UserUtils.getBackgroundUrl(), listener);
        //设置标签
        try {
            // Stored tags are a JSON array string such as ["travel","kids"]; an unparsable string
            // skips the tag display, but the rest of onCreate still runs.
            JSONArray jsonArray = new JSONArray(UserUtils.getTags());
        /*
        *遍历标签数组，显示数组中的内容，
        *将标签内容转换成View显示
        * */
            for (int i = 0; i < jsonArray.length(); i++) {
                String str = jsonArray.getString(i);
                // Empty tags are skipped, so they add neither text nor a blank span.
                if (str.length() > 0) {
                    // Each tag is drawn as a picture of a rounded TextView. With an empty sb, tag
                    // "travel" appends "travel " (length 7), and the span covers 0..6, leaving the
                    // separating space as plain text; a next tag "kids" takes 7..11.
                    TextView tv = createContactTextView(str);
                    tv.setTextColor(Color.WHITE);
                    // Overrides the size 50 set in createContactTextView with 16dp converted to
                    // pixels, which is why the unit is COMPLEX_UNIT_PX.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dip2px(16));
                    tv.setPadding(DensityUtils.dip2px(20), DensityUtils.dip2px(2),
                            DensityUtils.dip2px(20), DensityUtils.dip2px(2));
                /*
                 *将标签名内容转换成Bitmap，并定位
                 * */
                    bd = (BitmapDrawable) EditTagActivity.convertViewToDrawable(tv);
                    // An ImageSpan needs bounds to draw; the drawable's own size keeps the tag at
                    // the rendered TextView's size.
                    bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
                /*
                * 将标签内容加入SpannableStringBuilder对象
                1、用空格来将两个标签分开，在分开标签的同时，更方便用户添加/编辑/删除标签。
                * */
                    sb.append(str + " ");
                /*
                * 给SpannableStringBuilder对象设置图片
                * */
                    sb.setSpan(new ImageSpan(bd), sb.length() - (str.length() + 1), sb.length() - 1
                            , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        /*
        * 最后将SpannableStringBuilder加入到TextView
        **/
            tagText.setText(sb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty stored description leaves the field as the layout defines it.
        if (UserUtils.getDescription().length() > 0) {
            etvDescription.setText(UserUtils.getDescription());
        }

        rlySettingBG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token request is asynchronous and starts alongside the chooser, so token is
                // set only once its reply arrives; type 0 selects which token URL UrlUtils builds.
                getToken(0);
                chooserImager(imageView);
            }
        });

        rlyResidence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a request code, so onActivityResult never sees its result; the
                // static setters let another screen update the shown residence.
                Intent mIntent = new Intent(PhotographerInfoEditActivity.this, LocationSelectActivity.class);
                startActivity(mIntent);
            }
        });

        rlyTagEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(PhotographerInfoEditActivity.this, EditTagActivity.class);
                // Concatenating with "" yields a plain String without the tag spans, so the editor
                // receives text such as "travel kids ", and no extra when there are no tags.
                String string = "" + tagText.getText();
                if (string.length() > 0) {
                    mIntent.putExtra("tags", string);
                }
                startActivity(mIntent);
            }
        });

        rlyDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(PhotographerInfoEditActivity.this, DescriptionEditActivity.class);
                // The current description is passed only when non-empty.
                String string = "" + etvDescription.getText();
                if (string.length() > 0) {
                    mIntent.putExtra("des", string);
                }
                startActivity(mIntent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_photographer_info_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            Log.i("save", "save");
            // A clipped image path decides between uploading first and sending the fields
            // directly; both branches build the tag list the same way.
            if (getFilePath() != null) {
                UploadManager uploadManager = new UploadManager(FendaLioApplication.getUploadConfiguration());
                // The key is left null, and the key that the reply returns is what the background
                // URL is built from.
                uploadManager.put(getFilePath(), null, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // A failed upload (network, or no valid token yet) has no response: the
                        // screen stays open and nothing is sent.
                        if (!info.isOK()) {
                            MsgUtils.tryAgainLater();
                            return;
                        }
                        try {
                            JSONArray list = new JSONArray();
                            String string = tagText.getText().toString();
                            if (string.length() > 0) {
                                Log.i("string", string);
                                // Splitting on single spaces, text "travel kids " gives
                                // ["travel","kids"]; empty pieces from doubled spaces are dropped
                                // by the length check.
                                String[] strings = string.split(" ");
                                for (int i = 0; i < strings.length; i++) {
                                    String str = strings[i];
                                    if (str.length() > 0) {
                                        list.put(str);
                                    }
                                }
                            }
                            // The background URL is a fixed prefix plus the uploaded key; a reply
                            // without a key field throws, and no update is sent.
                            updateUserInfo("" + tvLocation.getText(), list, "http://bucket.cdn.example/" + response.getString("key"), "" + etvDescription.getText());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
            } else {
                try {
                    JSONArray list = new JSONArray();
                    String string = tagText.getText().toString();
                    if (string.length() > 0) {
                        Log.i("string", string);
                        String[] strings = string.split(" ");
                        for (int i = 0; i < strings.length; i++) {
                            String str = strings[i];
                            if (str.length() > 0) {
                                list.put(str);
                            }
                        }
                    }
                    // Passing null for the background leaves background_url out of the request
                    // body.
                    updateUserInfo("" + tvLocation.getText(), list, null, "" + etvDescription.getText());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The up arrow closes the screen without saving.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the shown residence with the province alone, so a later setLocateCity appends to
     * it.
     */
    public static void setLocateProvince(String province) {
        if (tvLocation != null) {
            tvLocation.setText(province);
            location = province;
        }
    }

    /**
     * Appends the city to whatever text is shown, joined by two spaces: province "Zhejiang" then
     * city "Hangzhou" gives "Zhejiang  Hangzhou".
     */
    public static void setLocateCity(String city) {
        if (tvLocation != null) {
            String province = "" + tvLocation.getText();
            tvLocation.setText(province + "  " + city);
            location = province + "  " + city;
        }
    }

    /**
     * Replaces the tag text with the given builder, spans included; save later splits whatever
     * text it holds.
     */
    public static void setTags(final SpannableStringBuilder sb) {
        if (tagText != null) {
            tagText.setText(sb);
        }
    }

    public static void setDes(String data) {
        if (etvDescription != null) {
            etvDescription.setText(data);
        }
    }

    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        // Posted to the UI thread, so the preview update touches views there whichever thread
        // delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (chosenImage != null) {
                    System.out.println(chosenImage.getFilePathOriginal());
                    // Shows the small thumbnail in the view only; the file that save uploads comes
                    // from path, set in onActivityResult.
                    imageView.setImageURI(Uri.parse(new File(chosenImage
                            .getFileThumbnailSmall()).toString()));
                }
            }
        });

    }

    @Override
    public void onError(String s) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful pick under code 291 or 294 prepares the clip screen marked as a cover, but
        // only 291 launches it, passing the picked URI.
        if (resultCode == RESULT_OK && (requestCode == 291 || requestCode == 294)) {
            Intent intent = new Intent(this, ClipPictureActivity.class);
            intent.putExtra("isCover", true);
            if (requestCode == 291) {
                intent.putExtra("code", 291);
                intent.setData(data.getData());
                startActivityForResult(intent, REQUEST_CLIP_PICTURE);
            }
        }
        // path is taken from the returned URI whenever data comes back, whatever the result code;
        // only result code 291 also hands the data to the chooser manager.
        if (requestCode == REQUEST_CLIP_PICTURE && data != null) {
            path = getRealFilePath(this, data.getData());
            if (resultCode == 291) {
                mImageChooserManager.submit(291, data);
            }
        }
    }

    public void chooserImager(ImageView ivBackground) {
        imageView = ivBackground;
        // A new manager is built for each pick, with this screen as listener, so onImageChosen
        // receives its result.
        mImageChooserManager = new ClipImageChooserManager(this, 291);
        mImageChooserManager.setImageChooserListener(this);

        try {
            // A failure to open the chooser is only logged; the token request started before it
            // keeps running.
            mImageChooserManager.choose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getFilePath() {
        return path;
    }

    /**
     * Resolves a URI to a file path. A null URI gives null; a URI without a scheme, or a file URI,
     * gives its path; a content URI gives the media DATA column of the first row. Any other
     * scheme, an empty cursor or a missing column gives null.
     */
    public static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // Closed after reading and inside the null check, so a null cursor never reaches
                // close.
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Sends the fields as a JSON PUT to the user's update URL, such as
     * {"residence":"…","tags":["travel"],"description":"…"}, plus background_url when given; it
     * returns at once, and the reply is handled by the listeners.
     */
    public void updateUserInfo(String residence, JSONArray tags, String bgUrl, String description) throws JSONException {
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("residence", residence);
        jsonObject.put("tags", tags);
        if (bgUrl != null)
            jsonObject.put("background_url", bgUrl);
        jsonObject.put("description", description);
        Log.i("jsonObject", jsonObject.toString());
        String url = UrlUtils.getUpdateUserInfoUrl(UserUtils.getUserId());
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.PUT, url,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("Response－sign up:%n %s", response.toString());
                try {
                    // The reply's data object replaces all four stored values in this order; a
                    // missing field stops the remaining saves, but the screen still closes.
                    UserUtils.saveBackgroundUrl(response.getJSONObject("data").getString("background_url"));
                    UserUtils.saveResidence(response.getJSONObject("data").getString("residence"));
                    UserUtils.saveTags(response.getJSONObject("data").getJSONArray("tags").toString());
                    UserUtils.saveDescription(response.getJSONObject("data").getString("description"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request the screen stays open with the edits kept, so save can be
                // tapped again.
                MsgUtils.networkUnavaiable();
            }
        });
        requestQueue.add(req);
    }

    /**
     * Fetches an upload token of the given type; only a reply whose status is "success" sets
     * token, and any other status leaves the previous value.
     */
    private void getToken(int type) {
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        Map<String, String> params = new HashMap<String, String>();
        String url = UrlUtils.getTokenUrl(type);
        Log.i("url", url);
        // The request carries an empty JSON body built from an empty map.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("status").equals("success")) {
                                token = response.getJSONObject("data").getString("token");
                            }
                        } catch (JSONException e) {
                            MsgUtils.tryAgainLater();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        MsgUtils.networkUnavaiable();
                    }
                });
        // add the request to the RequestQueue
        requestQueue.add(req);
    }

    //动态地创建标签的TextView
    public TextView createContactTextView(String text) {
        // Gives a tag its rounded background; the caller replaces the size 50.
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(50);
        tv.setBackgroundResource(R.drawable.bg_round);
        return tv;
    }
}
