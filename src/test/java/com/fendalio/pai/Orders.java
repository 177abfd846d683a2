package com.fendalio.pai;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.Map;

import stubserver.PhotoServer;

/**
 * Test helper: puts an order of seeded user 13800000003 on album 11 (by photographer 13800000001)
 * into a given status through the backend replacement's HTTP API, as the parties would. Payment stays
 * unpaid outside the tests, so a paid order is set by this helper alone, in the server's memory.
 */
public final class Orders {
    public static final String CUSTOMER = "13800000003";
    public static final String PHOTOGRAPHER = "13800000001";

    /** Returns the id of a new order in status 0, 2, 4, 64 or 128. */
    public static String order(int status) throws Exception {
        String id = call("POST", "/service/order/new/", CUSTOMER,
                new JSONObject().put("album_id", "11").put("date", "2030-01-01")).getString("order_id");
        if (status == 64) {
            setStatus(CUSTOMER, id, 64);
        } else if (status > 0) {
            setStatus(PHOTOGRAPHER, id, 2);
        }
        if (status == 4 || status == 128) {
            Field orders = PhotoServer.class.getDeclaredField("orders");
            orders.setAccessible(true);
            ((Map<?, JSONObject>) orders.get(Backend.server)).get(id).put("status", 4);
        }
        if (status == 128) {
            setStatus(CUSTOMER, id, 128);
        }
        return id;
    }

    private static void setStatus(String mobile, String id, int status) throws Exception {
        call("PUT", "/service/order/info/" + id + "/", mobile, new JSONObject().put("status", status));
    }

    /** One request, as the given user (logged in anew); returns data, failing on an error answer. */
    private static JSONObject call(String method, String path, String mobile, JSONObject body) throws Exception {
        String token = Backend.post("/service/user/login/",
                new JSONObject().put("mobile", mobile).put("password", "123456")).getString("token");
        return Backend.request(method, path + "?t=" + token, body);
    }
}
