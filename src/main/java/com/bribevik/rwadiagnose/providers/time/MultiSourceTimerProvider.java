/*
 * Finds the current time on a background thread by trying three sources in turn: stored
 * preferences, then NTP when a network is up, then a single GPS fix. Each step reports USING_,
 * SUCCESS or FAILED statuses through publishProgress, which the requester receives on the UI
 * thread, and the final RequestStatus comes through the same callback. The GPS request starts in
 * the constructor so a fix can arrive while the earlier sources run, and it is stopped once the
 * search ends. An instance can run only once, since an AsyncTask cannot be executed twice.
 */
package com.bribevik.rwadiagnose.providers.time;

import android.os.AsyncTask;

import java.util.Date;

public class MultiSourceTimerProvider extends AsyncTask<Void, ITimeRequester.RequestStatus,ITimeRequester.RequestStatus> {

    //GPS request timeout of 5 minutes
    public static final long GPS_REQUEST_TIMEOUT_MS = (long)5*60*1000;

    private enum TimeProviderSelection {PREFERENCES, NTP, GPS, NO}

    private final ITimeRequester requester;
    private final GpsTimeProvider gpsTimeProvider;

    private MultiSourceTimerProvider(final ITimeRequester requester){
        this.requester = requester;

        // GPS is requested only when its provider is enabled; otherwise the field stays null and
        // the GPS step yields no date. The timeout is 5*60*1000 = 300000 ms.
        this.gpsTimeProvider = GpsTimeProvider.isPossible(requester.getActivity()) ?
                GpsTimeProvider.getGpsTimeProvider(requester.getActivity().getApplicationContext(), GPS_REQUEST_TIMEOUT_MS) : null;
    }

    public static MultiSourceTimerProvider getTimeProvider(final ITimeRequester requester){
        return new MultiSourceTimerProvider(requester);
    }

    public void requestTime(){
        this.execute();
    }

    @Override
    protected ITimeRequester.RequestStatus doInBackground(Void... params) {
        Date date = null;
        ITimeRequester.RequestStatus result = new ITimeRequester.RequestStatus(ITimeRequester.RequestStatus.Status.TIME_REQUEST_FAILED,null);

        if(requester != null){
            //Start Time Preferences time immediately if possible
            TimeProviderSelection selection = TimeProviderSelection.PREFERENCES;

            //Try to request via different providers
            while(date == null){
                // Each case sets the next source before calling its own, so a null result moves
                // on. Example: no stored time, no network and no GPS gives PREFERENCES_FAILED,
                // then nothing for NTP or GPS, and the loop ends with date null.
                switch(selection){
                    case PREFERENCES:{
                        selection = TimeProviderSelection.NTP;
                        date = getPreferencesTime();
                    }
                    break;

                    case NTP:{
                        selection = TimeProviderSelection.GPS;
                        date = getInetTime();
                    }
                    break;

                    case GPS:{
                        selection = TimeProviderSelection.NO;
                        date = getGpsTime();
                    }
                    break;

                    default:{
                        break;
                    }
                }

                // After the GPS step the selection is NO, so the loop ends even when GPS gave no
                // date.
                if(selection == TimeProviderSelection.NO) {
                    break;
                }
            }

            //Stop the GPS time provider, since we're finished
            if(gpsTimeProvider != null) {
                // A zero wait makes GpsTimeProvider stop at once, removing the location listener
                // and cancelling its timer; the returned date is ignored.
                gpsTimeProvider.getTime(0);
            }

            //In the end, set the timestamp and result to the obtained data
            if(date != null){
                //Save to preferences
                SharedPreferencesTimeProvider.setTimestamp(requester.getActivity(), date.getTime());

                //Set the result
                result = new ITimeRequester.RequestStatus(ITimeRequester.RequestStatus.Status.TIME_REQUEST_SUCCESS, date);
            }
        }

        // TIME_REQUEST_FAILED with a null date unless some source produced a time; a time found by
        // any source is also passed to setTimestamp.
        return result;
    }

    private Date getInetTime() {
        Date date = null;
        // Without an active network no status is published and null is returned, so the loop moves
        // straight on to GPS.
        if(NtpTimeProvider.isPossible(requester.getActivity())){
            publishProgress(new ITimeRequester.RequestStatus(ITimeRequester.RequestStatus.Status.USING_NTP_TIME, null));
            // Runs the NTP query synchronously on this background thread instead of executing the
            // NtpTimeProvider as its own task.
            date = new NtpTimeProvider().getTime();

            if(date != null){
                publishProgress(new ITimeRequester.RequestStatus(ITimeRequester.RequestStatus.Status.NTP_SUCCESS, date));
            }
            else{
                publishProgress(new ITimeRequester.RequestStatus(ITimeRequester.RequestStatus.Status.NTP_FAILED, null));
            }
        }

        return date;
    }

    private Date getGpsTime(){
        Date date = null;
        if (gpsTimeProvider != null) {
            //Request time directly from GPS
            publishProgress(new ITimeRequester.RequestStatus(ITimeRequester.RequestStatus.Status.USING_GPS_TIME, null));
            // Blocks up to 300000 ms unless a fix, missing location permission or the provider's own
            // timer releases it sooner.
            date = gpsTimeProvider.getTime(GPS_REQUEST_TIMEOUT_MS);

            if(date != null){
                publishProgress(new ITimeRequester.RequestStatus(ITimeRequester.RequestStatus.Status.GPS_SUCCESS, date));
            }
            else{
                publishProgress(new ITimeRequester.RequestStatus(ITimeRequester.RequestStatus.Status.GPS_FAILED, null));
            }
        }

        return date;
    }

    private Date getPreferencesTime(){
        Date date = null;
        publishProgress(new ITimeRequester.RequestStatus(ITimeRequester.RequestStatus.Status.USING_PREFERENCES_TIME, null));
        date = SharedPreferencesTimeProvider.getTime(requester.getActivity());

        if(date != null){
            publishProgress(new ITimeRequester.RequestStatus(ITimeRequester.RequestStatus.Status.PREFERENCES_SUCCESS, date));
        }
        else{
            publishProgress(new ITimeRequester.RequestStatus(ITimeRequester.RequestStatus.Status.PREFERENCES_FAILED, null));
        }

        return date;
    }

    @Override
    protected void onProgressUpdate(ITimeRequester.RequestStatus... values) {
        // Every publishProgress call here passes exactly one status, which is forwarded as is.
        if(requester != null && values != null && values.length == 1){
            requester.onRequestStatusUpdate(values[0]);
        }
    }

    @Override
    protected void onPostExecute(ITimeRequester.RequestStatus result) {
        // Runs after all progress updates, so the requester sees the final success or failure
        // last.
        if(requester != null && result != null){
            requester.onRequestStatusUpdate(result);
        }
    }
}
