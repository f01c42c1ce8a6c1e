package com.echo.plank.wordpress.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader that builds its data with buildList on a background thread, keeps the last result and
 * loads again when its content has changed.
 */
public abstract class AbstractDataLoader<T> extends AsyncTaskLoader<T> {

    private T mLastData;

    public AbstractDataLoader(Context context) {
        super(context);
    }

    protected abstract T buildList();

    @Override
    public T loadInBackground() {
        return buildList();
    }

    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            return;
        }
        mLastData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mLastData != null) {
            deliverResult(mLastData);
        }
        if (takeContentChanged() || mLastData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mLastData = null;
    }
}
