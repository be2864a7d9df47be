package com.veltetix.printconnection;

import android.os.AsyncTask;

/**
 * Ends a device discovery after a fixed window, unless ignoreStop was set meanwhile.
 */
public class TimerToStopDiscovering extends AsyncTask<Void, Void, Void> {

    static final long DISCOVERY_WINDOW_MS = 12000;

    public volatile boolean ignoreStop = false;

    /**
     * Waits in short steps, so a discovery stopped early (ignoreStop) frees the AsyncTask
     * executor at once instead of holding it for the whole window.
     */
    @Override
    protected Void doInBackground(Void... params) {
        try {
            for (long waited = 0; waited < DISCOVERY_WINDOW_MS && !ignoreStop; waited += 100)
                Thread.sleep(100);
        } catch (InterruptedException e) {
            ignoreStop = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (!ignoreStop && Global.bp != null)
            Global.bp.stopDiscovery();
    }
}
