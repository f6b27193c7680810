/*
 * Stores and reads the app's chats, users, chat memberships and messages in a local SQLite
 * database built by MySQLiteHelper. A caller builds an instance, calls open() to get a writable
 * database handle, then uses the insert, update, query and delete methods, and ends with close().
 * Every method works on the one shared `database` field, so open() must come first or the first
 * access throws a NullPointerException. Reads go through queries whose column arrays fix the index
 * order that the cursorTo* mappers rely on, so each array and its mapper must change together.
 * Dates are stored as epoch milliseconds and turned back into Date objects when read.
 */
package com.priviro.services.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.priviro.services.model.VMessage;
import com.priviro.services.model.VMessageChat;
import com.priviro.services.model.VMessageUser;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class MessageDataSource {

    public static final String TYPE_USER = "1";
    public static final String TYPE_PRO = "2";
    private MySQLiteHelper dbHelper;

    private SQLiteDatabase database;

    /**
     * Column order for the messages table. cursorToMessage reads these by position (0 = _id
     * through 10 = file_type), so reordering this array shifts every field it fills.
     */
    private String[] allColumns = { MySQLiteHelper.COLUMN_ID,
            MySQLiteHelper.USER_ID, MySQLiteHelper.CHAT_ID, MySQLiteHelper.MESSAGE_ID,
            MySQLiteHelper.COLUMN_MESSAGE, MySQLiteHelper.COLUMN_RECEIVE, MySQLiteHelper.COLUMN_STATUS, MySQLiteHelper.COLUMN_UNREAD_CNT, MySQLiteHelper.COLUMN_NONCE
            , MySQLiteHelper.COLUMN_FILE, MySQLiteHelper.COLUMN_FILE_TYPE};
    /**
     * Column order for the users table, read by position in cursorToUser (0 = user_type, 1 =
     * user_id, and so on through 6 = pro_image).
     */
    private String[] allUsersColumns = { MySQLiteHelper.USER_TYPE,
            MySQLiteHelper.USER_ID, MySQLiteHelper.USER_NAME, MySQLiteHelper.USER_IMAGE,
            MySQLiteHelper.PRO_ID, MySQLiteHelper.PRO_NAME, MySQLiteHelper.PRO_IMAGE};
    /**
     * Column order for the chats table. cursorToChat reads indexes 0 to 5, getUnRead reads index 7
     * (unread count) and getDisabled reads index 8 (disabled flag), so all three depend on this
     * order.
     */
    private String[] allChatsColumns = { MySQLiteHelper.CHAT_ID,
            MySQLiteHelper.CHAT_ACCOUNT_ID, MySQLiteHelper.CHAT_TITLE, MySQLiteHelper.CHAT_DESC,
            MySQLiteHelper.CHAT_IMAGE, MySQLiteHelper.CHAT_UPDATE_DATE, MySQLiteHelper.CHAT_TYPE, MySQLiteHelper.CHAT_UNREAD_COUNT, MySQLiteHelper.CHAT_DISABLED};
    /**
     * Column order for chats_has_users. getChatByAcctId takes index 0 as the chat id, and
     * getChatsUsers takes index 1 as the user id and index 2 as the user type.
     */
    private String[] allChatsUsersColumns = { MySQLiteHelper.CHAT_ID,
            MySQLiteHelper.USER_ID, MySQLiteHelper.USER_TYPE};
    public MessageDataSource(Context context) {
        // Passes version 5 to the helper rather than the helper's own constant, so an existing
        // database file below version 5 goes through MySQLiteHelper.onUpgrade on first open.
        dbHelper = new MySQLiteHelper(context, MySQLiteHelper.DATABASE_NAME, null, 5);
    }

    /**
     * Must run before any other method, because every other method uses the handle stored here.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        // Closes the helper, which also closes the database handle that open() stored.
        dbHelper.close();
    }

    /**
     * Inserts one chat row with the disabled flag cleared and returns the new row id, or -1 if the
     * insert fails (for example a duplicate chat_id, which the schema marks unique). A null
     * `update` throws a NullPointerException before anything is written.
     */
    public long createChat(String chatID, String chatAccountID, boolean isGroupChat, String title, String desc, String img, Date update, int unreadCount) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.CHAT_ID, chatID);
        values.put(MySQLiteHelper.CHAT_ACCOUNT_ID, chatAccountID);
        values.put(MySQLiteHelper.CHAT_TYPE, isGroupChat);
        values.put(MySQLiteHelper.CHAT_TITLE, title);
        values.put(MySQLiteHelper.CHAT_DESC, desc);
        values.put(MySQLiteHelper.CHAT_IMAGE, img);
        values.put(MySQLiteHelper.CHAT_UPDATE_DATE, update.getTime());
        values.put(MySQLiteHelper.CHAT_UNREAD_COUNT, unreadCount);
        values.put(MySQLiteHelper.CHAT_DISABLED, 0);
        return database.insert(MySQLiteHelper.TABLE_CHATS, null, values);
    }

    /**
     * Sets only the disabled flag of the chat whose chat_id matches and returns the number of rows
     * changed (0 if no chat matches).
     */
    public long updateChat(String chatId, int disabled) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.CHAT_DISABLED, disabled);
        return database.update(MySQLiteHelper.TABLE_CHATS, values, "chat_id = ?", new String[]{String.valueOf(chatId)});
    }

    /**
     * Changes title, description and update time but leaves image and unread count as they are.
     */
    public long updateChat(String chatId, String chatTitle, String chatDesc, Date update) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.CHAT_TITLE, chatTitle);
        values.put(MySQLiteHelper.CHAT_DESC, chatDesc);
        values.put(MySQLiteHelper.CHAT_UPDATE_DATE, update.getTime());
        return database.update(MySQLiteHelper.TABLE_CHATS, values, "chat_id = ?", new String[]{String.valueOf(chatId)});
    }

    /**
     * Rewrites every display field and the unread count of one chat; the account id, chat type and
     * disabled flag keep their stored values.
     */
    public long updateChat(String chatID, String title, String desc, String img, Date update, int unreadCount) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.CHAT_TITLE, title);
        values.put(MySQLiteHelper.CHAT_DESC, desc);
        values.put(MySQLiteHelper.CHAT_IMAGE, img);
        values.put(MySQLiteHelper.CHAT_UPDATE_DATE, update.getTime());
        values.put(MySQLiteHelper.CHAT_UNREAD_COUNT, unreadCount);

        return database.update(MySQLiteHelper.TABLE_CHATS, values, "chat_id = ?", new String[]{String.valueOf(chatID)});
    }

    /**
     * Inserts a list of chats with one compiled statement inside a single transaction, so either
     * every row is committed or, if any bind or insert throws, none are. Android's bindString
     * throws IllegalArgumentException on a null value, so every string field of each chat must be
     * non-null.
     */
    public void createChats(List<VMessageChat> vMessageChats) {
        String sql = "insert into chats(" +
                MySQLiteHelper.CHAT_ID + ","
                + MySQLiteHelper.CHAT_ACCOUNT_ID + ","
                + MySQLiteHelper.CHAT_TYPE + ","
                + MySQLiteHelper.CHAT_TITLE + ","
                + MySQLiteHelper.CHAT_DESC + ","
                + MySQLiteHelper.CHAT_IMAGE + ","
                + MySQLiteHelper.CHAT_UPDATE_DATE + ","
                + MySQLiteHelper.CHAT_UNREAD_COUNT + ","
                + MySQLiteHelper.CHAT_DISABLED + ") values (?,?,?,?,?,?,?,?,?);";


        database.beginTransaction();
        SQLiteStatement stmt = null;
        try {
            stmt = database.compileStatement(sql);
            for(VMessageChat vMessageChat :vMessageChats) {
                stmt.bindString(1, vMessageChat.id);
                stmt.bindString(2, vMessageChat.chat_account_id);
                // Marks a chat as a group when it has more than two users: a count of 3 binds 1, a
                // count of 2 binds 0.
                stmt.bindLong(3,vMessageChat.getUsers_count() > 2 ? 1 : 0); // 1 = isGroupChat
                stmt.bindString(4, vMessageChat.title);
                stmt.bindString(5, vMessageChat.desc);
                stmt.bindString(6, vMessageChat.image);
                stmt.bindLong(7, vMessageChat.lastDate.getTime());
                stmt.bindLong(8, vMessageChat.getUnreadCount());
                stmt.bindLong(9, 0);
                stmt.executeInsert();
                // Clears the values before the next chat so nothing from the previous row carries
                // over into the reused statement.
                stmt.clearBindings();
            }
            database.setTransactionSuccessful();
        } finally {
            if (stmt != null)
                stmt.close();
            // Ending the transaction without setTransactionSuccessful having run rolls back every
            // insert made in the loop.
            database.endTransaction();
        }
    }

    /**
     * Adds one row to users and returns its row id, or -1 on failure. Nothing here stops a second
     * row with the same id and type, and checkUser returns only the first match.
     */
    public long createUser(String id, String type, String name,  String image, String pro_id, String pro_name, String pro_image) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.USER_ID, id);
        values.put(MySQLiteHelper.USER_TYPE, type);
        values.put(MySQLiteHelper.USER_NAME, name);
        values.put(MySQLiteHelper.USER_IMAGE, image);
        values.put(MySQLiteHelper.PRO_ID, pro_id);
        values.put(MySQLiteHelper.PRO_NAME, pro_name);
        values.put(MySQLiteHelper.PRO_IMAGE, pro_image);
        return database.insert(MySQLiteHelper.TABLE_USERS, null, values);
    }

    /**
     * Links a user, with its type, to a chat by adding one row to chats_has_users.
     */
    public long addUserToChat(String chatId, String userId, String type) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.CHAT_ID, chatId);
        values.put(MySQLiteHelper.USER_ID, userId);
        values.put(MySQLiteHelper.USER_TYPE, type);
        return database.insert(MySQLiteHelper.TABLE_CHATS_USERS, null, values);
    }
    
    /**
     * Inserts a message and returns its _id, which the update, status, read and delete methods
     * take as their key.
     */
    public long createMessage(VMessage message) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_MESSAGE, message.message);
        values.put(MySQLiteHelper.USER_ID, message.accountId);
        values.put(MySQLiteHelper.CHAT_ID, message.chatId);
        values.put(MySQLiteHelper.MESSAGE_ID, message.messageId);
        values.put(MySQLiteHelper.COLUMN_NONCE, message.nonce);
        values.put(MySQLiteHelper.COLUMN_FILE, message.image);
        values.put(MySQLiteHelper.COLUMN_FILE_TYPE, message.fileType);
        // When receivedAt is the epoch (0 ms) the column is left out, so the schema default
        // CURRENT_TIMESTAMP fills it. A null receivedAt throws a NullPointerException here.
        if(message.receivedAt.getTime() != 0)
            values.put(MySQLiteHelper.COLUMN_RECEIVE, message.receivedAt.getTime());
        values.put(MySQLiteHelper.COLUMN_STATUS, message.messageStatus);
        values.put(MySQLiteHelper.COLUMN_UNREAD_CNT, message.unreadCount);

        return database.insert(MySQLiteHelper.TABLE_MESSAGES, null, values);
    }

    /**
     * Rewrites a message by its _id. Nonce, file and file type are not part of the update, so they
     * keep the values set when the message was created.
     */
    public long updateMessage(Long id, VMessage message) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_MESSAGE, message.message);
        values.put(MySQLiteHelper.USER_ID, message.accountId);
        values.put(MySQLiteHelper.CHAT_ID, message.chatId);
        values.put(MySQLiteHelper.MESSAGE_ID, message.messageId);
        if(message.receivedAt.getTime() != 0)
            values.put(MySQLiteHelper.COLUMN_RECEIVE, message.receivedAt.getTime());
        values.put(MySQLiteHelper.COLUMN_STATUS, message.messageStatus);
        values.put(MySQLiteHelper.COLUMN_UNREAD_CNT, message.unreadCount);
        return database.update(MySQLiteHelper.TABLE_MESSAGES, values,
                MySQLiteHelper.COLUMN_ID + " = " + id, null);
    }

    /**
     * Changes only the status of the message with this _id and returns the number of rows changed.
     */
    public long setStatus(Long id, int messageStatus) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_STATUS, messageStatus);

        return database.update(MySQLiteHelper.TABLE_MESSAGES, values,
                MySQLiteHelper.COLUMN_ID + " = " + id, null);
    }

    /**
     * Stores a read flag in the unread count: true writes 0, false writes 1.
     */
    public long setRead(Long id, boolean isRead) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_UNREAD_CNT, isRead ? 0 : 1);

        return database.update(MySQLiteHelper.TABLE_MESSAGES, values,
                MySQLiteHelper.COLUMN_ID + " = " + id, null);
    }

    public long deleteMessage(Long id) {
        return database.delete(MySQLiteHelper.TABLE_MESSAGES, MySQLiteHelper.COLUMN_ID
                + " = " + id, null);
    }

    /**
     * Deletes by the message id rather than by the local _id, so every row sharing that message id
     * is removed.
     */
    public long deleteMessageByMessageId(String mId) {
        return database.delete(MySQLiteHelper.TABLE_MESSAGES, MySQLiteHelper.MESSAGE_ID
                + " = ?", new String[]{String.valueOf(mId)});
    }

    /**
     * Finds the first chats_has_users row for this user and loads that chat by its id. Returns
     * null when the user has no membership or the chat row itself is missing.
     */
    public VMessageChat getChatByAcctId(String acctId) {
        VMessageChat chat = null;

        Cursor cursor = database.query(MySQLiteHelper.TABLE_CHATS_USERS,
                allChatsUsersColumns, MySQLiteHelper.USER_ID + " = ?", new String[]{String.valueOf(acctId)}, null, null, null);
        try {
            if (cursor.moveToFirst() && cursor.getCount() >= 1) {
                String chatId = cursor.getString(0);
                Log.v("QUERY", "ChatId: " + chatId);
                Log.v("QUERY", "IDDQD: " + cursor.getString(2));
                chat = getChatById(chatId);
            }
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return chat;
    }

    /**
     * Returns the single chat with this chat_id, or null if none exists; chat_id is unique in the
     * schema, so at most one row can match.
     */
    public VMessageChat getChatById(String chatId) {
        VMessageChat chat = null;

        Cursor cursor = database.query(MySQLiteHelper.TABLE_CHATS,
                allChatsColumns, MySQLiteHelper.CHAT_ID + " = ?", new String[]{String.valueOf(chatId)}, null, null, null);
        try {
            if (cursor.moveToFirst() && cursor.getCount() >= 1) {
                chat = cursorToChat(cursor);
                cursor.moveToNext();
            }
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return chat;
    }

    /**
     * Returns one page of chats, optionally filtered by a substring of the title. The limit and
     * offset are appended to the ORDER BY text: limit 20, offset 40 gives "... desc limit 20
     * offset 40", which returns rows 41 to 60.
     */
    public ArrayList<VMessageChat> getChat(int limit, String query, int offset) {
        ArrayList<VMessageChat> list = new ArrayList<>();
        Cursor cursor;
        Timber.d("Preparing to query db");
        // The CASE term is non-null only for chats whose title contains the fixed text, so those
        // sort first by chat_id; every other chat follows, newest update date first.
        String orderBy = "CASE WHEN chat_title like '%HappinessTeam%' THEN chat_id END desc, "
                + MySQLiteHelper.CHAT_UPDATE_DATE + " desc limit " + limit + " offset " + offset;
        // A non-empty query is wrapped in % on both sides and bound as a parameter, so "ab"
        // matches any title containing "ab".
        if(!Utility.isEmpty(query)) {
            String selection = MySQLiteHelper.CHAT_TITLE + " like ?";
            cursor = database.query(MySQLiteHelper.TABLE_CHATS,
                    allChatsColumns, selection, new String[]{"%" + query + "%"}, null, null, orderBy);
        } else {
            cursor = database.query(MySQLiteHelper.TABLE_CHATS,
                    allChatsColumns, null, null, null, null, orderBy);
        }
        Timber.d("After querying db");

        try {
            long timeBeforeMoveCurs = System.currentTimeMillis();
            if (cursor.moveToFirst()) {
                long timeAfterMoveCurs = System.currentTimeMillis();
                Timber.d("time move cursor : " + (timeAfterMoveCurs - timeBeforeMoveCurs));
                if (cursor.getCount() >= 1) {
                    long timeAfterGetCount = System.currentTimeMillis();
                    Timber.d("time getcount: " + (timeAfterGetCount - timeAfterMoveCurs));
                    while (!cursor.isAfterLast()) {
                        VMessageChat chat = cursorToChat(cursor);
                        list.add(chat);
                        cursor.moveToNext();
                        long timeAfterAddAndMoveNext = System.currentTimeMillis();
                        Timber.d("time added and move to next: " + (timeAfterAddAndMoveNext - timeAfterGetCount));
                    }
                }
            }
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return list;
    }

    /**
     * Builds a chat from a row in allChatsColumns order; the chat type, unread count and disabled
     * columns are not copied into it. The update date is read as milliseconds and converted to a
     * Date.
     */
    private VMessageChat cursorToChat(Cursor cursor) {
        VMessageChat comment = new VMessageChat();
        comment.id = cursor.getString(0);
        comment.chat_account_id = cursor.getString(1);
        comment.title = cursor.getString(2);
        comment.desc = cursor.getString(3);
        comment.image = cursor.getString(4);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(cursor.getLong(5));
        comment.lastDate = c.getTime();

        return comment;
    }


    /**
     * Resolves every member of a chat to its user record through checkUser, one extra query per
     * member row.
     */
    public ArrayList<VMessageUser> getChatsUsers(String chatId) {
        ArrayList<VMessageUser> list = new ArrayList<>();

        Cursor cursor = database.query(MySQLiteHelper.TABLE_CHATS_USERS,
                allChatsUsersColumns, MySQLiteHelper.CHAT_ID + " = ?", new String[]{String.valueOf(chatId)}, null, null, null);

        try {
            if (cursor.moveToFirst() && cursor.getCount() >= 1) {
                while (!cursor.isAfterLast()) {
                    // checkUser returns null when no users row matches the id and type, so the
                    // list can hold null entries.
                    VMessageUser user = checkUser(cursor.getString(1), cursor.getString(2));
                    list.add(user);
                    cursor.moveToNext();
                }
            }
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return list;
    }

    /**
     * Looks up a user by both id and type, so the same id with type "1" and with type "2" are
     * separate users. Returns the first match or null.
     */
    public VMessageUser checkUser(String id, String type) {
        VMessageUser user = null;

        Cursor cursor = database.query(MySQLiteHelper.TABLE_USERS,
                allUsersColumns, MySQLiteHelper.USER_ID + " = ? AND " + MySQLiteHelper.USER_TYPE + " = ?",
                new String[]{String.valueOf(id), String.valueOf(type)}, null, null, null);
        try {
            if (cursor.moveToFirst() && cursor.getCount() >= 1) {
                user = cursorToUser(cursor);
            }
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return user;
    }

    /**
     * Fills a user from a row in allUsersColumns order.
     */
    private VMessageUser cursorToUser(Cursor cursor) {
        VMessageUser user = new VMessageUser();
        user.type = cursor.getString(0);
        user.accountId = cursor.getString(1);
        user.name = cursor.getString(2);
        user.image = cursor.getString(3);
        user.proId = cursor.getString(4);
        user.proName = cursor.getString(5);
        user.proImage = cursor.getString(6);

        return user;
    }

    /**
     * Returns all messages of a chat, oldest received first, because the order is ascending on
     * received_at.
     */
    public ArrayList<VMessage> getChatMessages(String chatId) {
        ArrayList<VMessage> list = new ArrayList<>();

        Cursor cursor = database.query(MySQLiteHelper.TABLE_MESSAGES,
                allColumns, MySQLiteHelper.CHAT_ID + " = ?", new String[]{String.valueOf(chatId)}, null, null, MySQLiteHelper.COLUMN_RECEIVE);
        try {
            if (cursor.moveToFirst() && cursor.getCount() >= 1) {
                while (!cursor.isAfterLast()) {
                    VMessage message = cursorToMessage(cursor);
                    list.add(message);
                    cursor.moveToNext();
                }
            }
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Orders by received_at descending and asks for one row, giving the newest message of the chat
     * or null if it has none.
     */
    public VMessage getLastChatMessages(String chatId) {
        VMessage message = null;

        Cursor cursor = database.query(MySQLiteHelper.TABLE_MESSAGES,
                allColumns, MySQLiteHelper.CHAT_ID + " = ?", new String[]{String.valueOf(chatId)}, null, null, MySQLiteHelper.COLUMN_RECEIVE + " desc", "1");
        try {
            if (cursor.moveToFirst() && cursor.getCount() >= 1) {
                message = cursorToMessage(cursor);
            }
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return message;
    }

    /**
     * Returns the first message with this nonce, or null.
     */
    public VMessage getMessageByNonce(String nonce) {
        VMessage message = null;

        Cursor cursor = database.query(MySQLiteHelper.TABLE_MESSAGES,
                allColumns, MySQLiteHelper.COLUMN_NONCE + " = ?", new String[]{String.valueOf(nonce)}, null, null, null);
        try {
            if (cursor.moveToFirst() && cursor.getCount() >= 1) {
                message = cursorToMessage(cursor);
            }
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return message;
    }

    /**
     * Looks a message up by its local _id, the value createMessage returned.
     */
    public VMessage getMessageByDbId(long id) {
        VMessage message = null;

        Cursor cursor = database.query(MySQLiteHelper.TABLE_MESSAGES,
                allColumns, MySQLiteHelper.COLUMN_ID + " = " + id, null, null, null, null);
        try {
            if (cursor.moveToFirst() && cursor.getCount() >= 1) {
                message = cursorToMessage(cursor);
            }
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return message;
    }

    /**
     * Returns the first message carrying this message id, or null.
     */
    public VMessage getMessageByMessageId(String messageId) {
        VMessage message = null;

        Cursor cursor = database.query(MySQLiteHelper.TABLE_MESSAGES,
                allColumns, MySQLiteHelper.MESSAGE_ID + " = ?", new String[]{String.valueOf(messageId)}, null, null, null);
        try {
            if (cursor.moveToFirst() && cursor.getCount() >= 1) {
                message = cursorToMessage(cursor);
            }
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return message;
    }

    /**
     * Maps a row in allColumns order onto a message; received_at is read as milliseconds and
     * converted to a Date.
     */
    private VMessage cursorToMessage(Cursor cursor) {
        VMessage comment = new VMessage();
        comment.db_id = cursor.getLong(0);
        comment.accountId = cursor.getString(1);
        comment.chatId = cursor.getString(2);
        comment.messageId = cursor.getString(3);
        comment.message = cursor.getString(4);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(cursor.getLong(5));
        comment.receivedAt = c.getTime();
        comment.messageStatus = cursor.getInt(6);
        comment.unreadCount = cursor.getInt(7);
        comment.nonce = cursor.getString(8);
        comment.image = cursor.getString(9);
        comment.fileType = cursor.getString(10);

        return comment;
    }

    /**
     * Returns the chat's disabled flag, or 0 when the chat does not exist, so a missing chat reads
     * the same as an enabled one.
     */
    public int getDisabled(String chatId) {
        Cursor cursor = database.query(MySQLiteHelper.TABLE_CHATS,
                allChatsColumns, MySQLiteHelper.CHAT_ID + " = ?", new String[]{String.valueOf(chatId)}, null, null, null);
        try {
            if (cursor.moveToFirst() && cursor.getCount() >= 1) {
                return cursor.getInt(8);
            }
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return 0;
    }

    /**
     * Returns the chat's stored unread count, or 0 when the chat does not exist.
     */
    public int getUnRead(String chatId) {
        Cursor cursor = database.query(MySQLiteHelper.TABLE_CHATS,
                allChatsColumns, MySQLiteHelper.CHAT_ID + " \t= ?", new String[]{String.valueOf(chatId)}, null, null, null);
        try {
            if (cursor.moveToFirst() && cursor.getCount() >= 1) {
                return cursor.getInt(7);
            }
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return 0;
    }

    /**
     * Finds the newest message in the chat that was sent by someone other than accountId and still
     * has a non-zero unread count, or null if there is none.
     */
    public VMessage getLastRead(String chatId, String accountId) {
        VMessage message = null;
        Cursor cursor = database.query(MySQLiteHelper.TABLE_MESSAGES,
                allColumns, MySQLiteHelper.CHAT_ID + " = ? and "
                        + MySQLiteHelper.USER_ID + " != ? and "
                        + MySQLiteHelper.COLUMN_UNREAD_CNT + " > 0", new String[]{String.valueOf(chatId), String.valueOf(accountId)},
                null, null, MySQLiteHelper.COLUMN_RECEIVE + " desc");
        try {
            if (cursor.moveToFirst() && cursor.getCount() >= 1) {
                message = cursorToMessage(cursor);
            }
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return message;
    }

    /**
     * Clears the unread count of every message in the chat; the id is placed in quotes inside the
     * WHERE clause.
     */
    public int setAllRead(long chatId) {
        ContentValues values = new ContentValues();

        values.put(MySQLiteHelper.COLUMN_UNREAD_CNT, 0);

        return database.update(MySQLiteHelper.TABLE_MESSAGES,
                values,MySQLiteHelper.CHAT_ID + " = '" + chatId + "'", null);
    }

    /**
     * Uses the received time of the given message as a cutoff: every message in the chat from
     * accountId received at or before it gets an unread count of 0. Returns the number of rows
     * changed, or -1 when the message is not found.
     */
    public int setLastRead(String chatId, String messageId, String accountId) {
        ContentValues values = new ContentValues();

        values.put(MySQLiteHelper.COLUMN_UNREAD_CNT, 0);

        Cursor cursor = database.query(MySQLiteHelper.TABLE_MESSAGES,
                new String[] { MySQLiteHelper.COLUMN_RECEIVE }, MySQLiteHelper.CHAT_ID
                + " = ? and " + MySQLiteHelper.MESSAGE_ID + " = ?", new String[]{String.valueOf(chatId), String.valueOf(messageId)},
                null, null, MySQLiteHelper.COLUMN_RECEIVE + " desc");
        try {
            if (cursor.moveToFirst() && cursor.getCount() >= 1) {
                // This timestamp becomes the upper bound of the update below; for example, a
                // cutoff of 1000 ms clears rows with received_at 900 and 1000 but not 1100.
                Long receivedAt = cursor.getLong(0);
                Timber.d("last read message receivedAt : " + new Date(receivedAt));
                return database.update(MySQLiteHelper.TABLE_MESSAGES,
                        values,MySQLiteHelper.CHAT_ID + " = ? and " +
                                MySQLiteHelper.COLUMN_RECEIVE + " <= '" + receivedAt + "' and "
                                + MySQLiteHelper.USER_ID + " = ?", new String[]{String.valueOf(chatId), String.valueOf(accountId)});
            }
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return -1;
    }

    /**
     * Clears the unread count on messages from anyone other than accountId whose message_id
     * compares less than or equal to the given one. The comparison is on the message_id column,
     * not on time, and returns the number of rows changed.
     */
    public int setLastMyRead(String chatId, String messageId, String accountId) {
        ContentValues values = new ContentValues();

        values.put(MySQLiteHelper.COLUMN_UNREAD_CNT, 0);
        return database.update(MySQLiteHelper.TABLE_MESSAGES,
                values,MySQLiteHelper.CHAT_ID + " = ? and " +
                        MySQLiteHelper.MESSAGE_ID + " <= ? and "
                        + MySQLiteHelper.USER_ID + " != ?",
                new String[]{String.valueOf(chatId), String.valueOf(messageId), String.valueOf(accountId)});
    }

    /**
     * Zeroes the unread counter stored on the chat row itself; the per-message unread counts are
     * left unchanged.
     */
    public int setChatRead(String chatId) {
        ContentValues values = new ContentValues();

        values.put(MySQLiteHelper.CHAT_UNREAD_COUNT, 0);

        return database.update(MySQLiteHelper.TABLE_CHATS,
                values,MySQLiteHelper.CHAT_ID + " = ?", new String[]{String.valueOf(chatId)});
    }

    /**
     * Removes the chat row and then every message that belongs to it, as two separate statements
     * outside a transaction.
     */
    public void deleteChat(String id) {
        database.delete(MySQLiteHelper.TABLE_CHATS, MySQLiteHelper.CHAT_ID
                + " = ?", new String[]{String.valueOf(id)});
        database.delete(MySQLiteHelper.TABLE_MESSAGES, MySQLiteHelper.CHAT_ID
                + " = ?", new String[]{String.valueOf(id)});
    }
}
