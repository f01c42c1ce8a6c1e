/*
 * Base for storage classes that map objects of type T to rows of the SQLiteDatabase given at
 * construction, with single and batch writes and query-style reads.
 */
package com.echo.plank.wordpress.loader;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class DataSource<T> {

    protected SQLiteDatabase mDatabase;

    public DataSource(SQLiteDatabase database) {
        mDatabase = database;
    }


    public abstract boolean insert(T t);

    public abstract boolean bulkInsert(List<T> list);

    public abstract boolean update(T t);

    public abstract boolean delete(T t);

    public abstract List read();

    public abstract List read(String selection, String[] selectionArgs,
                              String groupBy, String having, String orderBy);
}
