/*
 * Lets the user change an order's price: the screen shows the price passed in and sends the edited
 * value in a PUT to the order's URL on save. It hands the server's price back to the caller before
 * closing. An empty field shows a prompt instead of sending.
 */
package com.fendalio.pai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fendalio.pai.FendaLioActivity;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.R;
import com.fendalio.pai.fragments.BookingFragmnet;
import com.fendalio.pai.utils.MsgUtils;
import com.fendalio.pai.utils.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceModActivity extends FendaLioActivity {
    private EditText etvPrice;
    /**
     * price holds the value last read from the field and is what doPriceMod sends; orderID comes
     * from the "orderid" extra.
     */
    String price,orderID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_mod);
        etvPrice = (EditText) findViewById(R.id.etv_cost);
        Intent intent = getIntent();
        String givenPrice = intent.getStringExtra("price");
        orderID = intent.getStringExtra("orderid");
        // Without a "price" extra, the field starts as the layout defines it.
        if (givenPrice != null) {
            etvPrice.setText(givenPrice);
            price = givenPrice;
        }
        // When the field is still empty on open, the user is prompted at once, and price stays
        // null until save reads the field.
        if (etvPrice.getText().length() > 0) {
            price = etvPrice.getText().toString();
        } else {
            Toast.makeText(this, R.string.enter_price, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_price_mod, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            // Save reads the field again, so the request sends the edited text.
            if (etvPrice.getText().length() > 0) {
                price = etvPrice.getText().toString();
                doPriceMod(orderID);
            } else {
                Toast.makeText(this, R.string.enter_price, Toast.LENGTH_SHORT).show();
            }
        }

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The body comes from the price field rather than the argument, which only picks the URL.
     */
    public void doPriceMod(String orderid){
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        JSONObject jsonObject = new JSONObject();
        try{
            // The price goes as the typed string, so "300" becomes {"price":"300"}.
            jsonObject.put("price",price);
        }catch (JSONException e){
            e.printStackTrace();
        }
        String url = UrlUtils.getOrderInfoUrl(orderid);
        Log.i("url",url);
        // prepare the Request
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.PUT, url,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("Response－sign up:%n %s", response.toString());
                // The booking list, where one was built, reloads before the response is parsed, so
                // it reloads even if parsing fails.
                if (BookingFragmnet.fragmnet != null) BookingFragmnet.fragmnet.reload();
                try{
                    // The server's price, not the typed one, goes back to the caller with result
                    // code 502; a reply without data.price leaves the screen open.
                    String price = response.getJSONObject("data").getString("price");
                    Intent intent = new Intent();
                    intent.putExtra("price",price);
                    setResult(502, intent);
                    finish();
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The screen stays open on a failed request, so save can be retried.
                MsgUtils.networkUnavaiable();
            }
        });
        // add the request to the RequestQueue
        requestQueue.add(req);
    }

}
