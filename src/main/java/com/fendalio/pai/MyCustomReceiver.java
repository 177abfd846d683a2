/*
 * Turns a push broadcast into a system notification. onReceive parses the JSON payload and takes
 * the last path segment of its link as an order id. getOrderInfo fetches that order through the
 * application's Volley queue. On success, the response's "data" object is attached to a VIEW
 * intent for the link, and a notification is posted whose tap opens that intent within this app.
 * The message and link live in fields, and the response listener reads them when it runs rather
 * than when the request is made.
 */
package com.fendalio.pai;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.avos.avoscloud.AVOSCloud;
import com.fendalio.pai.utils.MsgUtils;
import com.fendalio.pai.utils.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCustomReceiver extends BroadcastReceiver {
    private static final String TAG = "MyCustomReceiver";
    private String action;
    private String message;
    private String link;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("TAG", "MyCustomReceiver");
        try {
            action = intent.getAction();
            // The payload is a JSON string in the "com.avos.avoscloud.Data" extra. It must have
            // "alert" and "link". If either is missing, getString throws and the catch below logs
            // and drops the push.
            JSONObject json = new JSONObject(intent.getExtras().getString("com.avos.avoscloud.Data"));
            message = json.getString("alert");
            link = json.getString("link");
            final String orderId = link.split("/")[link.split("/").length - 1];
            Log.i("link", link);
            Log.i("orderID", orderId);
            getOrderInfo(orderId);
        } catch (Exception e) {
            Log.w(TAG, "push dropped", e);
        }

    }

    private void getOrderInfo(final String id) {
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        String url = UrlUtils.getOrderInfoUrl(id);
        Log.i("url", url);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("Response:%n %s", response.toString());
                String jsonString = null;
                try {
                    // If "data" is missing, jsonString stays null, the intent gets a null "json"
                    // extra, and the notification is still posted.
                    jsonString = response.getJSONObject("data").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent resultIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(link));
                resultIntent.putExtra("json",jsonString);
                resultIntent.putExtra("album_id",id);
                resultIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Limiting the package makes the VIEW intent resolve only to this app's
                // activities, not to a browser.
                resultIntent.setPackage(AVOSCloud.applicationContext.getPackageName());

                // Request code 0 with FLAG_UPDATE_CURRENT means every push reuses one
                // PendingIntent and replaces its extras with the latest ones.
                PendingIntent pendingIntent = PendingIntent.getActivity(AVOSCloud.applicationContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(AVOSCloud.applicationContext)
                        .setSmallIcon(R.mipmap.icon)
                        .setContentTitle(AVOSCloud.applicationContext.getResources().getString(R.string.app_name))
                        .setContentText(message)
                        .setTicker(message);
                builder.setContentIntent(pendingIntent);
                builder.setAutoCancel(true);

                //设置通知声音，使用系统默认通知铃声
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                builder.setSound(alarmSound);
                NotificationManager notificationManager = (NotificationManager) AVOSCloud.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed notification id 1 makes each new push replace the previous
                // notification instead of stacking beside it.
                notificationManager.notify(1, builder.build());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request posts no notification and only triggers the network-unavailable
                // message.
                MsgUtils.networkUnavaiable();
            }
        });
        requestQueue.add(req);
    }
}
