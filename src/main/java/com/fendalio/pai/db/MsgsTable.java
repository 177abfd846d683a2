package com.fendalio.pai.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's cached chat messages.
 */
public class MsgsTable {
    private ChatDbHelper helper;

    MsgsTable(ChatDbHelper helper) {
        this.helper = helper;
    }

    public static MsgsTable getCurrentUserInstance() {
        return new MsgsTable(ChatDbHelper.getCurrentUserHelper());
    }

    /**
     * Stores a message once; a message already stored is left as it is.
     */
    public void insertMsg(AVIMTypedMessage msg) {
        ContentValues values = new ContentValues();
        values.put("msg_id", msg.getMessageId());
        values.put("convid", msg.getConversationId());
        values.put("from_id", msg.getFrom());
        values.put("content", msg.getContent());
        values.put("timestamp", msg.getTimestamp());
        helper.getWritableDatabase().insertWithOnConflict("msgs", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * The messages of a conversation, oldest first.
     */
    public List<AVIMTypedMessage> selectMsgs(String convid) {
        return select(convid, "timestamp ASC", null);
    }

    public AVIMTypedMessage selectLastMsg(String convid) {
        List<AVIMTypedMessage> msgs = select(convid, "timestamp DESC", "1");
        return msgs.isEmpty() ? null : msgs.get(0);
    }

    private List<AVIMTypedMessage> select(String convid, String orderBy, String limit) {
        List<AVIMTypedMessage> msgs = new ArrayList<AVIMTypedMessage>();
        Cursor c = helper.getReadableDatabase().query("msgs",
                new String[]{"msg_id", "convid", "from_id", "content", "timestamp"},
                "convid = ?", new String[]{convid}, null, null, orderBy, limit);
        while (c.moveToNext()) {
            AVIMTypedMessage msg = new AVIMTypedMessage();
            msg.setMessageId(c.getString(0));
            msg.setConversationId(c.getString(1));
            msg.setFrom(c.getString(2));
            msg.setContent(c.getString(3));
            msg.setTimestamp(c.getLong(4));
            msgs.add(msg);
        }
        c.close();
        return msgs;
    }
}
