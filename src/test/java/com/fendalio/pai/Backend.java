package com.fendalio.pai;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fendalio.pai.utils.UserUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubserver.PhotoServer;

/** Test helper: the backend replacement on 127.0.0.1 and a free port, with the seed loaded anew for each test. */
public final class Backend {
    static PhotoServer server;

    /** Starts the server once per test JVM (resetting it to the seed otherwise) and points the app at it. */
    public static PhotoServer start() {
        try {
            if (server == null) {
                server = PhotoServer.start("127.0.0.1", 0);
                server.loadSeed(new File("stubs/server/seed.json"));
            } else {
                server.reset();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty("fendalio.server", "127.0.0.1:" + server.getPort());
        try {
            // MySingleton's ImageLoader outlives the test's Application and its queue: each test starts a new one
            java.lang.reflect.Field loader = MySingleton.class.getDeclaredField("mInstance");
            loader.setAccessible(true);
            loader.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return server;
    }

    /** Runs the main looper until the condition holds: Volley and the stand-ins answer there. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One POST to the server (path and query), as the app sends it; returns the answer's data, failing on a refusal. */
    public static JSONObject post(String path, JSONObject body) {
        return request("POST", path, body);
    }

    /** One request with a JSON body; returns the answer's data, failing on a refusal. */
    public static JSONObject request(String method, String path, JSONObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
            c.setRequestMethod(method);
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            JSONObject answer = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
            if (!answer.getString("status").equals("success")) {
                throw new AssertionError(path + ": " + answer);
            }
            return answer.getJSONObject("data");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Logs in through the server's login call and stores the session as LoginMainFragment does. */
    public static JSONObject logIn(String mobile, String password) {
        try {
            JSONObject data = post("/service/user/login/",
                    new JSONObject().put("mobile", mobile).put("password", password).put("type", "0"));
            UserUtils.saveToken(data.getString("token"));
            UserUtils.saveUserId(data.getString("user_id"));
            UserUtils.saveUserName(mobile);
            UserUtils.savePasswd(password);
            UserUtils.saveAvatarUrl(data.getString("avatar_url"));
            UserUtils.saveUserType(data.getString("type"));
            UserUtils.saveUserAlias(data.getString("user_alias"));
            UserUtils.saveGender(data.getInt("gender"));
            return data;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
