package com.wellaren.task;

import android.os.AsyncTask;

/**
 * Work off the main thread, one task after another (AsyncTask's serial executor). status is RUNNING
 * while the work runs, and FINISHED once it has ended.
 */
public abstract class BackgroundTask extends AsyncTask<Void, Void, Object> {
    public volatile Status status = Status.PENDING;

    protected abstract Object doInBackground();

    @Override
    protected final Object doInBackground(Void... params) {
        status = Status.RUNNING;
        try {
            return doInBackground();
        } finally {
            status = Status.FINISHED;
        }
    }
}
