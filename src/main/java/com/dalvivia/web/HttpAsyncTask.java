/*
 * Runs WebData.GET for the first URL on a background thread and hands the resulting string, empty
 * on failure, to an optional AsyncTaskCallback on the main thread. It reads the static WebData
 * from WebHelper, which stays null until WebHelper.setWebData has been called.
 */
package com.dalvivia.web;

import android.os.AsyncTask;

public class HttpAsyncTask extends AsyncTask<String, Void, String> {

    private AsyncTaskCallback asyncTaskCallback = null;

    public HttpAsyncTask() {

        super();

    }

    public HttpAsyncTask(AsyncTaskCallback asyncCallback) {

        super();
        asyncTaskCallback = asyncCallback;

    }

    @Override
    protected String doInBackground(String... urls) {

        // get data
        return WebHelper.getWebData().GET(urls[0]);

    }

    @Override
    protected void onPostExecute(String result) {

        if (asyncTaskCallback != null) {
            asyncTaskCallback.onPostExecute(result);
        }

        super.onPostExecute(result);

    }

    public void setAsyncTaskCallback(AsyncTaskCallback asyncTaskCallback) {
        this.asyncTaskCallback = asyncTaskCallback;
    }

    public boolean isRunning() {
        return (getStatus() == Status.RUNNING);
    }
}
