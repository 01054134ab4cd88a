/*
 * Runs doInBackground on a new thread, then posts onPostExecute to the activity's UI thread unless
 * cancel was called by the time it runs.
 */
package unnamed;

import android.app.Activity;

public abstract class BackgroundTask {
    private final Activity activity;
    /**
     * Volatile because cancel may run on a different thread from the check on the UI thread.
     */
    private volatile boolean cancelled = false;

    public BackgroundTask(Activity activity) {
        this.activity = activity;
    }

    protected abstract void doInBackground();

    protected void onPostExecute() {
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doInBackground();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cancelling only skips this end; doInBackground is never interrupted.
                        if (!cancelled) {
                            onPostExecute();
                        }
                    }
                });
            }
        }).start();
    }

    public void cancel() {
        cancelled = true;
    }
}
