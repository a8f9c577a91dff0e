/*
 * Runs a blocking HttpClient POST on a background thread through AsyncTask and reports the outcome
 * through callbacks that callers supply by subclassing. A caller overrides onSuccess and onFailed
 * (and optionally onStart), then calls one of the execute overloads. The plain overload uses
 * PostAsyncTask, and the overload with an Attachment uses PostFeedbackAsyncTask, which calls
 * postFeedback. Both tasks map a null response to a "no internet" message, HTTP 200 to onSuccess
 * with the raw body, and any other code to a "problem with server" message. cancel stops the most
 * recently started task of each kind.
 */
package me.garrevio.apc.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.util.Attachment;

public abstract class AsyncHttpClient {

    /**
     * The context is used only to look up the localized error strings in onPostExecute, and it is
     * held for as long as this client lives.
     */
    private Context context;
    /**
     * Only the latest task of each kind is kept; a second execute overwrites the reference, so
     * cancel can no longer reach the earlier task.
     */
    private PostAsyncTask postAsyncTask;
    private PostFeedbackAsyncTask postFeedbackAsyncTask;

    public AsyncHttpClient(Context context) {
        this.context = context;
    }

    /**
     * This is a no-op by default and runs on the main thread just before the request starts.
     */
    public void onStart() {
    }

    /**
     * This is called only for HTTP 200, so the code argument is always 200.
     */
    public abstract void onSuccess(String response, int code);

    /**
     * This receives a localized error message, never the server's response body.
     */
    public abstract void onFailed(String response);

    @SuppressLint("StaticFieldLeak")
    private class PostAsyncTask extends AsyncTask<Void, Integer, HttpClient.Response> {

        private String url;
        private List<Param> params;

        PostAsyncTask(String url, List<Param> params) {
            this.url = url;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            AsyncHttpClient.this.onStart();
        }

        @Override
        protected HttpClient.Response doInBackground(Void... voids) {
            HttpClient httpClient = new HttpClient() {
                @Override
                public void onProgress(int progress) {
                    // This calls onProgressUpdate directly rather than through publishProgress, so
                    // it runs on the worker thread; it only logs.
                    onProgressUpdate(progress);
                }

                @Override
                public void onLength(int length) {
                    Log.w("Loading", "Length\t" + length);
                }
            };

            Log.w("Loading", "API\t" + url);

            // A null return is reported in onPostExecute as having no internet connection.
            return httpClient.post(url, params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            Log.w("Loading", "" + values[0]);
        }

        @Override
        protected void onPostExecute(HttpClient.Response response) {
            if (response == null) {
                onFailed(context.getString(R.string.no_internet_connection));

                Log.w("Loading", "null");
            } else {
                // Only an exact 200 counts as success; a 201 or 204, for example, goes to onFailed
                // as a server problem.
                if (response.getCode() == HttpURLConnection.HTTP_OK) {
                    onSuccess(response.getResponse(), response.getCode());
                } else {
                    onFailed(context.getString(R.string.problem_with_server));
                }

                // The body is logged whether the request succeeded or failed.
                Log.w("Loading", response.getResponse());
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class PostFeedbackAsyncTask extends AsyncTask<Void, Integer, HttpClient.Response> {

        private String url;
        private List<Param> params;
        private Attachment attachment;

        public PostFeedbackAsyncTask(String url, List<Param> params, Attachment attachment) {
            this.url = url;
            this.params = params;
            this.attachment = attachment;
        }

        @Override
        protected void onPreExecute() {
            AsyncHttpClient.this.onStart();
        }

        @Override
        protected HttpClient.Response doInBackground(Void... voids) {
            HttpClient httpClient = new HttpClient() {
                @Override
                public void onProgress(int progress) {
                    onProgressUpdate(progress);
                }

                @Override
                public void onLength(int length) {
                    Log.w("Loading", "Length\t" + length);
                }
            };

            Log.w("Loading", "API\t" + url);

            // This is the same flow as PostAsyncTask, except that the attachment is sent with the
            // parameters through postFeedback.
            return httpClient.postFeedback(url, params, attachment);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            Log.w("Loading", "" + values[0]);
        }

        @Override
        protected void onPostExecute(HttpClient.Response response) {
            if (response == null) {
                onFailed(context.getString(R.string.no_internet_connection));

                Log.w("Loading", "null");
            } else {
                if (response.getCode() == HttpURLConnection.HTTP_OK) {
                    onSuccess(response.getResponse(), response.getCode());
                } else {
                    onFailed(context.getString(R.string.problem_with_server));
                }

                Log.w("Loading", response.getResponse());
            }
        }
    }

    public void execute(String url, List<Param> params) {
        // An AsyncTask can run only once, so each call creates a new task. AsyncTask.execute uses
        // the shared serial executor, so requests from all clients run one after another.
        postAsyncTask = new PostAsyncTask(url, params);
        postAsyncTask.execute();
    }

    public void execute(String url, List<Param> params, Attachment attachment) {
        postFeedbackAsyncTask = new PostFeedbackAsyncTask(url, params, attachment);
        postFeedbackAsyncTask.execute();
    }

    public void cancel() {
        if (postAsyncTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so neither onSuccess nor onFailed is
            // called for it.
            postAsyncTask.cancel(true);
        }
        if (postFeedbackAsyncTask != null) {
            postFeedbackAsyncTask.cancel(true);
        }
    }
}
