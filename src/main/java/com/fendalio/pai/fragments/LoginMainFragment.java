/*
 * Runs the login page of a pager owned by a LoginFragment. The page checks the typed mobile and
 * password, then posts them as JSON to the login URL on the app's shared Volley queue. On a
 * "success" status it saves the returned user fields through UserUtils and logs into chat if no
 * client id exists yet. It then writes the user id into this device's LeanCloud installation
 * record in the background, refreshes the profile and menu, and finishes the host activity. The
 * signup button switches the owner's pager to page 2 and the forgot-password row switches it to
 * page 0.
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
import android.widget.Toast;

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
import com.fendalio.pai.controller.ChatManager;
import com.fendalio.pai.ui.MainActivity;
import com.fendalio.pai.utils.AVOSCloudUtils;
import com.fendalio.pai.utils.MsgUtils;
import com.fendalio.pai.utils.UrlUtils;
import com.fendalio.pai.utils.UserUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMainFragment extends Fragment {

	private Button btnSignup;
	private Button btnLogin;
	private EditText etLoginMobile;
	private EditText etLoginPassword;

	private LinearLayout llyForgetPassword;

	/**
	 * Owner pager fragment. Only the one-argument constructor sets it, and every click listener in
	 * onActivityCreated dereferences it.
	 */
	private LoginFragment mFragment;
	

	public LoginMainFragment() {
		super();
	}
	
	/**
	 * The lint suppression covers the non-default constructor. When the framework recreates a
	 * fragment it calls the no-argument constructor, which leaves mFragment unset.
	 */
	@SuppressLint("ValidFragment")
	public LoginMainFragment(LoginFragment fragment) {
		this.mFragment = fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here rather than in onCreateView because getView() returns the
		// layout that onCreateView already inflated.
		btnSignup = (Button) getView().findViewById(R.id.btn_singup);
		btnLogin = (Button) getView().findViewById(R.id.btn_login);
		etLoginMobile = (EditText) getView().findViewById(R.id.et_login_mobile);
		etLoginPassword = (EditText) getView().findViewById(
				R.id.et_login_password);
		llyForgetPassword = (LinearLayout) getView().findViewById(
				R.id.lly_forget_passwd);

		// ClilckListenter
		btnSignup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipping when the pager is already on page 2 avoids hiding the keyboard and
				// re-setting the same page.
				if (mFragment.getViewPager().getCurrentItem() != 2) {
					mFragment.hideKeyborad();
					mFragment.getViewPager().setCurrentItem(2);
				}
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mobile field must hold exactly 11 characters and the password at least one.
				// Only then does a request go out.
				if (etLoginMobile.getText().length() != 11) {
					Toast.makeText(getActivity(),
							getString(R.string.msg_input_right_mobile_number),
							Toast.LENGTH_SHORT).show();
				} else if (etLoginPassword.getText().length()==0) {
					Toast.makeText(getActivity(),
							getString(R.string.msg_input_right_password),
							Toast.LENGTH_SHORT).show();
				} else {
					doLogin();
				}
			}
		});
		llyForgetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFragment.getViewPager().getCurrentItem() != 0) {
					mFragment.hideKeyborad();
					mFragment.getViewPager().setCurrentItem(0);
				}
			}
		});
	}

	/**
	 * Clears both inputs. It must run after onActivityCreated, because the EditText fields are
	 * null before then.
	 */
	public void clean() {
		etLoginMobile.setText("");
		etLoginPassword.setText("");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login_main, container, false);
	}

	/**
	 * Because the request has a non-null JSON body, Volley sends it as a POST of {mobile,
	 * password, type:"0"}. The response arrives later on the main thread.
	 */
	private void doLogin() {
		RequestQueue requestQueue = FendaLioApplication.getRequestQueue();

		HashMap<String, String> params = new HashMap<>();

		params.put("mobile", etLoginMobile.getText().toString());
		params.put("password", etLoginPassword.getText().toString());
		params.put("type", "0");
		String url = UrlUtils.getLoginUrl();

		JsonObjectRequest req = new JsonObjectRequest(
				url, new JSONObject(params),

				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Log only the status; the response carries the auth token
						Log.i("Response:%n %s", response.optString("status"));
						try {
							// Every data key read below throws JSONException if it is missing. The
							// catch then shows a retry message, and any fields saved before the
							// missing key stay saved.
							if (response.getString("status").equals("success")) {
								// Save user information
								String avatarUrl = response.getJSONObject(
										"data").getString("avatar_url");
								UserUtils.saveToken(response
										.getJSONObject("data").getString(
												"token"));
								UserUtils.saveUserId(response
										.getJSONObject("data").getString(
												"user_id"));
								// The stored user name is the typed mobile number, not a value
								// from the response.
								UserUtils
										.saveUserName(etLoginMobile.getText().toString());
								UserUtils.savePasswd(etLoginPassword.getText()
										.toString());
								UserUtils.saveAvatarUrl(avatarUrl);
								UserUtils.saveUserType(response.getJSONObject("data").getString("type"));
								UserUtils.saveUserAlias(response.getJSONObject("data").getString("user_alias"));
								UserUtils.saveGender(response.getJSONObject("data").getInt("gender"));

								// 未登录登录chat
								String clientId = ChatManager.getInstance()
										.getSelfId();
								// Chat login runs only when the chat manager has no self id yet,
								// so a second login does not repeat it.
								if (clientId == null) {
									AVOSCloudUtils.setUserInfo(
											getActivity()
													.getApplicationContext(),
											"", "");
									AVOSCloudUtils.AVIMLogin();
								}

								// put userId to LeanCloud
								AVInstallation installation = AVInstallation
										.getCurrentInstallation();
								// Fetches this device's row of LeanCloud's "_Installation" class
								// by its object id. It then sets userId, which UserUtils holds
								// from the save above, and sets available to "1". A fetch error is
								// ignored and the save result is only logged.
								String tableName = "_Installation";
								AVQuery<AVObject> query = new AVQuery<AVObject>(
										tableName);
								query.getInBackground(
										installation.getObjectId(),
										new GetCallback<AVObject>() {

											@Override
											public void done(AVObject object,
													AVException e) {
												if (e == null) {
													// 保存用户信息到avinstallation表中
													object.put(
															"userId",
															UserUtils
																	.getUserId());
													object.put("available","1");

													// 保存到服务器
													object.saveInBackground(new SaveCallback() {

														@Override
														public void done(
																AVException e) {
															if (e == null) {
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

								// These steps do not wait for the installation update; the
								// activity finishes while that save may still be running.
								UserFragment.getAuthorInfo(UserUtils
										.getUserId());
								MainActivity.updateMenuItem();
								getActivity().finish();
							} else {
								// On a non-success status the server's "msg" text is shown and no
								// user data is stored.
								Toast.makeText(getActivity(),
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MsgUtils.tryAgainLater();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any Volley error, whether network or HTTP status, gets the same generic
						// message.
						MsgUtils.networkUnavaiable();

					}
				});

		requestQueue.add(req);

	}
}
