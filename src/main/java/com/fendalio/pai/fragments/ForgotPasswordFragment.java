/*
 * Runs the reset-password form inside LoginFragment's pager. Tapping the code link checks the
 * mobile number, asks the server for a verification code and starts a 60-second countdown; a
 * successful reply stores the verify token through UserUtils. Tapping next checks the mobile and
 * code fields, then sends the stored token, the typed code and both passwords. On success it moves
 * the pager to the login page. A reset sends whatever token requestCode last stored.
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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.R;
import com.fendalio.pai.utils.MsgUtils;
import com.fendalio.pai.utils.MyCountDownTimer;
import com.fendalio.pai.utils.StringUtils;
import com.fendalio.pai.utils.UrlUtils;
import com.fendalio.pai.utils.UserUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFragment extends Fragment {

	private Button btnNext;
	private MyCountDownTimer myCountDownTimer;
	private TextView tvSignCodeGet;
	private LinearLayout llSignupCodeGet;

	private EditText etSignupCodeMobile;
	private EditText etSignupCode;
	private EditText etPassword;
	private EditText etConPassword;
	/**
	 * Owner of the pager. Only the one-argument constructor sets it, so an instance made through
	 * the no-argument constructor, as the framework does when it recreates fragments, has it null.
	 */
	private LoginFragment mFragment;
	
	public ForgotPasswordFragment(){
		
	}
	
	@SuppressLint("ValidFragment")
	public ForgotPasswordFragment(LoginFragment fragment){
		mFragment = fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here because onCreateView has already inflated the layout by the
		// time onActivityCreated runs.
		btnNext = (Button) getView().findViewById(R.id.btn_signup_next);

		etSignupCodeMobile = (EditText) getView().findViewById(
				R.id.et_signup_code_mobile);
		etSignupCode = (EditText) getView()
				.findViewById(R.id.et_signup_code);
		etPassword = (EditText) getView().findViewById(
				R.id.et_reset_password);
		etConPassword = (EditText) getView().findViewById(
				R.id.et_confirmation_password);

		tvSignCodeGet = (TextView) getView()
				.findViewById(R.id.tv_sign_code_get);
		llSignupCodeGet = (LinearLayout) getView().findViewById(
				R.id.ll_signup_code_get);

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The mobile and code fields are only checked for format and non-emptiness. The
				// request sends the verify token saved by requestCode with the typed code.
				if (StringUtils.isMobile(etSignupCodeMobile.getText()
						.toString())) {
					if (etSignupCode.getText().toString().length() > 0) {
						// The two password fields are not compared here; both go to the server as
						// password and password_confirmation.
						resetPassword(UserUtils.getVerifyToken(), etPassword
								.getText().toString(), etConPassword.getText()
								.toString());
					} else {
						MsgUtils.inputeCode();
					}

				} else {
					MsgUtils.wrongMobileNumber();
				}
			}
		});

		llSignupCodeGet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtils.isMobile(etSignupCodeMobile.getText()
						.toString())) {

					// Disabled at once so repeated taps don't request more codes; the timer is
					// given both this layout and its label.
					llSignupCodeGet.setClickable(false);
					requestCode(etSignupCodeMobile.getText().toString());
					// 60 * 1000 ms in total with 1000 ms ticks gives 60 updates; the countdown
					// starts whether or not the request succeeds.
					myCountDownTimer = new MyCountDownTimer(60 * 1000, 1000,
							tvSignCodeGet, llSignupCodeGet);
					myCountDownTimer.start();

				} else {
					MsgUtils.wrongMobileNumber();
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_forgot_password, container,
				false);
	}

	/**
	 * 清空
	 */
	public void clean() {
		// Only the mobile and code fields are cleared; both password fields keep their text.
		etSignupCodeMobile.setText("");
		etSignupCode.setText("");
	}

	/**
	 * 请求验证码
	 * 
	 * @param mobileNum
	 */
	public void requestCode(String mobileNum) {

		RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobileNum);
		params.put("type", "1");

		String url = UrlUtils.getRequestVerifyCodeUrl();
		// The mobile number is saved before the request is sent, so it is stored even if the
		// request fails.
		UserUtils.saveUserName(mobileNum);

		// A non-null JSON body makes Volley send this request as a POST.
		JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(
				params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getString("status").equals("success")) {
						// The next button later reads the token saved here through getVerifyToken.
						UserUtils.saveVerifyToken(response.getJSONObject(
								"data").getString("verify_token"));
					} else {
						Toast.makeText(getActivity(),
								response.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					// A missing status, data, verify_token or msg key ends here.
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

	public void resetPassword(String verify_token, String password,
			String password_confirmation) {
		RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("verify_token", verify_token);
		// The code is read from the field when the request is built, not passed in as a parameter.
		params.put("verify_code", etSignupCode.getText().toString());
		params.put("password", password);
		params.put("password_confirmation", password_confirmation);

		String url = UrlUtils.getResetPasswordUrl();
		JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(
				params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i("Response-reset:%n %s", response.toString());
				try {
					if (response.getString("status").equals("success")) {
						// Page 1 of LoginFragment's pager is LoginMainFragment; the switch is
						// skipped if that page is already showing.
						if(mFragment.getViewPager().getCurrentItem() != 1){
							mFragment.getViewPager().setCurrentItem(1);
						}
					} else {
						Toast.makeText(getActivity(),
								response.getString("msg"), Toast.LENGTH_SHORT)
								.show();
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
