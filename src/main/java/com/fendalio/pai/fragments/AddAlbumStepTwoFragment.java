/*
 * Second step of album creation: a grid of photo slots, a caption field, a description field and a
 * Next button that uploads the chosen images. Tapping a slot fetches an upload token if none is
 * held yet, records the slot and asks the hosting AddAlbumActivity to pick an image for it; slot 0
 * is the cover. Next checks the texts, compacts the static pathsList and uploads the images to
 * Qiniu one at a time. Each upload's completion callback starts the next one and stores its CDN
 * URL. After the last one, the parent fragment's ViewPager moves to page 2.
 */
package com.fendalio.pai.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.R;
import com.fendalio.pai.adapters.PhotoGridAdapter;
import com.fendalio.pai.components.PhotoGridView;
import com.fendalio.pai.ui.AddAlbumActivity;
import com.fendalio.pai.utils.MsgUtils;
import com.fendalio.pai.utils.UrlUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAlbumStepTwoFragment extends Fragment {

    private PhotoGridView mGridView;
    private EditText etvCaption;
    private EditText etvDescription;
    private Button btnNext;
    /**
     * Static, so it keeps the last tapped grid position across instances; this class only writes
     * it.
     */
    public static int index = 0;
    private AddAlbumFragment mFragment;
    /**
     * Upload token used by uploadToQiniu; it stays null until a getToken response arrives with
     * status "success".
     */
    private String token = null;
    /**
     * Twelve image paths by grid slot, with slot 0 the cover; upLoadImage reads it and skips null
     * slots.
     */
    public static String[] pathsList = new String[12];
    /**
     * Reset whenever the view is created and on every Next click while no upload runs. It receives
     * CDN URLs in the order the uploads complete.
     */
    public  static List<String> UrlLists;
    /**
     * Shown by upLoadImage and cancelled on a failed upload or after the last one; while it is
     * showing, Next does nothing.
     */
    ProgressDialog dialog;
    /**
     * Index into the compacted upload list of the next image to send. It is reset to 0 on every
     * Next click while no upload runs.
     */
    private int imgindex = 0;
    /**
     * Cleared when the view is created and set from the text fields on each Next click, so they
     * hold the last submitted text.
     */
    public static String Caption ;
    public static String Description ;
    public static LinearLayout mLinearLayout ;

    public AddAlbumStepTwoFragment() {
    }

    /**
     * The parent fragment is needed to switch its ViewPager after the last upload. With the no-arg
     * constructor, which the system uses to recreate the page, onActivityCreated sets it.
     */
    @SuppressLint("ValidFragment")
    public AddAlbumStepTwoFragment(AddAlbumFragment fragment) {
        this.mFragment = fragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The parent fragment replaces any value passed to the constructor, so mFragment is set
        // even after the system recreates the page.
        mFragment = (AddAlbumFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addalbum_two, container, false);

        mGridView = (PhotoGridView) view.findViewById(R.id.gv_photo);
        mLinearLayout = (LinearLayout) view.findViewById(R.id.rly_photo_grid);
        etvCaption = (EditText) view.findViewById(R.id.etv_caption);
        etvDescription = (EditText) view.findViewById(R.id.etv_description);
        btnNext = (Button) view.findViewById(R.id.btn_next);
        UrlLists = new ArrayList<>();
        Caption = null;
        Description = null;
        PhotoGridAdapter adapter = new PhotoGridAdapter(getActivity());
        mGridView.setAdapter(adapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The token is fetched lazily and asynchronously, so a second tap before the
                // response arrives sends another request.
                if (token == null) {
                    getToken(0);
                }
                index = position;

                if (position == 0) {
					/*
					 * 点击封面
					 */
                    ImageView imageView = (ImageView) view.findViewById(R.id.ItemImage);
                    ((AddAlbumActivity) getActivity()).chooserImager(imageView);
                    // Set after chooserImager is called; true only for the cover slot.
                    AddAlbumActivity.isClip = true;

                } else {
					/*
					 * 点击普通图片
					 */

                    ImageView imageView = (ImageView) view.findViewById(R.id.ItemImage);
                    ((AddAlbumActivity) getActivity()).chooserImager(imageView);
                    AddAlbumActivity.isClip = false;
                }
            }

        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    return; // 上传中，不再开始第二轮
                }
                imgindex = 0;
                UrlLists.clear();
                Description = etvDescription.getText().toString();
                Caption = etvCaption.getText().toString();
                Log.i("dada",Description+Caption);
                // Both texts must be non-empty; they are not trimmed, so text made only of spaces
                // passes.
                if (Description.length()>0 && Caption.length()>0){
                    upLoadImage(pathsList);
                } else{
                    Toast.makeText(getActivity(), "请填写专辑标题与专辑描述", Toast.LENGTH_SHORT).show();
                }


            }
        });
        return view;
    }

    /**
     * Copies the non-null slots in slot order and uploads them only if there are at least nine and
     * slot 0 is set. For example, slots 0 to 8 and 11 filled give ten images, uploaded in that
     * order. The count is checked first, so eight images without a cover report the count and not
     * the missing cover.
     */
    private void upLoadImage(String[] list) {
        List<String> imgLists = new ArrayList<>();

        for (int i = 0; i < list.length; i++) {
            if (list[i] != null) {
                imgLists.add(list[i]);
            }

        }
        Log.i("listSize",imgLists.size()+"");
        if (imgLists.size()>= 9) {
            if (list[0] != null) {
                uploadToQiniu(imgLists);

                // The dialog is created after the first put call is issued; the completion
                // callbacks update and cancel it.
                dialog = ProgressDialog.show(getActivity(), "请稍后", "图片上传中...", false);


            } else {
                Toast.makeText(getActivity(), "请为专辑添加封面图片", Toast.LENGTH_SHORT).show();
            }

        } else {

            Toast.makeText(getActivity(), "专辑图片至少为9张", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Sends a GET to UrlUtils.getTokenUrl(type) with an empty JSON body and stores data.token only
     * when status is "success". Any other status leaves token unchanged and shows no message. A
     * JSON error or a network error shows a message.
     */
    private void getToken(int type) {
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        HashMap<String, String> params = new HashMap<String, String>();
        String url = UrlUtils.getTokenUrl(type);
        Log.i("url", url);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("Response:%n %s", response.toString());

                try {
                    String statusString = response.getString("status");

                    if (statusString.equals("success")) {

                        token = response.getJSONObject("data").getString("token");
                        Log.i("uploadToken", token);
                    }
                } catch (JSONException e) {
                    MsgUtils.tryAgainLater();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MsgUtils.networkUnavaiable();
            }
        });

        requestQueue.add(req);
    }

    /**
     * Uploads imgLists[imgindex] with a fresh UploadManager and a null key, so the service chooses
     * the stored key and returns it in the response. Each successful callback calls this method
     * again, so the uploads run strictly one after another in list order.
     */
    private void uploadToQiniu(final List<String> imgLists) {

        UploadManager uploadManager = new UploadManager(FendaLioApplication.getUploadConfiguration());

        uploadManager.put(imgLists.get(imgindex), null, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info,
                                         JSONObject response) {
                        // A failed upload (network error or bad token) ends the sequence; Next
                        // starts it again. After a network error this runs off the main thread.
                        if (!info.isOK()) {
                            btnNext.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.cancel();
                                    MsgUtils.tryAgainLater();
                                }
                            });
                            return;
                        }
                        String urlString = null;

                        // Incremented before the message is set, so the counter shows finished
                        // uploads: after the third of ten it reads 3/10.
                        imgindex++;

                        dialog.setMessage("图片上传中...  " + imgindex + "/" + imgLists.size());

                        try {
                            // If the response has no key, the stack trace is logged and no URL is
                            // added, but the sequence continues, so UrlLists can end up shorter
                            // than imgLists.
                            urlString = "http://cdn.example/"  + response.getString("key");

                            UrlLists.add(urlString);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // imgindex counts finished uploads. When it reaches the list size, every
                        // image has been sent.
                        if (imgindex < imgLists.size()) {

                            uploadToQiniu(imgLists);
                            Log.i("response", response + "");
                        } else {
                            dialog.cancel();

                            for (int i = 0; i < UrlLists.size(); i++) {
                                Log.i("Url" + i, UrlLists.get(i));
                            }

                            // Page 2 of the parent's ViewPager is the step after this one.
                            mFragment.getViewPager().setCurrentItem(2);
                            mFragment.hideKeyborad();
                            AddAlbumActivity.mActionBar.setTitle("一步之遥");

                        }
                    }

                }, null
        );
    }
}
