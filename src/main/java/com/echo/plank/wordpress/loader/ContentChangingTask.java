package com.echo.plank.wordpress.loader;

import android.os.AsyncTask;
import android.support.v4.content.Loader;

/**
 * A task that changes the loader's data source; when it is done the loader loads again.
 */
public abstract class ContentChangingTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private Loader<?> mLoader;

    public ContentChangingTask(Loader<?> loader) {
        mLoader = loader;
    }

    @Override
    protected void onPostExecute(Result result) {
        mLoader.onContentChanged();
    }
}
