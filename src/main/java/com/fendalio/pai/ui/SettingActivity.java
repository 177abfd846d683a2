/*
 * Settings screen for the signed-in user: alias, gender and avatar edits, logout, switching
 * between user and photographer mode, clearing search history and opening feedback. Changing the
 * avatar first fetches an upload token into token, then picks a photo by camera or gallery through
 * ClipImageChooserManager; onActivityResult sends it to ClipPictureActivity and keeps the clipped
 * file path in path. Save in the menu uploads that file with the Qiniu UploadManager and then PUTs
 * alias, gender and the new avatar URL through updateUserInfo; with no path it PUTs alias and
 * gender only. The sex field is shared between the two gender rows and save.
 */
package com.fendalio.pai.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.avos.avoscloud.feedback.FeedbackAgent;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.fendalio.pai.FendaLioActivity;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.MySingleton;
import com.fendalio.pai.R;
import com.fendalio.pai.components.ClipImageChooserManager;
import com.fendalio.pai.components.NetworkCircleImageview;
import com.fendalio.pai.fragments.PhotographerFragment;
import com.fendalio.pai.fragments.UserFragment;
import com.fendalio.pai.utils.AVOSCloudUtils;
import com.fendalio.pai.utils.CacheUtils;
import com.fendalio.pai.utils.MsgUtils;
import com.fendalio.pai.utils.StringUtils;
import com.fendalio.pai.utils.UrlUtils;
import com.fendalio.pai.utils.UserUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends FendaLioActivity implements ImageChooserListener {
	private Button btLogout;
	private EditText etv_Alias;

	private RelativeLayout rlyChangeAvatar;
    private RelativeLayout rlyChangeAlias;
    private RelativeLayout rlyFeedBack;
	private RelativeLayout rlySwitchPhotographer;
	private RelativeLayout rlyClean;
	private LinearLayout llyMale;
	private LinearLayout llyFemale;

	private NetworkCircleImageview ivAvatar;
	private TextView tvPhotographer;
    private TextView tvMale;
    private TextView tvFemale;
    
	/**
	 * Replaced on each camera or gallery pick; onActivityResult submits results to whichever
	 * manager was created last.
	 */
	private ClipImageChooserManager mImageChooserManager;

	private CircleImageView mIvAvatar;
	/**
	 * Upload token set only by a successful getToken response; it is null until then, and save
	 * passes whatever it holds at that moment.
	 */
	private String token;
	/**
	 * Path returned by choose() for a camera capture, used to build the file Uri sent to
	 * ClipPictureActivity for request 294.
	 */
	private String capturePath;
	/**
	 * Request code for ClipPictureActivity; it must stay distinct from 291 and 294, which arrive
	 * in the same onActivityResult.
	 */
	static int REQUEST_CLIP_PICTURE = 400;
	/**
	 * Clipped image path; null until a clip result returns, and save treats null as no avatar
	 * change.
	 */
	public String path;
	/**
	 * Gender value sent to the server: 2 highlights the male row, 1 the female row, any other
	 * value neither.
	 */
	private int sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getSupportActionBar().setElevation(0);
        // Read once from storage; afterwards only the two gender rows change it.
        sex=UserUtils.getGender();
        btLogout = (Button) findViewById(R.id.bt_logout);
        rlyClean = (RelativeLayout) findViewById(R.id.rly_clean_hisearch);
        rlyFeedBack = (RelativeLayout) findViewById(R.id.rly_feed);
        rlySwitchPhotographer = (RelativeLayout) findViewById(R.id.rly_become_photographer);
        ivAvatar = (NetworkCircleImageview) findViewById(R.id.iv_avatar);
        rlyChangeAvatar =(RelativeLayout)findViewById(R.id.relativeLayout);
        rlyChangeAlias=(RelativeLayout)findViewById(R.id.relativeLayout2);
        llyMale=(LinearLayout)findViewById(R.id.male);
        llyFemale=(LinearLayout)findViewById(R.id.female);
        tvPhotographer = (TextView) findViewById(R.id.tv_photographer);
        tvMale=(TextView)findViewById(R.id.tv_male);
        tvFemale=(TextView)findViewById(R.id.tv_female);
        etv_Alias=(EditText)findViewById(R.id.etv_alias);
        etv_Alias.setText(UserUtils.getUserAlias());

        // Keep the key listener in the tag so editing can be re-enabled later
        etv_Alias.setTag(etv_Alias.getKeyListener());
        // With no key listener the field takes no typing; the text stays as loaded until the alias
        // row puts the stored listener back.
        etv_Alias.setKeyListener(null);
        ivAvatar.setImageUrl(UserUtils.getAvatarUrl(),MySingleton.getInstance(getApplicationContext()).getImageLoader());
        // Highlights the row matching the stored gender, using the same 1 and 2 mapping as the row
        // click handlers.
        if(sex==1)
        {
            llyMale.setBackgroundResource(R.drawable.sex_defalt_bg);
            llyFemale.setBackgroundResource(R.drawable.sex_select_bg);
            tvFemale.setTextColor(Color.WHITE);
            tvMale.setTextColor(Color.rgb(170,170,170));
        }
        else if(sex==2)
        {
            llyMale.setBackgroundResource(R.drawable.sex_select_bg);
            llyFemale.setBackgroundResource(R.drawable.sex_defalt_bg);
            tvMale.setTextColor(Color.WHITE);
            tvFemale.setTextColor(Color.rgb(170, 170, 170));
        }
        else {
            // Any other stored value, such as the 0 written at logout, leaves both rows
            // unselected.
            llyMale.setBackgroundResource(R.drawable.sex_defalt_bg);
            llyFemale.setBackgroundResource(R.drawable.sex_defalt_bg);
            tvMale.setTextColor(Color.rgb(170,170,170));
            tvFemale.setTextColor(Color.rgb(170,170,170));
        }



        rlyChangeAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public  void onClick(View v) {
                // The token request starts before the dialog opens, so the response can arrive
                // while the user is choosing a photo; bucket 0 is passed to UrlUtils as is.
                getToken(0);
                final MaterialDialog mMaterialDialog = new MaterialDialog(SettingActivity.this);
                LinearLayout llySelect = new LinearLayout(SettingActivity.this);
                llySelect.setOrientation(LinearLayout.VERTICAL);
                TextView tvPhoto = new TextView(SettingActivity.this);
                TextView tvCamera = new TextView(SettingActivity.this);
                tvPhoto.setPadding(40, 20, 20, 20);
                tvPhoto.setTextSize(18);
                tvCamera.setPadding(40, 60, 20, 50);
                tvCamera.setTextSize(18);
                tvPhoto.setText("从相册选择");
                tvCamera.setText("拍照");
                // Camera is added first, so it shows above the gallery option.
                llySelect.addView(tvCamera);
                llySelect.addView(tvPhoto);
                tvCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The avatar view is stored as mIvAvatar, which onImageChosen later sets
                        // the thumbnail on.
                        capturingImager(ivAvatar);
                        mMaterialDialog.dismiss();
                    }
                });
                tvPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooserImager(ivAvatar);
                        mMaterialDialog.dismiss();

                    }
                });
                mMaterialDialog.setView(llySelect);
                mMaterialDialog.setCanceledOnTouchOutside(true);
                mMaterialDialog.show();
            }
        });

        rlyChangeAlias.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Log.i("click","clack");
                // Restores the listener saved in the tag in onCreate, making the alias editable;
                // repeated taps just set the same listener again.
                etv_Alias.setKeyListener((KeyListener)etv_Alias.getTag());
            }
        });

        llyMale.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                llyMale.setBackgroundResource(R.drawable.sex_select_bg);
                llyFemale.setBackgroundResource(R.drawable.sex_defalt_bg);
                tvMale.setTextColor(Color.WHITE);
                tvFemale.setTextColor(Color.rgb(170, 170, 170));
                // Male row stores 2, matching the mapping used in onCreate.
                sex=2;
            }
        });

        llyFemale.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                llyMale.setBackgroundResource(R.drawable.sex_defalt_bg);
                llyFemale.setBackgroundResource(R.drawable.sex_select_bg);
                tvFemale.setTextColor(Color.WHITE);
                tvMale.setTextColor(Color.rgb(170, 170, 170));
                // Female row stores 1.
                sex=1;
            }
        });
		btLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// doLogout only queues a request, so the credential clearing and finish below run
				// right away, before any server reply.
				doLogout();
                UserUtils.saveUserName("");
                UserUtils.savePasswd("");
                UserUtils.saveToken("");
				Intent data = new Intent();
				data.putExtra("isLogout", true);
				// Result code 20 with isLogout true tells the caller that the user logged out.
				setResult(20, data);
		        finish();
			}
		});
		// Three cases: outside user mode the row switches back to user mode; in user mode a
		// photographer can switch to photographer mode; any other user is sent to
		// ValidateActivity. Both switches flip the stored flag, restart the main activity through
		// its static reference and close this screen.
		if (!UserUtils.isUserMode()) {
			tvPhotographer.setText("切换用户模式");
			rlySwitchPhotographer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserUtils.setisUserMode(true);
					MainActivity.mainActivity.restart();
					finish();
				}
			});
		} else if (UserUtils.isPhotographer()) {
			tvPhotographer.setText("切换摄影师模式");
			rlySwitchPhotographer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserUtils.setisUserMode(false);
					MainActivity.mainActivity.restart();
					finish();
				}
			});
            } else {
			tvPhotographer.setText("成为旅拍摄影师");
			rlySwitchPhotographer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(), ValidateActivity.class));
				}
			});
		}

		
		rlyClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Stores an empty string as the search history, then confirms with a toast.
            	UserUtils.saveSearchHistory("");
                Toast.makeText(getApplicationContext(), "搜索记录已清除", Toast.LENGTH_SHORT).show();
            }
        });
            rlyFeedBack.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Opens the LeanCloud feedback conversation screen.
                    FeedbackAgent agent = new FeedbackAgent(getApplicationContext());
                    agent.startDefaultThreadActivity();
                }
            });
	    }
	@Override
	public void onImageChosen(final ChosenImage chosenImage) {
		// Posted to the UI thread because the result sets an image on a view.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (chosenImage != null) {
					System.out.println(chosenImage.getFilePathOriginal());
                    // Shows the small thumbnail file as a Uri on the view saved by chooserImager
                    // or capturingImager.
                    mIvAvatar.setImageURI(Uri
                                    .parse(new File(chosenImage
                                            .getFileThumbnailSmall()).toString())

                    );

                }
            }
        });
    }
	
	/**
	 * Chooser errors are ignored.
	 */
	@Override
	public void onError(final String s) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 291: picked from gallery, 294: captured with camera
		if (resultCode == RESULT_OK
				&& (requestCode == 291 || requestCode == 294)) {
			// Both routes go through ClipPictureActivity with the source code as an extra: the
			// gallery passes the picked Uri, the camera a file Uri built from capturePath.
			Intent intent = new Intent(this, ClipPictureActivity.class);
			if (requestCode == 291) {
				intent.putExtra("code", 291);
				intent.setData(data.getData());
			}
			if (requestCode == 294) {
				intent.putExtra("code", 294);
                intent.setData(Uri.fromFile(new File(capturePath)));
			}
			startActivityForResult(intent, REQUEST_CLIP_PICTURE);

		}
		// The clip screen reports 291 or 294 as its result code rather than RESULT_OK; path is
		// updated for any clip result with data, while only those two codes are submitted to the
		// chooser manager.
		if (requestCode == REQUEST_CLIP_PICTURE && data != null) {
			// Converts the clipped result's Uri to a file path, which is the file save uploads.
			path=getRealFilePath(getApplicationContext(),data.getData() );
			if (resultCode == 291) {
				mImageChooserManager.submit(291, data);
			}
			if (resultCode == 294) {
				mImageChooserManager.submit(294, data);
			}
		}
	} 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_setting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_save) {
			Log.i("save", "save");
            // A non-null path means a clipped avatar is waiting to be uploaded.
            if(getFilePath()!=null)
            {
                UploadManager uploadManager = new UploadManager(FendaLioApplication.getUploadConfiguration());
                // A null key leaves the object name to the upload service; it comes back in the
                // response's key field, which the avatar URL is built from.
                uploadManager.put(getFilePath(), null, token,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info,
                                                 JSONObject response) {
                                // A failed upload (network, or no valid token yet) has no
                                // response: the screen stays open and nothing is sent.
                                if (!info.isOK()) {
                                    MsgUtils.tryAgainLater();
                                    return;
                                }
                                // The alias is checked only after the upload succeeds, so with a
                                // rejected alias the file is uploaded but no PUT follows.
                                if (StringUtils.isUserAliaschangeCorrect(etv_Alias.getText().toString()))
                                {
                                    try {
                                        // The avatar URL is a fixed prefix joined with the key the
                                        // upload service returned.
                                        updateUserInfo(etv_Alias.getText().toString(), sex, "http://bucket.example/" + response.getString("key"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                else {
                                    MsgUtils.inputeCorrectAlias();
                                }


                            }
                        }, null);
            }
            else {
                // No new avatar, so the PUT carries alias and gender only.
                if (StringUtils.isUserAliaschangeCorrect(etv_Alias.getText().toString())){
                    try {
                        updateUserInfo(etv_Alias.getText().toString(), sex, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }}
                else {
                    MsgUtils.inputeCorrectAlias();
                }
            }

        }
		// The Up button closes the screen; the item is still passed to the superclass.
		if(id==android.R.id.home)
		{
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * POSTs an empty JSON body to the logout URL. On status "success" it clears the stored
	 * profile, resets the support cache to an empty array, returns to user mode, logs out of
	 * LeanCloud messaging and refreshes the main menu, then marks this device's installation
	 * record with available "0".
	 */
	public void doLogout() {
		RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
		HashMap<String, String> params = new HashMap<>();
		String url = UrlUtils.getLogoutUrl();
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(
				params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i("Response-logout:%n %s", response.toString());
				try
				{
					// Any other status shows the server's msg; a response missing these keys shows
					// the try-again message.
					if (response.getString("status").equals(
							"success")) 
					{
						Toast.makeText(getApplicationContext(),
								response.getString("msg"),
								Toast.LENGTH_SHORT).show();
						UserUtils.saveVerifyToken("");
					    UserUtils.saveUserName("");
					    UserUtils.saveUserId("");
					    UserUtils.saveToken("");
					    UserUtils.savePasswd("");
					    UserUtils.saveAvatarUrl("");
					    UserUtils.saveSearchHistory("");
					    UserUtils.saveUserAlias("");
					    UserUtils.saveGender(0);
					    UserUtils.saveBackgroundUrl("");
					    CacheUtils.saveSupportCache("[]");
					    UserUtils.setisUserMode(true);
							//Logout from LeanCloud
							AVOSCloudUtils.AVIMLogout();
							MainActivity.updateMenuItem();
                        AVInstallation installation = AVInstallation.getCurrentInstallation();
                        String tableName = "_Installation";
                        AVQuery<AVObject> query = new AVQuery<AVObject>(tableName);
                        // Fetches this device's own installation row by objectId in the
                        // background; if the fetch fails, nothing is saved.
                        query.getInBackground(installation.getObjectId(),
                                new GetCallback<AVObject>() {
                                    @Override
                                    public void done(AVObject object,
                                                     AVException e) {
                                        if (e == null) {
                                            object.put("userId",
                                                    UserUtils.getUserId());
                                            object.put("available", "0");
                                            object.saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(AVException e) {
                                                    if (e == null) {
                                                        // 保存成功
                                                        Log.i("LeanCloud",
                                                                "Save successfully.");
                                                    } else {
                                                        Log.e("LeanCloud",
                                                                "Save failed.");
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                        } 
                    else 
                    {
                        Toast.makeText(getApplicationContext(),
                                response.getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }
                } 
                catch (JSONException e)
                {
                    MsgUtils.tryAgainLater();
                }

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any Volley error, network or HTTP, shows the same network message.
				MsgUtils.networkUnavaiable();
			}
		});
		requestQueue.add(req);
	}

	/**
	 * PUTs alias and gender, plus avatar_url only when avatarUrl is non-null. On a response it stores
	 * the returned fields, refreshes the fragment of the current mode and closes the screen. A
	 * network error leaves the screen open.
	 */
	public void updateUserInfo(String userAlias,int gender,String avatarUrl) throws JSONException
	{
		RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
		JSONObject jsonObject = new JSONObject();
        jsonObject.put("user_alias", userAlias);
        jsonObject.put("gender", gender);
        if(avatarUrl!=null)
        jsonObject.put("avatar_url", avatarUrl);
		// The user id is part of the URL, so the PUT goes to the current user's record.
		String url = UrlUtils.getUpdateUserInfoUrl(UserUtils.getUserId());
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.PUT, url, jsonObject
				, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i("Response－sign up:%n %s", response.toString());
				try {
					// Fields are read from the "data" object in order; if one is missing, the
					// fields before it stay saved and the rest are skipped.
					UserUtils.saveAvatarUrl(response.getJSONObject("data").getString("avatar_url"));
					UserUtils.saveUserAlias(response.getJSONObject("data").getString("user_alias"));
					UserUtils.saveGender(response.getJSONObject("data").getInt("gender"));
				} 
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// Refreshes the fragment for the current mode through its static Updateinfo; this
				// and finish run even when parsing above failed.
				if(UserUtils.isUserMode())
				{
				    UserFragment.Updateinfo();
				}
                else 
                {
				    PhotographerFragment.Updateinfo();
                }
				finish();
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				MsgUtils.networkUnavaiable();
			}
		});
		requestQueue.add(req);
	}
	
    /**
     * GETs an upload token for the given bucket and stores data.token in the token field on status
     * "success". Any other status leaves token unchanged without a message; a response missing
     * these keys shows the try-again message.
     */
    private void getToken(int bucket)
    {
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        HashMap<String,String> params = new HashMap <String,String>();
        String url = UrlUtils.getTokenUrl(bucket);
        Log.i("url", url);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("Response:%n %s", response.optString("status"));
                        try {
                            if(response.getString("status").equals("success"))
                            {
                                token = response.getJSONObject("data").getString("token");
                                Log.i("uploadToken", "received");
                            }
                        } 
                        catch (JSONException e)
                        {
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
	 * Creates a gallery-mode manager (291) with this activity as its listener and starts the
	 * picker; failures are only printed.
	 */
	public void chooserImager(CircleImageView ivAvatar)
	{
		mIvAvatar = ivAvatar;
		mImageChooserManager = new ClipImageChooserManager(this,291);
		mImageChooserManager.setImageChooserListener(this);
		try {
			mImageChooserManager.choose();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }

	/**
	 * Creates a camera-mode manager (294); choose() returns the capture file path, kept so
	 * onActivityResult can hand it to the clip screen.
	 */
	public void capturingImager(CircleImageView ivAvatar)
	{
		mIvAvatar = ivAvatar;
		mImageChooserManager = new ClipImageChooserManager(this,294);
		mImageChooserManager.setImageChooserListener(this);
		try
		{
		  capturePath=mImageChooserManager.choose();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
    }
	public String getFilePath()
	{
		return path;
	}
		
	/**
	 * Turns a Uri into a file path: null for a null Uri, the Uri path when the scheme is absent or
	 * file, and for content Uris the MediaStore DATA column of the first row. Any other scheme, a
	 * missing column, a null cursor or an empty cursor gives null.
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
	             // The cursor is closed whether or not a row was found.
	             cursor.close();  
	         }  
	     }  
	     return data;  
	}  



}
