/*
 * Shows one order, passed in as a JSON string extra, and offers at most one action chosen by the
 * order's status and the viewer's role. onCreate binds the views, copies the order id, date and
 * price into fields, and fills the labels with the other party's profile, taken from the author
 * object for a customer and from the user object for a photographer. Each action handler shows a
 * progress dialog and calls a helper that PUTs a new numeric status to the order URL; on success
 * the helper returns RESULT_OK and closes the page. Price and date edits run in separate screens
 * started with request code 500, and onActivityResult copies their answers into the labels.
 */
package com.fendalio.pai.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.fendalio.pai.FendaLioActivity;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.MySingleton;
import com.fendalio.pai.R;
import com.fendalio.pai.components.NetworkCircleImageview;
import com.fendalio.pai.controller.ChatManager;
import com.fendalio.pai.db.RoomsTable;
import com.fendalio.pai.utils.MsgUtils;
import com.fendalio.pai.utils.StringUtils;
import com.fendalio.pai.utils.UrlUtils;
import com.fendalio.pai.utils.UserUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情页，摄影师和用户都有
 */
public class OrderDetailActivity extends FendaLioActivity {
    private NetworkImageView ivCover;
    private NetworkCircleImageview ivAvatar;
    private TextView tvAlias;
    private TextView tvTitle;
    private TextView tvBookDate;
    private TextView tvStatus;
    private TextView tvPrice;
    private TextView tvOrder;
    private TextView tvChat;
    /**
     * Action bar whose label, colour and click handler are all chosen in onCreate from the raw
     * status and the viewer's role.
     */
    private LinearLayout llReserveConfirm;
    private LinearLayout llChat;

    // 设置订单的日期和价格用、
    private ImageView ivDateArrow;
    private ImageView ivPriceArrow;
    private TextView tvDateMod;
    private TextView tvPriceMod;

    /**
     * Copied from the order JSON in onCreate and handed to the status requests, the payment screen
     * and the editors; they stay null if parsing fails before they are read.
     */
    private String orderID;
    private String date;
    private String price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        ivCover = (NetworkImageView) findViewById(R.id.iv_cover);
        ivAvatar = (NetworkCircleImageview) findViewById(R.id.iv_avatar);
        tvAlias = (TextView) findViewById(R.id.tv_author_alias);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvBookDate = (TextView) findViewById(R.id.tv_date);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvOrder = (TextView) findViewById(R.id.do_order);
        tvChat = (TextView) findViewById(R.id.chat_to);
        llReserveConfirm = (LinearLayout) findViewById(R.id.ll_reserve_confirm);
        llChat = (LinearLayout) findViewById(R.id.ll_chat);
        ivDateArrow = (ImageView) findViewById(R.id.iv_date_arrow);
        ivPriceArrow = (ImageView) findViewById(R.id.iv_price_arrow);
        tvDateMod = (TextView) findViewById(R.id.tv_date_mod);
        tvPriceMod = (TextView) findViewById(R.id.tv_price_mod);

        //摄影师可以修改预约时间和价格
        if (UserUtils.isPhotographer()) {
            ivDateArrow.setVisibility(View.VISIBLE);
            ivPriceArrow.setVisibility(View.VISIBLE);
            tvDateMod.setVisibility(View.VISIBLE);
            tvPriceMod.setVisibility(View.VISIBLE);
        }

