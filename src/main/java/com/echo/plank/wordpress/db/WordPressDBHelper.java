/*
 * Opens the SQLite file for posts through one shared helper instance, and creates the post table
 * from WordPressDataSource's DDL when the database is first created.
 */
package com.echo.plank.wordpress.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.echo.plank.wordpress.loader.WordPressDataSource;

public class WordPressDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "wordpress.db";

    private static final int VERSION = 1;

    private static WordPressDBHelper helper;//单例的得到DBHelper对象

    private WordPressDBHelper(Context context) {
        //继承父类的构造函数, 传入数据库名称
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * synchronized so two threads calling at once cannot each build a helper.
     */
    public static synchronized WordPressDBHelper getInstance(Context context) {
        if (null == helper) {
            // The application context is kept rather than the caller's, so the static instance
            // does not hold an activity.
            helper = new WordPressDBHelper(context.getApplicationContext());
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //执行建表语句
        db.execSQL(WordPressDataSource.CREATE_TABLE_POST);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
