/*
 * Stores and reads posts in the SQLite post table whose schema it declares. Each Post maps to one
 * row through generateContentValuesFromObject on the way in and generateObjectFromCursor on the
 * way out. postId, not the auto-numbered _id, is the key that update and delete match on. Reads go
 * through the five-argument read, which the paging reads narrow with a postId bound and a
 * descending order.
 */
package com.echo.plank.wordpress.loader;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.echo.plank.wordpress.model.Post;

import java.util.ArrayList;
import java.util.List;

public class WordPressDataSource extends DataSource<Post> {
    public static final String TABLE_POST_NAME = "post";

    public static final String TABLE_COMMENT = "comment";

    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_POST_ID = "postId";

    public static final String COLUMN_COMMENT_COUNT = "comment_count";

    public static final String COLUMN_STATUS = "status";

    public static final String COLUMN_EXCERPT = "excerpt";

    public static final String COLUMN_COMMENT_STATUS = "comment_status";

    public static final String COLUMN_TYPE = "type";

    public static final String COLUMN_DATE = "date";

    public static final String COLUMN_URL = "url";

    public static final String COLUMN_MODIFIED = "modified";

    public static final String COLUMN_CONTENT = "content";

    public static final String COLUMN_TITLE = "title";

    public static final String COLUMN_SLUG = "slug";

    public static final String COLUMN_TITLE_PLAIN = "title_plain";

    /**
     * postId is NOT NULL and UNIQUE, so a second post with the same id is rejected on insert; _id
     * is assigned by SQLite and never written by this class.
     */
    public static final String CREATE_TABLE_POST = "CREATE TABLE post(" +
            "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE," +
            "postId integer NOT NULL UNIQUE," +
            "comment_count integer," +
            "status text," +
            "excerpt text," +
            "comment_status text," +
            "type text," +
            "date text," +
            "url text," +
            "modified text," +
            "content text," +
            "title text," +
            "slug text," +
            "title_plain text" +
            ")";

    public WordPressDataSource(SQLiteDatabase database) {
        super(database);
    }

    @Override
    public boolean insert(Post post) {
        if (null == post) {
            return false;
        }
        // SQLiteDatabase.insert reports a failed row, such as a duplicate postId, by returning -1
        // instead of throwing, which becomes false here.
        long result = mDatabase.insert(TABLE_POST_NAME,
                null, generateContentValuesFromObject(post));
        return result != -1;
    }

