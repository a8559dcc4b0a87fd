/*
 * Callback contract for time requests: the requester supplies an Activity and receives each status
 * update, progress or final, as a RequestStatus pairing a status with an optional date.
 */
package com.bribevik.rwadiagnose.providers.time;

import android.app.Activity;

import java.util.Date;

public interface ITimeRequester {
    class RequestStatus{
        public enum Status{
            TIME_REQUEST_SUCCESS,
            TIME_REQUEST_FAILED,
            DATA_LOAD_REQUEST_FAILED,

            //Result
            SUCCESS,
            USING_NTP_TIME,
            USING_GPS_TIME,

            NTP_SUCCESS,
            NTP_FAILED,

            GPS_SUCCESS,
            GPS_FAILED,

            USING_PREFERENCES_TIME,
            PREFERENCES_SUCCESS,
            PREFERENCES_FAILED
        }

        private final Date date;
        private final Status status;

        /**
         * The date is null for statuses that carry no time, such as the USING_ and FAILED ones
         * sent by MultiSourceTimerProvider.
         */
        public RequestStatus(final Status status, final Date date) {
            this.date = date;
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
        public Date getDate() {
            return date;
        }
    }

    void onRequestStatusUpdate(final RequestStatus status);
    Activity getActivity();
}
