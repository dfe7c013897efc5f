/*
 * Wrapper around one SQLite database holding the driver_type and num_secret_key tables. open must
 * be called first: it builds the helper and opens the database. Every other method uses
 * dbOpenHelper and refreshes sqliteDatebase from getWritableDatabase before running its statement.
 * countRows and querySql splice caller text straight into the SQL, while updateRows and deleteRows
 * pass whereArgs to SQLite for binding.
 */
package com.prilalix.xqd.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DriverDatabase {
    private DriverDbOpenHelper dbOpenHelper;
    private SQLiteDatabase sqliteDatebase;

    /**
     * Returns count(*) for table filtered by the raw condition owner. For example, table
     * driver_type and owner "os='android'" give "SELECT count(*) FROM driver_type WHERE
     * os='android'". owner must be a real condition, because WHERE is always added.
     */
    public int countRows(String table, String owner) {
        int rows;
        sqliteDatebase = dbOpenHelper.getWritableDatabase();
        String sql = "SELECT " + "count(*)" + " FROM " + table + " WHERE " + owner;
        Cursor cursor = sqliteDatebase.rawQuery(sql, null);
        cursor.moveToFirst();
        rows = cursor.getInt(0);
        cursor.close();
        return rows;
    }

    public long insertRow(String tableName, ContentValues values) {
        sqliteDatebase = dbOpenHelper.getWritableDatabase();
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        return sqliteDatebase.insert(tableName, null, values);
    }

    /**
     * Without a statement, all rows come back in SQLite's own order; with one, rows are filtered
     * and sorted newest _id first. Any query error yields null, so callers must check the result.
     */
    public Cursor querySql(String tableName, String collum, String statement) {
        Cursor cur = null;
        sqliteDatebase = dbOpenHelper.getWritableDatabase();
        String sql = "SELECT " + collum + " FROM " + tableName;
        if (statement != null) {
            sql += " where " + statement + " order by _id desc ";
        }
        try {
            cur = sqliteDatebase.rawQuery(sql, null);
        } catch (Exception e) {
        }
        return cur;
    }

    public void open(Context context, String name, int version) {
        dbOpenHelper = new DriverDbOpenHelper(context, name, null, version);
        sqliteDatebase = dbOpenHelper.getWritableDatabase();
    }

    public boolean updateRows(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        sqliteDatebase = dbOpenHelper.getWritableDatabase();
        // True only when at least one row changed.
        return sqliteDatebase.update(tableName, values, whereClause, whereArgs) > 0;
    }

    public boolean deleteRows(String tableName, String whereClause, String[] whereArgs) {
        sqliteDatebase = dbOpenHelper.getWritableDatabase();
        return sqliteDatebase.delete(tableName, whereClause, whereArgs) > 0;
    }

    private class DriverDbOpenHelper extends SQLiteOpenHelper {
        public DriverDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table if not exists driver_type("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "type string," + "name string," + "os string,"
                    + "drivertype string," + "driverversion string,"
                    + "driver string," + "app_version string," + "eqstyle string"
                    + ");");
            db.execSQL("create table if not exists num_secret_key("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "usereqno string," + "publickey string,"
                    + "privatekey string"
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrade steps add up. From version 1, both columns are added; from 2 or 3, only
            // eqstyle; from 4 on, nothing changes.
            if (oldVersion <= 1) {
                db.execSQL("alter table driver_type add app_version string;");
            }
            if (oldVersion <= 3) {
                db.execSQL("alter table driver_type add eqstyle string;");
            }
        }
    }
}
