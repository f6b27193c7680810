/*
 * Creates and replaces the SQLite schema behind MessageDataSource: a messages table, a users
 * table, a chats table with a unique chat_id, and a chats_has_users link table. The column names
 * are public constants that the data source uses to build its queries, so a name changed here
 * changes every query. onCreate runs the four CREATE statements on a new file. onUpgrade drops all
 * four tables and runs onCreate again, so upgrading discards all stored data instead of migrating
 * it.
 */
package com.priviro.services.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priviro.services.util.FileUtils;

import timber.log.Timber;

public class MySQLiteHelper extends SQLiteOpenHelper {

    /**
     * Database file name shared by both constructors; MessageDataSource passes it in explicitly.
     */
    public static final String DATABASE_NAME = "messages2.db";
    private Context context;
    /**
     * Used only by the single-argument constructor; MessageDataSource uses the other constructor
     * and passes version 5.
     */
    private static final int DATABASE_VERSION = 4;
    public static final String COLUMN_ID = "_id";
    public static final String USER_ID = "user_id";
    public static final String USER_TYPE = "user_type";
    public static final String USER_NAME = "user_name";
    public static final String USER_IMAGE = "user_image";
    public static final String PRO_ID = "pro_id";
    public static final String PRO_NAME = "pro_name";
    public static final String PRO_IMAGE = "pro_image";
    public static final String CHAT_ID = "chat_id";
    public static final String CHAT_UPDATE_DATE_IDX = "chat_update_date_idx";
    public static final String CHAT_ACCOUNT_ID = "chat_account_id";
    public static final String CHAT_TYPE = "chat_type";
    public static final String CHAT_TITLE = "chat_title";
    public static final String CHAT_DESC = "chat_desc";
    public static final String CHAT_IMAGE = "chat_image";
    public static final String CHAT_UPDATE_DATE = "chat_update_date";
    public static final String CHAT_UNREAD_COUNT = "chat_unread_count";
    public static final String MESSAGE_ID = "message_id";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_RECEIVE = "received_at";
    public static final String COLUMN_STATUS = "message_status";
    public static final String COLUMN_NONCE = "nonce";
    public static final String COLUMN_UNREAD_CNT = "unread_count";
    public static final String COLUMN_FILE = "file";
    public static final String COLUMN_FILE_TYPE = "file_type";
    public static final String CHAT_DISABLED = "disabled";

    public static final String TABLE_MESSAGES = "messages";
    public static final String TABLE_CHATS = "chats";
    public static final String TABLE_USERS = "users";
    public static final String TABLE_CHATS_USERS = "chats_has_users";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_MESSAGES + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + USER_ID + " text not null, "
            + CHAT_ID + " text, "
            + MESSAGE_ID + " text not null, "
            + COLUMN_UNREAD_CNT + " integer default 0, "
            + COLUMN_MESSAGE + " text not null, "
            + COLUMN_RECEIVE + " DATETIME DEFAULT CURRENT_TIMESTAMP, "
            + COLUMN_STATUS + " integer, "
            + COLUMN_NONCE + " text , "
            + COLUMN_FILE + " text , "
            + COLUMN_FILE_TYPE + " text "
            + ");";

    /**
     * Users have no primary key or unique constraint, so the same id and type can be stored more
     * than once.
     */
    private static final String DATABASE_CREATE_USER = "create table "
            + TABLE_USERS + "("
            + USER_ID + " text not null, "
            + USER_TYPE + " text not null, "
            + USER_NAME + " text not null, "
            + USER_IMAGE + " text not null, "
            + PRO_ID + " text , "
            + PRO_NAME + " text , "
            + PRO_IMAGE + " text "
            + ");";

    /**
     * The unique constraint on chat_id makes inserting a chat that already exists fail rather than
     * create a duplicate.
     */
    private static final String DATABASE_CREATE_CHAT = "create table "
            + TABLE_CHATS + "("
            + CHAT_ID + " text not null unique, "
            + CHAT_ACCOUNT_ID + " text not null, "
            + CHAT_TITLE + " text not null, "
            + CHAT_DESC + " text not null, "
            + CHAT_IMAGE + " text not null, "
            + CHAT_UPDATE_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP, "
            + CHAT_TYPE + " integer default 0, "
            + CHAT_UNREAD_COUNT + " integer default 0, "
            + CHAT_DISABLED + " integer default 0"
            + ");";

    /**
     * Link table with no constraints; a user can be linked to the same chat more than once.
     */
    private static final String DATABASE_CREATE_CHAT_USER = "create table "
            + TABLE_CHATS_USERS + "("
            + CHAT_ID + " text not null, "
            + USER_ID + " text not null, "
            + USER_TYPE + " text not null"
            + ");";

    /**
     * Opens the default file at DATABASE_VERSION; the context is kept for the FileUtils call made
     * during an upgrade.
     */
    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Lets the caller choose the file name, cursor factory and schema version.
     */
    public MySQLiteHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, databaseName, factory, version);
        this.context = context;
    }

    /**
     * Creates the four tables in order; each statement is a plain CREATE TABLE, so running it on
     * tables that already exist fails, which is why onUpgrade drops them first.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE_USER);
        database.execSQL(DATABASE_CREATE_CHAT);
        database.execSQL(DATABASE_CREATE_CHAT_USER);
    }

    /**
     * Each block checks oldVersion on its own, so several can run in one upgrade. Going from 3 to
     * 5 runs both the <4 and the <5 blocks: the tables are dropped and recreated twice, and
     * FileUtils.saveSync is called twice.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion < 1) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHATS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHATS_USERS);
            onCreate(db);
        }

        // Drops every table before recreating it, so all chats, users and messages are lost.
        if(oldVersion < 4){
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHATS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHATS_USERS);
            onCreate(db);
            Timber.d("Upgrading db");
            // Stores -1L through FileUtils.saveSync after the schema has been rebuilt.
            FileUtils.saveSync(context, -1L);
        }


        // Any database below version 5, which is the version MessageDataSource opens, is cleared
        // and rebuilt here, and -1L is stored through FileUtils.saveSync again.
        if(oldVersion < 5){
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHATS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHATS_USERS);
            onCreate(db);
            Timber.d("Upgrading db");
            FileUtils.saveSync(context, -1L);
        }
    }
}
