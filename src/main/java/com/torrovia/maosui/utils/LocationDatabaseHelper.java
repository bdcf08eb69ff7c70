/*
 * Queues location fixes in a local SQLite table: setLocation inserts a row marked with push status
 * N, and getUnPushLocation reads back every row still marked N as LocalLocation objects. onCreate
 * builds the table the first time the database file is opened. onUpgrade is empty, so raising the
 * version leaves an existing table as it is.
 */
package com.torrovia.maosui.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torrovia.maosui.common.LocalLocation;

import java.util.ArrayList;
import java.util.List;

public class LocationDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "msLocation.db";
    private static final String TABLE_NAME = "userLocation";
    private static final int version = 1;
    private static final String KEY_ID = "userId";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LNG = "lng";
    private static final String KEY_STATUS = "pushStatus"; // N - 没有上传，Y - 上传成功。

    /**
     * Column order is userId, lat, lng, pushStatus, and getUnPushLocation reads columns by index 0
     * to 3, so that order must not change. There is no key, so the same user and point can be
     * stored more than once.
     */
    private static final String CREATE_SQL = "create table " + TABLE_NAME + '(' +
            KEY_ID + " int not null , " +
            KEY_LAT + " double(20,10) not null , " +
            KEY_LNG + " double(20,10) not null , " +
            KEY_STATUS + " varchar(2) not null " + ");";


    public LocationDatabaseHelper(Context context) {
        super(context, DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    // 存储用户对应的位置数据。
    public void setLocation(LocalLocation localLocation) {
        // The database is closed after each single insert, so every call opens it again.
        SQLiteDatabase database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_ID, localLocation.getUserId());
        contentValues.put(KEY_LAT, localLocation.getLat());
        contentValues.put(KEY_LNG, localLocation.getLng());
        contentValues.put(KEY_STATUS, "N");
        database.insert(TABLE_NAME, null, contentValues);
        database.close();
    }

    // 获取没有上传到服务器的位置信息。
    public List<LocalLocation> getUnPushLocation() {
        List<LocalLocation> locations = new ArrayList<>();

        // SELECT * relies on the column order fixed by CREATE_SQL.
        String querySql = "SELECT * FROM " + TABLE_NAME + " where " + KEY_STATUS + " = 'N'";
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery(querySql, null);
        // On a table with no N rows moveToFirst is false, and the method returns an empty list,
        // not null.
        if (cursor.moveToFirst()) {
            do {
                LocalLocation localLocation = new LocalLocation();
                localLocation.setUserId(cursor.getInt(0));
                localLocation.setLat(cursor.getDouble(1));
                localLocation.setLng(cursor.getDouble(2));
                localLocation.setPushStatus(cursor.getString(3));
                locations.add(localLocation);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return locations;
    }
}
