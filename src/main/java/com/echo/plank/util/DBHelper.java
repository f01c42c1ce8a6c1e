package com.echo.plank.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.echo.plank.model.Record;
import com.echo.plank.model.SyncRecordList;
import com.echo.workout.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

/**
 * The plank records. train and challenge hold one total per day ("yyyy-MM-dd", ms); t_train and
 * t_challenge hold each session (start, end in ms). Every row carries its sync status,
 * Constant.STATUS_PENDING_SYNC until the server has it, then Constant.STATUS_SYNCED.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "plank.db";

    private static final int VERSION = 1;

    private static DBHelper helper;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    public static synchronized DBHelper getInstance(Context context) {
        if (null == helper) {
            helper = new DBHelper(context.getApplicationContext());
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : new String[]{"train", "challenge"}) {
            db.execSQL("CREATE TABLE " + table + "(_id integer PRIMARY KEY AUTOINCREMENT,"
                    + "date text NOT NULL UNIQUE, duration integer NOT NULL, status integer NOT NULL)");
            db.execSQL("CREATE TABLE t_" + table + "(_id integer PRIMARY KEY AUTOINCREMENT,"
                    + "start integer NOT NULL UNIQUE, end integer NOT NULL, status integer NOT NULL)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Adds duration (ms) to today's total in table ("train" or "challenge"), to be uploaded.
     */
    public void insertOrUpdate(String table, long duration) {
        addToDay(table, DateUtil.dateToString(System.currentTimeMillis()), duration, Constant.STATUS_PENDING_SYNC);
    }

    /**
     * A new day's row gets status; a day that has a row keeps its own status unless status is
     * pending.
     */
    private synchronized void addToDay(String table, String date, long duration, int status) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {date};
        Cursor cursor = db.query(table, new String[]{"duration", "status"}, "date = ?", args, null, null, null);
        ContentValues values = new ContentValues();
        values.put("date", date);
        if (cursor.moveToFirst()) {
            values.put("duration", cursor.getLong(0) + duration);
            values.put("status", Math.min(cursor.getInt(1), status));
            db.update(table, values, "date = ?", args);
        } else {
            values.put("duration", duration);
            values.put("status", status);
            db.insert(table, null, values);
        }
        cursor.close();
    }

    public void insertTrainDetail(long start, long end) {
        insertDetail("t_train", start, end, Constant.STATUS_PENDING_SYNC);
    }

    public void insertChallengeDetail(long start, long end) {
        insertDetail("t_challenge", start, end, Constant.STATUS_PENDING_SYNC);
    }

    /**
     * Returns false when the table already holds a session with this start.
     */
    private boolean insertDetail(String table, long start, long end, int status) {
        ContentValues values = new ContentValues();
        values.put("start", start);
        values.put("end", end);
        values.put("status", status);
        return getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    /**
     * The daily totals of table over the last days (today included), keyed "yyyy-MM-dd". Days
     * without a row have no entry.
     */
    public Hashtable<String, Long> queryLatestRecord(String table, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1 - days);
        Hashtable<String, Long> records = new Hashtable<>();
        Cursor cursor = getReadableDatabase().query(table, new String[]{"date", "duration"},
                "date >= ?", new String[]{DateUtil.dateToString(calendar.getTimeInMillis())}, null, null, null);
        while (cursor.moveToNext()) {
            records.put(cursor.getString(0), cursor.getLong(1));
        }
        cursor.close();
        return records;
    }

    /**
     * The rows of table that the server does not have yet.
     */
    public SyncRecordList queryPendingSyncRecord(String table) {
        boolean daily = !table.startsWith("t_");
        Cursor cursor = getReadableDatabase().query(table,
                daily ? new String[]{"date", "duration"} : new String[]{"start", "end"},
                "status = ?", new String[]{String.valueOf(Constant.STATUS_PENDING_SYNC)}, null, null, null);
        List<Record> records = new ArrayList<>();
        while (cursor.moveToNext()) {
            Record record = new Record();
            if (daily) {
                record.date = cursor.getString(0);
                record.duration = cursor.getLong(1);
            } else {
                record.startMillis = cursor.getLong(0);
                record.endMillis = cursor.getLong(1);
            }
            records.add(record);
        }
        cursor.close();
        return new SyncRecordList(table, records);
    }

    /**
     * Marks the uploaded rows synced. A day whose total has grown since the upload stays pending.
     */
    public void updateSyncedStatus(SyncRecordList syncRecordList) {
        String table = syncRecordList.getTable();
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", Constant.STATUS_SYNCED);
        for (Record record : syncRecordList.getRecords()) {
            if (table.startsWith("t_")) {
                db.update(table, values, "start = ?", new String[]{String.valueOf(record.startMillis)});
            } else {
                db.update(table, values, "date = ? AND duration = ?",
                        new String[]{record.date, String.valueOf(record.duration)});
            }
        }
    }

    /**
     * Stores the sessions downloaded from the server under recordType ("train" or "challenge"):
     * each one not yet in t_recordType is added there, synced, and its length is added to its
     * day's total.
     */
    public void insertSyncRecordList(String recordType, SyncRecordList syncRecordList) {
        if (syncRecordList.getRecords() == null) {
            return;
        }
        for (Record record : syncRecordList.getRecords()) {
            if (insertDetail("t_" + recordType, record.startMillis, record.endMillis, Constant.STATUS_SYNCED)) {
                addToDay(recordType, DateUtil.dateToString(record.startMillis), record.endMillis - record.startMillis,
                        Constant.STATUS_SYNCED);
            }
        }
    }
}
