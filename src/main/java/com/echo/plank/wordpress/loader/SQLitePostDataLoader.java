/*
 * A loader that builds the list of posts from a DataSource query whose selection, arguments,
 * grouping and ordering are fixed at construction. Each write method starts a separate background
 * task that makes one DataSource call on its first argument. The tasks are handed this loader, and
 * the boolean results of the writes are not returned to the caller.
 */
package com.echo.plank.wordpress.loader;

import android.content.Context;
import android.support.v4.content.Loader;

import com.echo.plank.wordpress.model.Post;

import java.util.List;

public class SQLitePostDataLoader extends AbstractDataLoader<List<Post>> {

    private DataSource<Post> mDataSource;

    private String mSelection;

    private String[] mSelectionArgs;

    private String mGroupBy;

    private String mHaving;

    private String mOrderBy;


    /**
     * buildList reads mDataSource, which only the seven-argument constructor sets.
     */
    public SQLitePostDataLoader(Context context) {
        super(context);
    }

    /**
     * The raw DataSource is accepted unchecked into a DataSource<Post> field, so it must produce
     * Post rows for buildList's result to hold posts.
     */
    public SQLitePostDataLoader(Context context, DataSource dataSource,
                                String selection, String[] selectionArgs,
                                String groupBy, String having, String orderBy) {
        super(context);
        mDataSource = dataSource;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mGroupBy = groupBy;
        mHaving = having;
        mOrderBy = orderBy;
    }


    @Override
    protected List<Post> buildList() {
        // Null query parts are passed on as given; with WordPressDataSource a null selection means
        // every post row.
        return mDataSource.read(mSelection, mSelectionArgs,
                mGroupBy, mHaving, mOrderBy);
    }


    public void insert(Post post) {
        new InsertTask(this).execute(post);
    }

    public void bulkInsert(List<Post> postList) {
        new BulkInsertTask(this).execute(postList);
    }

    public void update(Post post) {
        new UpdateTask(this).execute(post);
    }

    public void delete(Post post) {
        new DeleteTask(this).execute(post);
    }

    private class InsertTask extends ContentChangingTask<Post, Void, Void> {

        InsertTask(Loader<?> loader) {
            super(loader);
        }

        @Override
        protected Void doInBackground(Post... params) {
            // Only params[0] is used; further arguments passed to execute are ignored.
            mDataSource.insert(params[0]);
            return null;
        }
    }

    private class BulkInsertTask extends ContentChangingTask<
            List<Post>, Void, Void> {
        BulkInsertTask(Loader<?> loader) {
            super(loader);
        }

        @Override
        protected Void doInBackground(List<Post>... params) {
            mDataSource.bulkInsert(params[0]);
            return null;
        }
    }

    private class UpdateTask extends ContentChangingTask<
            Post, Void, Void> {

        UpdateTask(Loader<?> loader) {
            super(loader);
        }

        @Override
        protected Void doInBackground(Post... params) {
            mDataSource.update(params[0]);
            return null;
        }
    }

    private class DeleteTask extends ContentChangingTask<
            Post, Void, Void> {

        DeleteTask(Loader<?> loader) {
            super(loader);
        }

        @Override
        protected Void doInBackground(Post... params) {
            mDataSource.delete(params[0]);
            return null;
        }
    }
}
