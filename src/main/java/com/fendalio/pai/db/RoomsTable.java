package com.fendalio.pai.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fendalio.pai.model.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's chat rooms: one row per conversation with the other user's id, name,
 * avatar and the unread count.
 */
public class RoomsTable {
    public static RoomsTable getCurrentUserInstance() {
        return new RoomsTable();
    }

    /**
     * The database of the user logged in now, also for a table object made before a login.
     */
    private ChatDbHelper helper() {
        return ChatDbHelper.getCurrentUserHelper();
    }

    /**
     * Adds the room once; an existing room is kept.
     */
    public void insertRoom(String convid) {
        ContentValues values = new ContentValues();
        values.put("convid", convid);
        helper().getWritableDatabase().insertWithOnConflict("rooms", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void updateChatToID(String convid, String chatToId) {
        ContentValues values = new ContentValues();
        values.put("chat_to_id", chatToId);
        update(values, "convid = ?", convid);
    }

    public void updateUserInfo(String convid, String chatToId, String chatToName, String chatToAvatar) {
        ContentValues values = new ContentValues();
        values.put("chat_to_id", chatToId);
        values.put("chat_to_name", chatToName);
        values.put("chat_to_avatar", chatToAvatar);
        update(values, "convid = ?", convid);
    }

    /**
     * Puts a user's name and avatar on every room with that user.
     */
    public void updateUserInfoOfUser(String chatToId, String chatToName, String chatToAvatar) {
        ContentValues values = new ContentValues();
        values.put("chat_to_name", chatToName);
        values.put("chat_to_avatar", chatToAvatar);
        update(values, "chat_to_id = ?", chatToId);
    }

    public void increaseUnreadCount(String convid) {
        helper().getWritableDatabase().execSQL("UPDATE rooms SET unread_count = unread_count + 1 WHERE convid = ?",
                new Object[]{convid});
    }

    public void clearUnreadCount(String convid) {
        ContentValues values = new ContentValues();
        values.put("unread_count", 0);
        update(values, "convid = ?", convid);
    }

    /**
     * All rooms, the one with the latest message first, each with its last message.
     */
    public List<Room> selectRooms() {
        List<Room> rooms = new ArrayList<Room>();
        ChatDbHelper helper = helper();
        MsgsTable msgsTable = new MsgsTable(helper);
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT convid, chat_to_id, chat_to_name, chat_to_avatar, "
                + "unread_count FROM rooms ORDER BY (SELECT MAX(timestamp) FROM msgs WHERE msgs.convid = rooms.convid) DESC",
                null);
        while (c.moveToNext()) {
            Room room = new Room();
            room.setConvid(c.getString(0));
            room.setChatToid(c.getString(1));
            room.setChatToName(c.getString(2));
            room.setChatToAvatar(c.getString(3));
            room.setUnreadCount(c.getInt(4));
            room.setLastMsg(msgsTable.selectLastMsg(room.getConvid()));
            rooms.add(room);
        }
        c.close();
        return rooms;
    }

    private void update(ContentValues values, String where, String arg) {
        helper().getWritableDatabase().update("rooms", values, where, new String[]{arg});
    }
}
