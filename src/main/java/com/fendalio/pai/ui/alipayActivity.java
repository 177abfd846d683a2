package com.fendalio.pai.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fendalio.pai.FendaLioActivity;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.R;
import com.fendalio.pai.utils.MsgUtils;
import com.fendalio.pai.utils.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays an order. Takes "price" and "order_id", asks the backend for a payment, hands its order
 * string to PayTask off the main thread, shows the answer and finishes with RESULT_OK when paid,
 * RESULT_CANCELED otherwise.
 */
public class alipayActivity extends FendaLioActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay);
        getSupportActionBar().setTitle("付款");
        Intent intent = getIntent();
        String price = intent.getStringExtra("price");
        String orderId = intent.getStringExtra("order_id");
        ((TextView) findViewById(R.id.tv_pay_price)).setText("支付金额：￥ " + price);
        newPayment(orderId, price);
    }

    private void newPayment(String orderId, String price) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("order_id", orderId);
            jsonObject.put("price", price);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, UrlUtils.getNewPayment(),
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("payment", response.toString());
                try {
                    if (response.getString("status").equals("success")) {
                        pay(response.getJSONObject("data").getString("order_info"));
                    } else {
                        Toast.makeText(alipayActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MsgUtils.tryAgainLater();
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MsgUtils.networkUnavaiable();
                finish();
            }
        });
        FendaLioApplication.getRequestQueue().add(req);
    }

    /** PayTask blocks, so it runs on its own thread; its answer comes back on the main thread. */
    private void pay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = new PayTask(alipayActivity.this).pay(orderInfo);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // resultStatus 9000 means paid.
                        boolean paid = result.contains("resultStatus={9000}");
                        Toast.makeText(alipayActivity.this, paid ? "支付成功" : "支付未完成", Toast.LENGTH_SHORT).show();
                        setResult(paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                        finish();
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
