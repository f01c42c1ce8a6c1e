/*
 * Stores workout action detail records in one local SQLite table and tracks which rows have been
 * synced. Each row is inserted with sync '0'. getActionDetailRecordInfoList reads the unsynced
 * rows that belong to the current user or to uid 0. updateCoachtActionDetailRecord then sets their
 * sync flag to 1, and deleteRecordInfoList can remove rows outright. Every method runs on the one
 * SQLiteDatabase held in db, which the constructor opens and onCreate/onUpgrade also assign.
 */
package com.echo.workout.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.echo.workout.model.ActionDetailRecordInfo;
import com.echo.workout.utils.DateUtil;
import com.echo.workout.utils.LogUtil;
import com.echo.workout.utils.PreferencesUtils;
import com.echo.workout.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *         记录本地数据库操作
 */
public class RecordsDB extends SQLiteOpenHelper {

    public static final String DB_NAME = "record.db";

    /**
     * Raising this makes onUpgrade drop and recreate the table, so every stored record, synced or
     * not, is discarded.
     */
    public static final int VERSION = 5;

    /**
     * Shared instance built lazily by getInstance.
     */
    private static RecordsDB single;

    /**
     * The single open database used by every query; set by the constructor, and earlier by
     * onCreate/onUpgrade when those run.
     */
    private SQLiteDatabase db;

    private static final String PREFIX = "t_";

    public RecordsDB(Context context) {
        super(context, DB_NAME, null, VERSION);
        // getWritableDatabase may call onCreate or onUpgrade before this assignment completes,
        // which is why those callbacks set db themselves.
        db = getWritableDatabase();
    }

    private void createActionDetailRecordTable() {
        // sync defaults to the text '0' and the list query selects on that value; day, opId and
        // times are NOT NULL, so an insert without them fails.
        execSQL("CREATE TABLE IF NOT EXISTS " + RecordsDB.TB_COACHT_RECORD_DETAIL + " (`_id` INTEGER PRIMARY KEY AUTOINCREMENT "
                + ",`uid` BIGINT DEFAULT 0"
                + ",`day` varchar(50) NOT NULL"
                + ", `startAt` BIGINT DEFAULT 0"
                + ", `endAt` BIGINT DEFAULT 0"
                + ", `opId` INTEGER NOT NULL"
                + ", `times` INTEGER NOT NULL"
                + ", `difficult` INTEGER DEFAULT 0"
                + ", `rest_time` BIGINT DEFAULT 0"
                + ", `part_name` varchar(200)"
                + ", `type` INTEGER DEFAULT 1"
                + ", `sync` char(1) DEFAULT '0' " + ")");
    }

