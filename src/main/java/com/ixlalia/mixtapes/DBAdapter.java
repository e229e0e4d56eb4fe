package com.ixlalia.mixtapes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Generic helper for one table of the app's local database. The table has an _id key plus one
 * column per entry of keys, declared with the matching entry of keyOptions (e.g. "text not null");
 * open() creates it when it is missing. Values always go in as parameters.
 */
public class DBAdapter {

    private static final String DATABASE_NAME = "mixtapes_data.db";

    private final Context context;
    private final String tableName;
    private final ArrayList<String> keys;
    private final ArrayList<String> keyOptions;
    private SQLiteDatabase db;

    public DBAdapter(Context context, String tableName, ArrayList<String> keys, ArrayList<String> keyOptions) {
        this.context = context;
        this.tableName = tableName;
        this.keys = keys;
        this.keyOptions = keyOptions;
    }

    public void open() {
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(tableName).append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 0; i < keys.size(); i++) {
            sql.append(", ").append(keys.get(i)).append(' ').append(keyOptions.get(i));
        }
        sql.append(')');
        db.execSQL(sql.toString());
    }

    public void close() {
        if (db != null) {
            db.close();
        }
    }

    /**
     * Deletes the row whose _id is rowId.
     */
    public void removeEntry(String rowId) {
        db.delete(tableName, "_id = ?", new String[]{rowId});
    }

    public void clearTable() {
        db.delete(tableName, null, null);
    }

    /**
     * Inserts one row; keys.get(i) is the column of values.get(i).
     */
    public void insertEntry(ArrayList<String> keys, ArrayList<String> values) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < keys.size() && i < values.size(); i++) {
            row.put(keys.get(i), values.get(i));
        }
        db.insert(tableName, null, row);
    }

    public Cursor getAllEntries(String[] columns, String selection, String[] selectionArgs,
                                String groupBy, String having, String orderBy, String limit) {
        return db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }
}
