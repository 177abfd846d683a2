/*
 * Shows the photographer agreement in a WebView above agree and disagree buttons of half the
 * screen width each. Disagreeing or the home arrow just closes the page; agreeing calls
 * acceptPhotographerAgreement, which PUTs a new status to the current user's record on the shared
 * Volley queue and reports the outcome to the caller through the result code.
 */
package com.fendalio.pai.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fendalio.pai.FendaLioActivity;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.R;
import com.fendalio.pai.utils.MsgUtils;
import com.fendalio.pai.utils.UrlUtils;
import com.fendalio.pai.utils.UserUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the photographer agreement page. Agreeing sends user status 16 and, once the server has
 * set it, returns result code 216.
 */
public class PhotographerAgreementActivity extends FendaLioActivity {
    /**
     * Loaded into the WebView once, in onCreate.
     */
    private static String URL = "http://agreement.example/private.html";
    private Button btnAgree;
    private Button btnDisagree;
    private WebView mWebView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photographer_agreement);
        getSupportActionBar().setTitle("摄影师服务协议");
        btnAgree = (Button)findViewById(R.id.btn_agree);
        btnDisagree = (Button)findViewById(R.id.btn_disagree);
        mWebView = (WebView) findViewById(R.id.wv_context);
        mWebView.loadUrl(URL);
        // The agree button's own LayoutParams gets the half width and is then given to the
        // disagree button too, so both share one params object; a 1080-pixel screen gives 540
        // each, and integer division drops any odd pixel.
        ViewGroup.LayoutParams lp = btnAgree.getLayoutParams();
        lp.width = FendaLioApplication.getWidth()/2;
        btnDisagree.setLayoutParams(lp);
        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A JSONException from building the body is only printed, and no request is sent
                // then.
                try {
                    acceptPhotographerAgreement();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_photographer_agreement, menu);
        // Returning true makes the inflated menu show.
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
     * The body holds only the status field and goes to the URL that UrlUtils builds from the
     * current user's id.
     */
    public void acceptPhotographerAgreement() throws JSONException{
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        //上传到云平台上
        JSONObject jsonObject = new JSONObject();
        //向服务器上传用户的新状态
        jsonObject.put("status", 16);
        Log.i("jsonObject",jsonObject.toString());
        String url = UrlUtils.getUpdateUserInfoUrl(UserUtils.getUserId());

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.PUT,url,jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optString never throws, so a reply without status is handled as a refusal rather
                // than an exception.
                Log.i("Response－sign up:%n %s", response.toString());
                // The caller gets 216 only once the server has set status 16; a refusal shows its msg.
                if (response.optString("status").equals("success")) {
                    setResult(216);
                    finish();
                } else {
                    Toast.makeText(PhotographerAgreementActivity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                    // A network failure shows the generic message and leaves the page open, so
                    // agree can be tapped again.
                    MsgUtils.networkUnavaiable();
                }
            });
        requestQueue.add(req);
    }
}
