/*
 * Background task that counts up in fixed steps and sleeps deltaTimeMs on each step. After each
 * step it reports the elapsed milliseconds to a listener on the UI thread, and it tells the
 * listener when counting ends. Instances come only from getCounterInstance, which rejects invalid
 * settings.
 */
package com.bribevik.rwadiagnose.utils;

import android.os.AsyncTask;

public class AsyncFixedTimeCounter extends AsyncTask<Integer, Integer, Void> {

    public interface Listener {
        void onProgressUpdate(int progressMs);
        void onPostExecute();
    }
    private final Listener listener;
    private final int deltaTimeMs;
    private final int maxTimeMs;

    /**
     * Returns null unless the listener is non-null, deltaTimeMs is positive and maxTimeMs exceeds
     * deltaTimeMs.
     */
    public static AsyncFixedTimeCounter getCounterInstance(final Listener listener,
                                                           final int deltaTimeMs,
                                                           final int maxTimeMs) {
        AsyncFixedTimeCounter result = null;
        if(isValidInput(listener, deltaTimeMs, maxTimeMs)) {
            result = new AsyncFixedTimeCounter(listener, deltaTimeMs, maxTimeMs);
        }

        return result;
    }

    private AsyncFixedTimeCounter(final Listener listener,
                                  final int deltaTimeMs,
                                  final int maxTimeMs) {
        this.listener = listener;
        this.deltaTimeMs = deltaTimeMs;
        this.maxTimeMs = maxTimeMs;
    }

    @Override
    protected Void doInBackground(final Integer... integers) {
        int currentProgress = 0;
        publishProgress(currentProgress);
        // Example: delta 300, max 1000 publishes 0, 300, 600, 900 and 1200, so the last report can
        // overshoot maxTimeMs.
        while(currentProgress < this.maxTimeMs && !isCancelled()) {
            try {
                // An interrupt only cuts this sleep short; the step is still counted in full, and a
                // cancelled task then leaves the loop.
                Thread.sleep(this.deltaTimeMs);
            } catch (final InterruptedException ignored) {

            }

            currentProgress += this.deltaTimeMs;
            publishProgress(currentProgress);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(final Integer... values) {
        super.onProgressUpdate(values);

        // Each publishProgress call passes a single value, so values[0] is the whole update.
        this.listener.onProgressUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(final Void aVoid) {
        super.onPostExecute(aVoid);

        // AsyncTask skips onPostExecute for a cancelled task, so the listener hears of completion
        // only after a full run.
        this.listener.onPostExecute();
    }

    private static boolean isValidInput(final Listener listener,
                                        final int deltaTimeMs,
                                        final int maxTimeMs) {
        return listener != null &&
                deltaTimeMs > 0 &&
                maxTimeMs > deltaTimeMs;
    }
}
