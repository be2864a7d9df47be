package com.veltetix.printconnection;

import android.os.AsyncTask;

/**
 * Ends a device discovery after a fixed window, unless ignoreStop was set meanwhile.
 */
public class TimerToStopDiscovering extends AsyncTask<Void, Void, Void> {

    static final long DISCOVERY_WINDOW_MS = 12000;

    public boolean ignoreStop = false;

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Thread.sleep(DISCOVERY_WINDOW_MS);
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