    /**
     *
     * 返回单例的实例
     */
    public static RecordsDB getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored once the instance
        // exists.
        if (single == null) {
            single = new RecordsDB(context);
        }
        return single;
    }


    public int insertActionDetailRecord(String uid, String day, long startAt, long endAt,
                                        int opId, int times, int difficult, String partName,
                                        long rest_time, int type) {
        // A null or empty day falls back to today's date in yyyy-MM-dd form.
        if (TextUtils.isEmpty(day)) {
            day = DateUtil.getCurrentDate("yyyy-MM-dd");
        }
        String sql = "insert into " + RecordsDB.TB_COACHT_RECORD_DETAIL + " (uid, day,startAt,endAt,opId,times,difficult,rest_time,part_name,type,sync) values (?,?,?,?,?,?,?,?,?,?,?)";
        // Values follow the column list, not the parameter order: rest_time is bound before
        // partName, and sync is always stored as '0'.
        Object[] bindArgs = new Object[]{uid, day, startAt, endAt, opId, times, difficult, rest_time, partName, type, '0'};
        db.execSQL(sql, bindArgs);
        // LAST_INSERT_ROWID gives the rowid of the latest insert on this connection, which equals
        // the new row's _id because _id is INTEGER PRIMARY KEY.
        Cursor cursor = db.rawQuery("select LAST_INSERT_ROWID() ", null);
        cursor.moveToFirst();
        int lastId = cursor.getInt(0);
        cursor.close();
        return lastId;
    }

    public List<ActionDetailRecordInfo> getActionDetailRecordInfoList(Context context) {
        List<ActionDetailRecordInfo> list = new ArrayList<>();
        String sql = "SELECT * FROM " + TB_COACHT_RECORD_DETAIL + " WHERE sync = '0'";
        Cursor cursor = db.rawQuery(sql, null);
        // parseInt throws NumberFormatException when the stored uid is not a decimal integer.
        int curUid = Integer.parseInt(PreferencesUtils.getString(context, "uid"));
        while (cursor.moveToNext()) {
            if (!"0".equals(cursor.getString(cursor.getColumnIndex("sync")))) {
                continue;
            }
            ActionDetailRecordInfo info = new ActionDetailRecordInfo();
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            long uid = cursor.getInt(cursor.getColumnIndex("uid"));
            // Rows with uid 0 are kept and stamped with the current uid. For example, with curUid
            // 42, rows with uid 0, 42 and 7 give two results, both with uid 42.
            if (uid != 0 && uid != curUid) {
                continue;
            }
            info.setRowId(id);
            info.setUid(curUid);
            info.setTimes(cursor.getInt(cursor.getColumnIndex("times")));
            info.setOpId(cursor.getInt(cursor.getColumnIndex("opId")));
            info.setStartAt(cursor.getLong(cursor.getColumnIndex("startAt")));
            info.setEndAt(cursor.getLong(cursor.getColumnIndex("endAt")));
            info.setDay(cursor.getString(cursor.getColumnIndex("day")));
            info.setType(cursor.getInt(cursor.getColumnIndex("type")));
            info.setDifficulty(cursor.getInt(cursor.getColumnIndex("difficult")));
            info.setRest_time(cursor.getLong(cursor.getColumnIndex("rest_time")));
            info.setPart_name(cursor.getString(cursor.getColumnIndex("part_name")));
            list.add(info);
        }
        cursor.close();
        return list;
    }

    public void updateCoachtActionDetailRecord(int[] rowIdList) {
        StringBuffer stringBuffer = new StringBuffer();
        // Builds "_id=3 or _id=5)" for {3, 5}, giving "where (_id=3 or _id=5) and sync=0"; the
        // closing parenthesis comes from the last id, so the array must be non-empty.
        for (int i = 0; i < rowIdList.length; i++) {
            if (i == rowIdList.length - 1) {
                stringBuffer.append("_id=" + rowIdList[i] + ")");
            } else {
                stringBuffer.append("_id=" + rowIdList[i] + " or ");
            }
        }
        // Only rows that are still unsynced are flipped to 1.
        String sql = "update " + TB_COACHT_RECORD_DETAIL + " set sync=1 where (" + stringBuffer.toString() + " and sync=0";
        LogUtil.d("record", sql);
        db.execSQL(sql);
    }

    public void updateActionDetailRecordEndTime(int rowId) {
        // endAt becomes TimeUtil's timestamp at the moment of this call, not a value from the
        // caller.
        String sql = "update " + RecordsDB.TB_COACHT_RECORD_DETAIL + " set " + "endAt" + " =" + TimeUtil.getCurrentTimestamp() + " where _id =" + rowId;
        db.execSQL(sql);
    }

    public void updateActionDetailRecordRestTime(int rowId, long restTime) {
        String sql = "update " + RecordsDB.TB_COACHT_RECORD_DETAIL + " set " + "rest_time" + " =" + restTime + " where _id =" + rowId;
        db.execSQL(sql);
    }

    public void updateActionDetailRecordDifficult(int rowId, int difficulty) {
        String sql = "update " + RecordsDB.TB_COACHT_RECORD_DETAIL + " set " + "difficult" + " =" + difficulty + " where _id =" + rowId;
        db.execSQL(sql);
    }

    public void deleteRecordInfoList(int[] rowIdList) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < rowIdList.length; i++) {
            // For {3, 5} this yields "where _id in(3,5)"; the closing parenthesis depends on at
            // least one id being present.
            if (i == rowIdList.length - 1) {
                stringBuffer.append(rowIdList[i] + ")");
            } else {
                stringBuffer.append(rowIdList[i] + ",");
            }
        }
        String sql = "delete from " + TB_COACHT_RECORD_DETAIL + " where _id in(" + stringBuffer.toString();
        LogUtil.d("record", sql);
        db.execSQL(sql);
    }

    protected void execSQL(String sql) {
        db.execSQL(sql);
    }

    /**
     * Returns the number of rows the query produces by counting the cursor's rows.
     */
    private int getCount(String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private void dropTable(String tableName) {
        String sql = "drop table if exists " + tableName;
        db.execSQL(sql);
    }

    /**
     * PREFIX plus a literal is a compile-time constant, so declaring it after the methods that use
     * it is fine.
     */
    public static final String TB_COACHT_RECORD_DETAIL =
            PREFIX + "coacht_record_detail";

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Called from inside getWritableDatabase, before the constructor has assigned db, so
        // createActionDetailRecordTable needs this.
        db = sqLiteDatabase;
        // 锻炼记录详情
        createActionDetailRecordTable();
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        db = sqLiteDatabase;
        // Whatever the old and new versions are, the table is dropped and rebuilt empty.
        dropTable(TB_COACHT_RECORD_DETAIL);

        onCreate(sqLiteDatabase);
    }
}
