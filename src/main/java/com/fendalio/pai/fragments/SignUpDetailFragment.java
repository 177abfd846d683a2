/*
 * Final sign-up page inside the LoginFragment pager; it collects a nickname, a password and an
 * optional avatar, then creates the account. Tapping the avatar fetches an upload token into the
 * token field and opens a camera-or-gallery dialog whose picks are handled by LoginActivity.
 * Tapping done uploads the image first when LoginActivity reports a file path, then validates the
 * inputs and calls signUp with the resulting avatar address. Without a file, it validates and
 * signs up with an empty avatar address. signUp stores the returned account data through
 * UserUtils, moves the pager to page 4, and links the device installation record to the new user
 * id.
 */
package com.fendalio.pai.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.R;
import com.fendalio.pai.ui.LoginActivity;
import com.fendalio.pai.utils.MsgUtils;
import com.fendalio.pai.utils.StringUtils;
import com.fendalio.pai.utils.UrlUtils;
import com.fendalio.pai.utils.UserUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpDetailFragment extends Fragment {

    private Button btnDone;

    private EditText etUserAlias;

    private EditText etPassword;

    /**
     * Host fragment whose pager signUp advances; it is set only by the one-argument constructor.
     */
    private LoginFragment mFragment;

    private CircleImageView ivAvatar;

    /**
     * Upload token, written asynchronously by getToken when the server answers. Until then it
     * keeps its earlier value, which is null on first use. The upload on done reads whatever value
     * it holds at that moment.
     */
    private String token;

    public SignUpDetailFragment() {

    }

    @SuppressLint("ValidFragment")
    public SignUpDetailFragment(LoginFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ivAvatar = (CircleImageView)getView().findViewById(R.id.iv_singup_detail_avatar);
        btnDone = (Button)getView().findViewById(R.id.btn_signup_done);
        etUserAlias = (EditText)getView().findViewById(R.id.et_signup_detail_nickname);
        etPassword = (EditText)getView().findViewById(R.id.et_signup_detail_password);

        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The token request starts on each avatar tap, before an image is picked, so the
                // token is fetched while the user chooses.
                getToken(0);
                final MaterialDialog mMaterialDialog = new MaterialDialog(getActivity());
                LinearLayout llySelect = new LinearLayout(getActivity());
                llySelect.setOrientation(LinearLayout.VERTICAL);
                final TextView tvPhoto = new TextView(getActivity());
                TextView tvCamera = new TextView(getActivity());
                tvPhoto.setPadding(40, 20, 20, 20);
                tvPhoto.setTextSize(18);
                tvCamera.setPadding(40, 60, 20, 50);
                tvCamera.setTextSize(18);
                tvPhoto.setText("从相册选择");
                tvCamera.setText("拍照");
                // Camera is added first, so it appears above the gallery option.
                llySelect.addView(tvCamera);
                llySelect.addView(tvPhoto);
                tvCamera.setOnClickListener(new View.OnClickListener() {

                    // Both options hand ivAvatar to LoginActivity and close the dialog. The cast
                    // means this page works only inside that activity, which is also where done
                    // later reads the file path.
                    @Override
                    public void onClick(View v) {
                        ((LoginActivity)getActivity()).capturingImager(ivAvatar);
                        mMaterialDialog.dismiss();
                    }
                });
                tvPhoto.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((LoginActivity)getActivity()).chooserImager(ivAvatar);
                        mMaterialDialog.dismiss();
                    }
                });
                mMaterialDialog.setView(llySelect);
                // Tapping outside closes the dialog without choosing anything.
                mMaterialDialog.setCanceledOnTouchOutside(true);
                mMaterialDialog.show();
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Whether LoginActivity returns a file path decides between the upload branch and
                // the no-avatar branch.
                if(((LoginActivity)getActivity()).getFilePath() != null) {
                    Log.i(getClass().getName(), "FilePath Not Null");
                    UploadManager uploadManager = new UploadManager(FendaLioApplication.getUploadConfiguration());

                    // A null key and null options are passed; the key used for the stored file is
                    // read back from response in the completion handler.
                    uploadManager.put(((LoginActivity)getActivity()).getFilePath(), null, token,
                            new UpCompletionHandler() {

                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    // A failed upload stops here with the try-again message, and
                                    // no account is created. The inputs are checked only after a
                                    // successful upload, so an invalid alias or password is
                                    // reported only after the image has been uploaded.
                                    if(!info.isOK()) {
                                        MsgUtils.tryAgainLater();
                                        return;
                                    }
                                    if(StringUtils.isUserAliasCorrect(etUserAlias.getText().toString())) {
                                        if(StringUtils.isPasswordCorrect(etPassword.getText().toString())) {
                                            try {
                                                // The avatar address is a fixed prefix followed by
                                                // the returned key. If response has no key, the
                                                // exception is only printed and signUp is not
                                                // called.
                                                signUp(etUserAlias.getText().toString(),
                                                        etPassword.getText().toString(),
                                                        "http://avatars.example/" + response.getString("key"), UserUtils.getVerifyToken());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            MsgUtils.wrongPassword();
                                        }
                                    } else {
                                        MsgUtils.inputeAlias();
                                    }
                                }
                            }, null);
                } else {
                    Log.i("sdsd", "FilePath is Null");
                    // Same checks as the upload branch and in the same order, so a bad alias is
                    // reported before a bad password is checked.
                    if(StringUtils.isUserAliasCorrect(etUserAlias.getText().toString())) {
                        if(StringUtils.isPasswordCorrect(etPassword.getText().toString())) {
                            signUp(etUserAlias.getText().toString(),
                                    etPassword.getText().toString(), "", UserUtils.getVerifyToken());
                        } else {
                            MsgUtils.wrongPassword();
                        }
                    } else {
                        MsgUtils.inputeAlias();
                    }
                }
            }
        });
    }

    /**
     * Clears only the two text fields; the upload token and any picked image path are kept.
     */
    public void clean() {
        etUserAlias.setText("");
        etPassword.setText("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signup_detail, container, false);
    }

    /**
     * password is final because the response listener saves it after a successful sign-up.
     */
    public void signUp(String userAlias, final String password, String avatarUrl, String token) {
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();

        Map<String, String> params = new HashMap<String, String>();
        params.put("verify_token", token);
        params.put("avatar_url", avatarUrl);
        params.put("password", password);
        params.put("user_alias", userAlias);

        String url = UrlUtils.getSignUpUrl();

        // No method is given and the body is non-null, so Volley sends this as a POST.
        JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("Response－sign up:%n %s", response.optString("status"));
                        try {
                            if(response.getString("status").equals("success")) {

                                // The pager moves to page 4 before any account data is saved. If a
                                // data field is missing, getString or getInt throws partway
                                // through, the fields saved so far stay saved, and the try-again
                                // message appears with page 4 already showing.
                                if(mFragment.getViewPager().getCurrentItem() != 4) {
                                    mFragment.getViewPager().setCurrentItem(4);
                                }

                                UserUtils.saveToken(response.getJSONObject("data").getString("token"));
                                UserUtils.saveUserId(response.getJSONObject("data").getString("user_id"));
                                UserUtils.savePasswd(password);
                                UserUtils.saveAvatarUrl(response.getJSONObject("data").getString("avatar_url"));
                                UserUtils.saveUserType(response.getJSONObject("data").getString("type"));
                                UserUtils.saveUserAlias(response.getJSONObject("data").getString("user_alias"));
                                UserUtils.saveGender(response.getJSONObject("data").getInt("gender"));

                                // Fetches this device's installation object by its id from the
                                // _Installation class, then writes the new userId and available
                                // "1" and saves it in the background.
                                AVInstallation installation = AVInstallation.getCurrentInstallation();
                                AVQuery<AVObject> query = new AVQuery<>("_Installation");
                                query.getInBackground(installation.getObjectId(), new GetCallback<AVObject>() {
                                    @Override
                                    public void done(AVObject object, AVException e) {
                                        // A failed fetch is dropped silently and a failed save is
                                        // only logged, so neither changes what the user sees after
                                        // sign-up.
                                        if(e == null) {
                                            object.put("userId", UserUtils.getUserId());
                                            object.put("available", "1");
                                            object.saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(AVException e) {
                                                    if(e == null) {
                                                        Log.i("LeanCloud", "Save successfully.");
                                                    } else {
                                                        Log.e("LeanCloud", "Save failed.");
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            } else {
                                // A rejected sign-up shows the server's msg and keeps the pager on
                                // this page.
                                Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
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
     * type picks the token URL through UrlUtils.getTokenUrl, and this page always passes 0. The
     * GET carries an empty JSON object. Only a success status updates token; any other status
     * leaves it unchanged and shows no message.
     */
    private void getToken(int type) {
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        Map<String, String> params = new HashMap<String, String>();
        String url = UrlUtils.getTokenUrl(type);
        Log.i("url", url);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("Response:%n %s", response.optString("status"));
                        try {
                            if(response.getString("status").equals("success")) {
                                token = response.getJSONObject("data").getString("token");
                                Log.i("uploadToken", "Upload token received.");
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
}
