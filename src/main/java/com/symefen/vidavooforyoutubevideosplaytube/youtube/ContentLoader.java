/*
 * Runs a load off the main thread by handing the loader id and optional Bundle to a
 * LoaderDataSource. It keeps the last delivered result so that a restarted loader gets it again
 * instead of loading again.
 */
package com.symefen.vidavooforyoutubevideosplaytube.youtube;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.symefen.vidavooforyoutubevideosplaytube.listeners.LoaderDataSource;

public class ContentLoader extends AsyncTaskLoader<Object> {

    private Context context;
    private LoaderDataSource dataSource;
    private Bundle args;
    private Object result;

    public ContentLoader(Context context, Bundle args, LoaderDataSource dataSource) {
        super(context);
        this.args = args;
        this.context = context;
        this.dataSource = dataSource;
    }

    public ContentLoader(Context context, LoaderDataSource dataSource) {
        super(context);
        this.context = context;
        this.dataSource = dataSource;
    }

    @Override
    public void deliverResult(Object data) {
        result = data;
        super.deliverResult(data);
    }

    @Override
    public Object loadInBackground() {
        return dataSource.loadData(getId(), args);
    }


    @Override
    protected void onStartLoading() {
        // A kept result is delivered again without reloading. forceLoad runs only when nothing
        // non-null has been delivered yet, so a load that returned null runs again on every start.
        if (result != null) {
            super.deliverResult(result);
        } else {
            forceLoad();
        }
    }
}
