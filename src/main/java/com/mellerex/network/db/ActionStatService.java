/*
 * Keeps app statistics in the SQLite file netstat.db: one base_info table for device and reporting
 * settings, and three record tables for page visits, events and app-use sessions. Save methods
 * insert rows, the bulk readers return every row in _id order and remember the highest _id they
 * saw, and deleteSendData cuts each table at those ids, so a delete only removes what an earlier
 * read returned. Every public method is synchronized on the single instance, so a read and its
 * remembered id cannot interleave with another thread's call.
 */
package com.mellerex.network.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mellerex.network.model.ActInfo;
import com.mellerex.network.model.AppUseInfo;
import com.mellerex.network.model.BaseInfo;
import com.mellerex.network.model.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * The statistics records in their own SQLite database. deleteSendData removes the rows the last
 * get...FromDB / getAppUseInfos calls read, so records stored while an upload runs stay.
 */
public class ActionStatService {
    private static ActionStatService instance;
    private final SQLiteOpenHelper helper;
    /**
     * Highest _id returned by the last bulk read of each table; 0 before any read, so an early
     * deleteSendData removes nothing, and an empty read leaves the previous value.
     */
    private long sentActId;
    private long sentEventId;
    private long sentUseId;

    private ActionStatService(Context context) {
        // Schema version 1 with an empty onUpgrade: raising the version would open the file
        // without changing any table.
        helper = new SQLiteOpenHelper(context, "netstat.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // base_info has no key column; updateBaseInfo rewrites every row and getBaseInfo
                // reads whichever row the unordered query returns first.
                db.execSQL("CREATE TABLE base_info (appId INTEGER, imsi TEXT, esn TEXT, model TEXT, osVersion TEXT,"
                        + " appVersion TEXT, resolution TEXT, flowLimit INTEGER, reportInterval INTEGER, reportTime INTEGER)");
                // AUTOINCREMENT keeps ids rising even after deletes, which deleteSendData's _id<=?
                // test depends on: a row saved after a read always gets a larger id than any row
                // that read returned.
                db.execSQL("CREATE TABLE act_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, pageName TEXT, startTime TEXT,"
                        + " endTime TEXT)");
                db.execSQL("CREATE TABLE event (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, time TEXT, label TEXT,"
                        + " content TEXT)");
                db.execSQL("CREATE TABLE app_use_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, startTime TEXT, endTime TEXT,"
                        + " netType TEXT, netName TEXT, txTotal INTEGER, rxTotal INTEGER, txBytes INTEGER, rxBytes INTEGER,"
                        + " status INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized ActionStatService getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the static instance from pinning an Activity.
            instance = new ActionStatService(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized BaseInfo getBaseInfo() {
        // The database opens on first use here or in any other call, and onCreate builds the
        // tables when the file is new.
        Cursor c = helper.getReadableDatabase().query("base_info", null, null, null, null, null, null);
        try {
            // An empty table gives null rather than a default BaseInfo.
            if (!c.moveToFirst()) {
                return null;
            }
            BaseInfo info = new BaseInfo();
            info.appId = c.getShort(c.getColumnIndex("appId"));
            info.imsi = c.getString(c.getColumnIndex("imsi"));
            info.esn = c.getString(c.getColumnIndex("esn"));
            info.model = c.getString(c.getColumnIndex("model"));
            info.osVersion = c.getString(c.getColumnIndex("osVersion"));
            info.appVersion = c.getString(c.getColumnIndex("appVersion"));
            info.resolution = c.getString(c.getColumnIndex("resolution"));
            info.flowLimit = c.getLong(c.getColumnIndex("flowLimit"));
            info.reportInterval = c.getLong(c.getColumnIndex("reportInterval"));
            info.reportTime = c.getLong(c.getColumnIndex("reportTime"));
            return info;
        } finally {
            c.close();
        }
    }

    /**
     * One column mapping shared by insert and update, so both write the same ten columns.
     */
    private ContentValues toValues(BaseInfo info) {
        ContentValues values = new ContentValues();
        values.put("appId", info.appId);
        values.put("imsi", info.imsi);
        values.put("esn", info.esn);
        values.put("model", info.model);
        values.put("osVersion", info.osVersion);
        values.put("appVersion", info.appVersion);
        values.put("resolution", info.resolution);
        values.put("flowLimit", info.flowLimit);
        values.put("reportInterval", info.reportInterval);
        values.put("reportTime", info.reportTime);
        return values;
    }

    public synchronized void saveBaseInfo(BaseInfo info) {
        // Inserts another row on each call, even when base_info already holds one.
        helper.getWritableDatabase().insert("base_info", null, toValues(info));
    }

    public synchronized void updateBaseInfo(BaseInfo info) {
        // A null where clause applies to every row, and nothing is written when the table is
        // empty.
        helper.getWritableDatabase().update("base_info", toValues(info), null, null);
    }

    public synchronized void saveActivityData(ActInfo actInfo) {
        ContentValues values = new ContentValues();
        values.put("pageName", actInfo.pageName);
        values.put("startTime", actInfo.startTime);
        values.put("endTime", actInfo.endTime);
        helper.getWritableDatabase().insert("act_info", null, values);
    }

    public synchronized void saveEventData(Event event) {
        ContentValues values = new ContentValues();
        values.put("id", event.id);
        values.put("time", event.time);
        values.put("label", event.label);
        values.put("content", event.content);
        helper.getWritableDatabase().insert("event", null, values);
    }

    public synchronized void saveAppUseInfo(AppUseInfo useInfo) {
        ContentValues values = new ContentValues();
        values.put("startTime", useInfo.startTime);
        values.put("endTime", useInfo.endTime);
        values.put("netType", useInfo.netType);
        values.put("netName", useInfo.netName);
        values.put("txTotal", useInfo.txTotal);
        values.put("rxTotal", useInfo.rxTotal);
        values.put("txBytes", useInfo.txBytes);
        values.put("rxBytes", useInfo.rxBytes);
        values.put("status", useInfo.status);
        helper.getWritableDatabase().insert("app_use_info", null, values);
    }

    /**
     * Reads the row the cursor is on; callers move it first.
     */
    private AppUseInfo readAppUseInfo(Cursor c) {
        AppUseInfo info = new AppUseInfo();
        info.startTime = c.getString(c.getColumnIndex("startTime"));
        info.endTime = c.getString(c.getColumnIndex("endTime"));
        info.netType = c.getString(c.getColumnIndex("netType"));
        info.netName = c.getString(c.getColumnIndex("netName"));
        info.txTotal = c.getLong(c.getColumnIndex("txTotal"));
        info.rxTotal = c.getLong(c.getColumnIndex("rxTotal"));
        info.txBytes = c.getLong(c.getColumnIndex("txBytes"));
        info.rxBytes = c.getLong(c.getColumnIndex("rxBytes"));
        info.status = c.getInt(c.getColumnIndex("status"));
        return info;
    }

    public synchronized AppUseInfo getLastAppUseInfo() {
        // Newest row by _id, limited to one; it does not change sentUseId, so it has no effect on
        // what deleteSendData removes.
        Cursor c = helper.getReadableDatabase().query("app_use_info", null, null, null, null, null, "_id DESC", "1");
        try {
            return c.moveToFirst() ? readAppUseInfo(c) : null;
        } finally {
            c.close();
        }
    }

    public synchronized List<ActInfo> getActInfoDataFromDB() {
        List<ActInfo> list = new ArrayList<ActInfo>();
        // Ascending _id order makes the last id kept in the loop the highest one read.
        Cursor c = helper.getReadableDatabase().query("act_info", null, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                ActInfo info = new ActInfo();
                info.pageName = c.getString(c.getColumnIndex("pageName"));
                info.startTime = c.getString(c.getColumnIndex("startTime"));
                info.endTime = c.getString(c.getColumnIndex("endTime"));
                list.add(info);
                sentActId = c.getLong(c.getColumnIndex("_id"));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized List<Event> getEventDataFromDB() {
        List<Event> list = new ArrayList<Event>();
        Cursor c = helper.getReadableDatabase().query("event", null, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                Event event = new Event();
                event.id = c.getString(c.getColumnIndex("id"));
                event.time = c.getString(c.getColumnIndex("time"));
                event.label = c.getString(c.getColumnIndex("label"));
                event.content = c.getString(c.getColumnIndex("content"));
                list.add(event);
                sentEventId = c.getLong(c.getColumnIndex("_id"));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized List<AppUseInfo> getAppUseInfos() {
        List<AppUseInfo> list = new ArrayList<AppUseInfo>();
        Cursor c = helper.getReadableDatabase().query("app_use_info", null, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                list.add(readAppUseInfo(c));
                sentUseId = c.getLong(c.getColumnIndex("_id"));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized void deleteSendData() {
        // Each table is cut at its own remembered id, so a table whose last read returned nothing
        // keeps its older bound.
        SQLiteDatabase db = helper.getWritableDatabase();
        // With ids 1 to 5 read, sentActId is 5; a page visit saved during the upload gets 6 and
        // survives this delete.
        db.delete("act_info", "_id<=?", new String[] { String.valueOf(sentActId) });
        db.delete("event", "_id<=?", new String[] { String.valueOf(sentEventId) });
        db.delete("app_use_info", "_id<=?", new String[] { String.valueOf(sentUseId) });
    }

    /**
     * Deletes every record row but keeps base_info and the remembered ids; because ids keep
     * rising, a later deleteSendData without a new read still leaves rows added after this.
     */
    public synchronized void clearData() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("act_info", null, null);
        db.delete("event", null, null);
        db.delete("app_use_info", null, null);
    }
}
