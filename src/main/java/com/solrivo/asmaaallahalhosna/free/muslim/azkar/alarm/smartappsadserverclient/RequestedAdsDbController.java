/*
 * Wraps a separate SQLite database with one table of requested ads, each row holding the device
 * id, both package names and the ad id as text. open must run before any query, insert or delete,
 * because they all use the db field that only open sets; close closes the helper's database.
 */
package com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.smartappsadserverclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The ads that this device was shown, kept until their apps are installed. */
public class RequestedAdsDbController {
    private static final String TABLE = "requestedAdsTable";
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public RequestedAdsDbController(Context context) {
        helper = new SQLiteOpenHelper(context, "requestedAds.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, DeviceId TEXT, "
                        + "AdvertiserAppPackageName TEXT, AdId TEXT, AdvertisedAppPackageName TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    /**
     * The caller owns the returned cursor and must close it; it holds all columns of every row, in
     * no set order.
     */
    public Cursor fetchAllRequestedAds() {
        return db.query(TABLE, null, null, null, null, null, null);
    }

    public void deleteRequestedAd(long rowId) {
        // rowId is the AUTOINCREMENT _id of a fetched row; an id with no row deletes nothing.
        db.delete(TABLE, "_id = ?", new String[]{String.valueOf(rowId)});
    }

    public void insertRequestedAd(String deviceId, String advertiserAppPackageName, String adId, String advertisedAppPackageName) {
        ContentValues values = new ContentValues();
        values.put("DeviceId", deviceId);
        values.put("AdvertiserAppPackageName", advertiserAppPackageName);
        values.put("AdId", adId);
        values.put("AdvertisedAppPackageName", advertisedAppPackageName);
        db.insert(TABLE, null, values);
    }
}