    @Override
    public boolean bulkInsert(List<Post> posts) {
        // Null or empty input returns false without opening a transaction.
        if (posts == null || posts.size() == 0) {
            return false;
        }
        boolean allInsertSuccessfully = true;
        try {
            // All rows go in inside one transaction, so they are committed together at
            // endTransaction.
            mDatabase.beginTransaction();
            for (Post post : posts) {
                if (!insert(post)) {
                    allInsertSuccessfully = false;
                }
            }
            // This line is reached even when some inserts returned false, so the rows that did
            // insert are committed and only the return value reports the others. If an
            // SQLiteException escapes the loop, this call is skipped and endTransaction rolls the
            // batch back.
            mDatabase.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            try {
                mDatabase.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return allInsertSuccessfully;
    }

    @Override
    public boolean delete(Post post) {
        if (null == post) {
            return false;
        }
        // Matches on the postId column against post.getId(), which is written into the where
        // clause as a number; true means at least one row was removed.
        int rowsAffected = mDatabase.delete(TABLE_POST_NAME, COLUMN_POST_ID + " = " + post.getId(), null);
        return rowsAffected != 0;
    }

    @Override
    public boolean update(Post post) {
        if (null == post) {
            return false;
        }
        // Rewrites every mapped column of the row whose postId equals post.getId(), including
        // postId itself with the same value; false when no row has that id.
        int rowsAffected = mDatabase.update(TABLE_POST_NAME, generateContentValuesFromObject(post), COLUMN_POST_ID + " = " + post.getId(), null);
        return rowsAffected != 0;
    }

    @Override
    public List read(String selection, String[] selectionArgs,
                     String groupBy, String having, String orderBy) {
        // getAllColumns fixes the projection; null arguments leave their clause out, so a null
        // selection reads every post.
        Cursor cursor = mDatabase.query(TABLE_POST_NAME, getAllColumns(),
                selection, selectionArgs, groupBy, having, orderBy);

        List list = new ArrayList();
        try {
            // moveToFirst is false on an empty result, so no rows yields an empty list rather than
            // null.
            if (null != cursor && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    list.add(generateObjectFromCursor(cursor));
                    cursor.moveToNext();
                }
            }
        } finally {
            // Closed in finally so the cursor is released even if mapping a row throws.
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

    public List read(int number) {

        // Integer.MAX_VALUE as the upper bound keeps every post with a smaller postId, so this
        // returns the number highest-id posts.
        return read(Integer.MAX_VALUE, number);
    }

    /**
     * Returns null when either argument is zero or less. Otherwise at most number rows with a lower
     * postId come back highest first, so startId 100 yields 99, 98, and so on.
     */
    public List read(int startId, int number) {
        if (number <= 0 || startId <= 0) {
            return null;
        }
        String selection = COLUMN_POST_ID + " < " + startId;
        String orderBy = COLUMN_POST_ID + " desc ";
        List list = read(selection, null, null, null, orderBy);
        // All matching rows are read before trimming; the returned sublist is a view backed by the
        // full list.
        return list.size() > number ? list.subList(0, number) : list;
    }

    /**
     * Same order as the table definition; the cursor mapping looks columns up by name, so the
     * order does not affect it.
     */
    public String[] getAllColumns() {
        return new String[]{COLUMN_ID, COLUMN_POST_ID, COLUMN_COMMENT_COUNT,
                COLUMN_STATUS, COLUMN_EXCERPT, COLUMN_COMMENT_STATUS,
                COLUMN_TYPE, COLUMN_DATE, COLUMN_URL, COLUMN_MODIFIED,
                COLUMN_CONTENT, COLUMN_TITLE, COLUMN_SLUG, COLUMN_TITLE_PLAIN};
    }

    public Post generateObjectFromCursor(Cursor cursor) {
        if (null == cursor) {
            return null;
        }
        Post post = new Post();
        // The Post id comes from postId; _id is selected but not copied into the Post.
        post.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_POST_ID)));
        post.setComment_count(cursor.getInt(cursor.
                getColumnIndex(COLUMN_COMMENT_COUNT)));
        post.setStatus(cursor.getString(
                cursor.getColumnIndex(COLUMN_STATUS)));
        post.setExcerpt(cursor.getString(
                cursor.getColumnIndex(COLUMN_EXCERPT)));
        post.setComment_status(cursor.getString(
                cursor.getColumnIndex(COLUMN_COMMENT_STATUS)));
        post.setType(cursor.getString(
                cursor.getColumnIndex(COLUMN_TYPE)));
        post.setDate(cursor.getString(
                cursor.getColumnIndex(COLUMN_DATE)));
        post.setUrl(cursor.getString(
                cursor.getColumnIndex(COLUMN_URL)));
        post.setModified(cursor.getString(
                cursor.getColumnIndex(COLUMN_MODIFIED)));
        post.setContent(cursor.getString(
                cursor.getColumnIndex(COLUMN_CONTENT)));
        post.setTitle(cursor.getString(
                cursor.getColumnIndex(COLUMN_TITLE)));
        post.setSlug(cursor.getString(
                cursor.getColumnIndex(COLUMN_SLUG)));
        post.setTitle_plain(cursor.getString(
                cursor.getColumnIndex(COLUMN_TITLE_PLAIN)));

        return post;
    }

    public ContentValues generateContentValuesFromObject(Post post) {
        if (null == post) {
            return null;
        }

        ContentValues contentValues = new ContentValues();
        // _id is left out so SQLite assigns it on insert and update leaves it unchanged.
        contentValues.put(COLUMN_POST_ID, post.getId());
        contentValues.put(COLUMN_COMMENT_COUNT, post.getComment_count());
        contentValues.put(COLUMN_STATUS, post.getStatus());
        contentValues.put(COLUMN_EXCERPT, post.getExcerpt());
        contentValues.put(COLUMN_COMMENT_STATUS, post.getComment_status());
        contentValues.put(COLUMN_TYPE, post.getType());
        contentValues.put(COLUMN_DATE, post.getDate());
        contentValues.put(COLUMN_URL, post.getUrl());
        contentValues.put(COLUMN_MODIFIED, post.getModified());
        contentValues.put(COLUMN_CONTENT, post.getContent());
        contentValues.put(COLUMN_TITLE, post.getTitle());
        contentValues.put(COLUMN_SLUG, post.getSlug());
        contentValues.put(COLUMN_TITLE_PLAIN, post.getTitle_plain());
        return contentValues;
    }

    @Override
    public List read() {
        return null;
    }
}
