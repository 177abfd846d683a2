/*
 * Handles the phone-verification step of sign-up inside the LoginFragment pager. The user types a
 * mobile number, taps the get-code area to have a code sent, then types the code and taps next.
 * requestCode stores the verify token returned by the server in UserUtils. verifyCode sends that
 * stored token back with the typed code, so it depends on a successful requestCode earlier in the
 * flow. A successful check moves the pager to page 3; a rejected code request sends it to page 1.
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
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.R;
import com.fendalio.pai.utils.MsgUtils;
import com.fendalio.pai.utils.MyCountDownTimer;
import com.fendalio.pai.utils.StringUtils;
import com.fendalio.pai.utils.UrlUtils;
import com.fendalio.pai.utils.UserUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpCodeFragment extends Fragment {

    /**
     * Host fragment whose pager this page moves. It is set only by the one-argument constructor;
     * the no-argument one leaves it null.
     */
    private LoginFragment mFragment;

    private Button btnNext;

    private EditText etSignupCodeMobile;

    private EditText etSignupCode;

    private LinearLayout llSignupCodeGet;

    private TextView tvSignCodeGet;

    /**
     * Countdown shown while waiting for a code; a new one is created on each accepted get-code
     * tap.
     */
    private MyCountDownTimer myCountDownTimer;

    public SignUpCodeFragment() {
    }

    @SuppressLint("ValidFragment")
    public SignUpCodeFragment(LoginFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        btnNext = (Button) getView().findViewById(R.id.btn_signup_next);
        etSignupCodeMobile = (EditText)getView().findViewById(R.id.et_signup_code_mobile);
        etSignupCode = (EditText)getView().findViewById(R.id.et_signup_code);
        tvSignCodeGet = (TextView)getView().findViewById(R.id.tv_sign_code_get);
        llSignupCodeGet = (LinearLayout)getView().findViewById(R.id.ll_signup_code_get);

        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The mobile format and a non-empty code are both checked locally before any
                // network call. Each failure shows its own message and sends nothing.
                if(StringUtils.isMobile(etSignupCodeMobile.getText().toString())) {
                    if(etSignupCode.getText().toString().length() > 0) {
                        verifyCode(etSignupCode.getText().toString());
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
                if(StringUtils.isMobile(etSignupCodeMobile.getText().toString())) {
                    // The area is made unclickable before the request goes out, so it cannot be
                    // tapped again. The timer runs 60000 ms in 1000 ms ticks and is given both the
                    // label and the area.
                    llSignupCodeGet.setClickable(false);
                    requestCode(etSignupCodeMobile.getText().toString());
                    myCountDownTimer = new MyCountDownTimer(60000, 1000, tvSignCodeGet, llSignupCodeGet);
                    myCountDownTimer.start();
                } else {
                    MsgUtils.wrongMobileNumber();
                }

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signup_code, container, false);
    }

    /**
     * Clears both inputs only; the countdown and any stored verify token are left as they are.
     */
    public void clean() {
        etSignupCodeMobile.setText("");
        etSignupCode.setText("");
    }

    public void requestCode(String mobileNum) {
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();

        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobileNum);

        String url = UrlUtils.getRequestVerifyCodeUrl();

        // The mobile number is saved as the user name before the request is sent, so it stays
        // stored even if the request fails.
        UserUtils.saveUserName(mobileNum);

        // With no method argument and a non-null body, Volley's JsonObjectRequest sends this as a
        // POST.
        JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("Response:%n %s", response.optString("status"));
                        try {
                            // getString and getJSONObject throw JSONException when status, msg,
                            // data or verify_token is missing; the catch then shows the try-again
                            // message.
                            if(response.getString("status").equals("success")) {
                                UserUtils.saveVerifyToken(response.getJSONObject("data").getString("verify_token"));
                            } else {
                                Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                // On a rejected request, the server's msg is shown, the pager is
                                // forced to page 1, and the countdown is cancelled. onFinish is
                                // then called directly, so the timer's end-of-count handling runs
                                // now rather than after 60 seconds.
                                if(mFragment.getViewPager().getCurrentItem() != 1) {
                                    mFragment.getViewPager().setCurrentItem(1);
                                }
                                myCountDownTimer.cancel();
                                myCountDownTimer.onFinish();
                            }
                        } catch (JSONException e) {
                            MsgUtils.tryAgainLater();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only shows a message; the countdown started on the tap keeps
                // running.
                MsgUtils.networkUnavaiable();
            }
        });

        requestQueue.add(req);
    }

    public void verifyCode(String code) {
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();

        Map<String, String> params = new HashMap<String, String>();
        params.put("verify_code", code);
        // The token saved by requestCode is read at call time, so it must already be stored in
        // UserUtils.
        params.put("verify_token", UserUtils.getVerifyToken());
        params.put("type", "0");

        String url = UrlUtils.getVerifyCodeUrl();

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("Response:%n %s", response.toString());
                        try {
                            if(response.getString("status").equals("success")) {
                                // Success jumps straight to page 3; the check skips setting a page
                                // that is already shown.
                                if(mFragment.getViewPager().getCurrentItem() != 3) {
                                    mFragment.getViewPager().setCurrentItem(3);
                                }
                            } else {
                                // A rejected code shows the server's msg and leaves the pager
                                // where it is, so the user can retry.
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
}
