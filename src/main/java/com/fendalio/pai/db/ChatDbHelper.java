package com.fendalio.pai.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.utils.UserUtils;

/**
 * The chat database of the current user: rooms and messages.
 */
class ChatDbHelper extends SQLiteOpenHelper {
    private static ChatDbHelper instance;

    private final Context context;
    private final String userId;

    private ChatDbHelper(Context context, String userId) {
        super(context, "chat_" + userId + ".db", null, 1);
        this.context = context;
        this.userId = userId;
    }

    static synchronized ChatDbHelper getCurrentUserHelper() {
        Context context = FendaLioApplication.getContext();
        String userId = UserUtils.getUserId();
        if (instance == null || instance.context != context || !instance.userId.equals(userId)) {
            instance = new ChatDbHelper(context, userId);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE rooms (convid TEXT PRIMARY KEY, chat_to_id TEXT, chat_to_name TEXT DEFAULT '', "
                + "chat_to_avatar TEXT DEFAULT '', unread_count INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE msgs (msg_id TEXT PRIMARY KEY, convid TEXT, from_id TEXT, content TEXT, "
                + "timestamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