        if (getIntent() != null) {
            String jsonString = getIntent().getStringExtra("json");
            Log.i("jsonString", "" + jsonString);
            try {
                // Any JSONException from a missing key or a wrong type jumps to the empty catch at
                // the end, so the page keeps only what was filled in before the failing read and
                // sets none of the later click handlers.
                JSONObject obj = new JSONObject(jsonString);
                // Final so the chat listener can capture them; they always describe the other
                // party of the order, never the viewer.
                final String userId, userAvatar, userAlias;
                //对摄影师而言，要显示的是用户的信息
                if (!UserUtils.isPhotographer()) {
                    userAlias = obj.getJSONObject("author").getString("user_alias");
                    userAvatar = obj.getJSONObject("author").getString("avatar_url");
                    userId = obj.getJSONObject("author").getString("user_id");
                } else {
                    userAlias = obj.getJSONObject("user").getString("user_alias");
                    userAvatar = obj.getJSONObject("user").getString("avatar_url");
                    userId = obj.getJSONObject("user").getString("user_id");
                }
                orderID = obj.getString("order_id");
                date = obj.getString("date");
                price = obj.getString("price");

                // StringUtils.getOrderStatus turns the numeric status into display text; the raw
                // int is read again further down to pick the action.
                String status = StringUtils.getOrderStatus(obj.getInt("status"));
                //约拍里的图片信息，可能不存在
                try {
                    // Both fields are read before either is shown, so an album without a caption
                    // shows no cover either and keeps the layout's title.
                    String itemUrl = obj.getJSONObject("album").getString("cover_url");
                    String itemTitle = obj.getJSONObject("album").getString("caption");
                    ivCover.setImageUrl(itemUrl, MySingleton.getInstance(this).getImageLoader());
                    tvTitle.setText(itemTitle);
                } catch (Exception e) {

                }
                // Avatar and cover both load through the ImageLoader held by MySingleton.
                ivAvatar.setImageUrl(userAvatar, MySingleton.getInstance(this).getImageLoader());
                tvAlias.setText(userAlias);
                tvBookDate.setText(date);
                tvStatus.setText(status);
                tvPrice.setText(price);
                if (UserUtils.isPhotographer()) {
                    tvChat.setText("联系用户");
                } else {
                    tvChat.setText("联系摄影师");
                }
                // An empty userId makes the tap do nothing; otherwise ChatManager looks up the
                // conversation with userId and answers through the callback, and an error shows
                // its message in a long toast.
                llChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty(userId)) {
                            final ChatManager chatManager = ChatManager.getInstance();
                            chatManager.fetchConversationWithUserId(userId, new AVIMConversationCreatedCallback() {
                                @Override
                                public void done(AVIMConversation conversation, AVException e) {
                                    if (e != null) {
                                        Toast.makeText(OrderDetailActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                    } else {
                                        //会话创建成功，执行下面的操作
                                        chatManager.registerConversation(conversation);
                                        //在内存中注明聊天者的昵称
                                        chatManager.getUserInfoFactory().getUserInfoById(userId).setUsername(userAlias);
                                        // The room row is inserted first and then updated with the
                                        // partner id and profile, all keyed by conversation id;
                                        // ChatActivity receives only that id through the convid
                                        // extra.
                                        RoomsTable.getCurrentUserInstance().insertRoom(conversation.getConversationId());
                                        RoomsTable.getCurrentUserInstance().updateChatToID(conversation.getConversationId(), userId);
                                        RoomsTable.getCurrentUserInstance().updateUserInfo(conversation.getConversationId(), userId, userAlias, userAvatar);
                                        Intent intent = new Intent(OrderDetailActivity.this, ChatActivity.class);
                                        intent.putExtra("convid", conversation.getConversationId());
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                    }
                });

                // Worked cases: status 0 lets a photographer confirm (PUT 2) and a customer cancel
                // (PUT 64); status 2 lets a customer pay; status 4 lets a customer finish (PUT
                // 128). Any other pair, for example a photographer viewing status 2, falls to the
                // grey bar at the end.
                if (UserUtils.isPhotographer() && obj.getInt("status") == 0) {
                    tvOrder.setText("确认预约");
                    llReserveConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The last argument false makes the dialog not cancelable by the user;
                            // the helper closes it on every outcome, success, refusal, bad reply
                            // or network error.
                            ProgressDialog dialog = ProgressDialog.show(OrderDetailActivity.this, "请稍后", " 确认中...", false);
                            orderConfirm(orderID, dialog); //执行预约确认
                        }
                    });
                } else if (!UserUtils.isPhotographer() && obj.getInt("status") == 0) {
                    //如果处于待审核状态，可以取消预约
                    llReserveConfirm.setBackgroundColor(Color.rgb(217, 130, 146));
                    tvOrder.setText("取消预约");
                    llReserveConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ProgressDialog dialog = ProgressDialog.show(OrderDetailActivity.this, "请稍后", " 取消中...", false);
                            orderCancel(orderID, dialog);
                        }
                    });
                } else if (!UserUtils.isPhotographer() && obj.getInt("status") == 2) {
                    //如果处于待支付状态，用户可以支付这笔订单
                    tvOrder.setText("付款");
                    llReserveConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Payment runs in alipayActivity with the order's price and id;
                            // request code 52 makes onActivityResult close this page when that
                            // screen returns, whatever its result.
                            Intent mInetnt = new Intent(OrderDetailActivity.this, alipayActivity.class);
                            mInetnt.putExtra("price", price);
                            mInetnt.putExtra("order_id", orderID);
                            startActivityForResult(mInetnt, 52);
                        }
                    });
                } else if (!UserUtils.isPhotographer() && obj.getInt("status") == 4) {
                    //如果处于待完成状态，用户可以使订单完成
                    tvOrder.setText("完成");
                    llReserveConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ProgressDialog dialog = ProgressDialog.show(OrderDetailActivity.this, "请稍后", " 完成中...", false);
                            orderDone(orderID, dialog);
                        }
                    });
                } else {
                    // No listener is set in this branch, so the grey bar only shows the label.
                    llReserveConfirm.setBackgroundColor(Color.rgb(204, 204, 204));
                    tvOrder.setText("确认预约");
                }
            } catch (JSONException e) {

            }
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action; the home arrow finishes the page and still
        // passes the item on to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Request 52 closes the page; request 500 refreshes one label by result code; every result is
     * logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        //支付之后关闭页面
        if (requestCode == 52) {
            finish();
        }
        Log.i("" + requestCode, "" + resultCode);
        //当修改预约时间或者价格的时候，捕捉到，刷新页面
        if (requestCode == 500) {
            //对摄影师才有权限修改，所以，改完以后，刷新界面
            if (resultCode == 502) {
                //修改价格
                tvPrice.setText(data.getStringExtra("price"));
            }
            // Result 501 carries the new date under the data key and 502 the new price; only the
            // labels change, so the date and price fields, which the editors receive on their next
            // launch, keep the values the page opened with.
            if (resultCode == 501) {
                //修改约拍日期
                tvBookDate.setText(data.getStringExtra("data"));
            }


        }
    }

    //摄影师确认订单
    private void orderConfirm(String orderid, final ProgressDialog dialog) {
        // Moves the order to status 2. On "success" the page returns RESULT_OK with result=success
        // and closes. Any other status closes the dialog, shows the server's msg and keeps the page.
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        String url = UrlUtils.getOrderInfoUrl(orderid);
        // The one-entry map becomes the body {"status":2}; the reply must carry a string status,
        // and only the exact value success counts as done.
        HashMap<String, Integer> orderStatus = new HashMap<String, Integer>();
        orderStatus.put("status", 2);
        //修改订单的状态
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.PUT, url, new JSONObject(orderStatus), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("Response:%n %s", response.toString());
                try {
                    if (response.getString("status").equals("success")) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result", "success");
                        setResult(RESULT_OK, returnIntent);
                        dialog.cancel();
                        finish();
                    } else {
                        dialog.cancel();
                        Toast.makeText(OrderDetailActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    dialog.cancel();
                    // A reply without status, or a refusal without msg, lands here after the
                    // dialog closes and shows the generic retry message.
                    MsgUtils.tryAgainLater();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.cancel();
                // Volley sends HTTP error statuses and unreadable replies here as well as lost
                // connections.
                MsgUtils.networkUnavaiable();
            }
        });
        // The request runs on the application's shared queue, and Volley delivers both listeners
        // on the main thread, so they can touch views and finish the activity.
        requestQueue.add(req);
    }

    //订单取消
    private void orderCancel(String orderid, final ProgressDialog dialog) {
        // Same flow as orderConfirm with status 64: success returns RESULT_OK with result=success
        // and closes the page, while a refusal, a bad reply or a network error closes the dialog
        // and keeps the page open.
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        String url = UrlUtils.getOrderInfoUrl(orderid);
        HashMap<String, Integer> orderStatus = new HashMap<String, Integer>();
        orderStatus.put("status", 64);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.PUT, url, new JSONObject(orderStatus), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("Response:%n %s", response.toString());
                try {
                    if (response.getString("status").equals("success")) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result", "success");
                        setResult(RESULT_OK, returnIntent);
                        dialog.cancel();
                        finish();
                    } else {
                        dialog.cancel();
                        Toast.makeText(OrderDetailActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    dialog.cancel();
                    MsgUtils.tryAgainLater();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.cancel();
                MsgUtils.networkUnavaiable();
            }
        });
        requestQueue.add(req);
    }

    //订单完成
    private void orderDone(String orderid, final ProgressDialog dialog) {
        // Same flow again with status 128, sent when a customer finishes an order that is at
        // status 4.
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        String url = UrlUtils.getOrderInfoUrl(orderid);
        HashMap<String, Integer> orderStatus = new HashMap<String, Integer>();
        orderStatus.put("status", 128);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.PUT, url, new JSONObject(orderStatus), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("Response:%n %s", response.toString());
                try {
                    if (response.getString("status").equals("success")) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result", "success");
                        setResult(RESULT_OK, returnIntent);
                        dialog.cancel();
                        finish();
                    } else {
                        dialog.cancel();
                        Toast.makeText(OrderDetailActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    dialog.cancel();
                    MsgUtils.tryAgainLater();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.cancel();
                MsgUtils.networkUnavaiable();
            }
        });
        requestQueue.add(req);
    }


    /**
     * Takes the clicked View, as a layout click handler does; only a photographer opens
     * PriceModActivity with the current price and order id, under request code 500, whose result
     * 502 onActivityResult handles.
     */
    public void doPriceMod(View view) {
        if (UserUtils.isPhotographer()) {
            Intent intent = new Intent(this, PriceModActivity.class);
            intent.putExtra("price", price);
            intent.putExtra("orderid", orderID);
            startActivityForResult(intent, 500);

        }
    }

    /**
     * Same role check and request code as doPriceMod; DateModActivity gets the date and order id,
     * and onActivityResult reacts to its result 501.
     */
    public void doDateMod(View view) {
        if (UserUtils.isPhotographer()) {
            Intent intent = new Intent(this, DateModActivity.class);
            intent.putExtra("date", date);
            intent.putExtra("orderid", orderID);
            startActivityForResult(intent, 500);
        }
    }
}
