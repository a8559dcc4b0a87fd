/*
 * Keeps a reference real time in the activity's private shared preferences and estimates the
 * current real time from it. setTimestamp stores the given real time together with the since-boot
 * and system clock readings taken at that moment. getTime reads the three values back and adds the
 * system clock's progress since then to the stored real time. It does so only when both clocks
 * moved forward and their progress agrees within the allowed deviation.
 */
package com.bribevik.rwadiagnose.providers.time;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.Date;

public class SharedPreferencesTimeProvider {

    /**
     * 60 * 2 * 1000 = 120000 ms, so the two clock deltas may differ by at most two minutes before
     * the estimate is rejected.
     */
    private static final long ACCEPTABLE_TIME_DEVIATION_MS = 60 * 2 * 1000;

    private static final String REAL_TIME_IDENTIFIER = "REAL_TIME_IDENTIFIER";
    private static final String ELAPSED_TIME_IDENTIFIER = "ELAPSED_TIME_IDENTIFIER";
    private static final String SYSTEM_TIME_IDENTIFIER = "SYSTEM_TIME_IDENTIFIER";

    private static final String SHARED_PREFS_FILE = "TimeRequesterPrefs";


    /**
     * Returns null when the activity is null, no valid stamp is stored, or the clocks fail the
     * checks in the private getTime.
     */
    public static Date getTime(final Activity activity) {

        Date result = null;
        Timestamp stamp = readTimestamp(activity);
        if(stamp != null) {
            result = getTime(stamp, activity);
        }
        return result;
    }

    public static void setTimestamp(final Activity activity, final long realTime) {
        saveTimestamp(Timestamp.now(realTime), activity);
    }


    private static Date getTime(final Timestamp stamp, final Activity activity) {

        final Timestamp currentStamp = Timestamp.now();

        long deltaElapsed = 0;
        long deltaSystem = 0;
        Date date = null;

        // Both deltas must be strictly positive, so a read in the same millisecond as the save
        // yields null.
        if(currentStamp.getElapsedTime() > stamp.getElapsedTime() &&
                currentStamp.getSystemTime() > stamp.getSystemTime()) {

            deltaElapsed = currentStamp.getElapsedTime() - stamp.getElapsedTime();
            deltaSystem = currentStamp.getSystemTime() - stamp.getSystemTime();

            if(isAlmostEqual(deltaElapsed, deltaSystem, ACCEPTABLE_TIME_DEVIATION_MS)) {
                // Example: stored elapsed 10000, system 1000000, real 5000000; now elapsed 70000,
                // system 1060500; deltas 60000 and 60500 differ by 500, so the result is 5060500.
                date = new Date(stamp.getRealTime() + deltaSystem);
            }
        } else {
            // A clock went backwards (e.g. after a reboot), so the stored stamp can no longer be trusted
            invalidateTimestamp(activity);
        }

        return date;
    }

    private static void invalidateTimestamp(final Activity activity) {
        saveTimestamp(Timestamp.invalidStamp(), activity);
    }

    private static boolean isAlmostEqual(final long a, final long b, final long diff) {
        return Math.abs(a - b) <= diff;
    }

    private static void saveTimestamp(final Timestamp stamp, final Activity activity) {

        final SharedPreferences preferences = getSharedPreferences(activity);
        final boolean validStamp = timestampValid(stamp);
        // Only a stamp with all three values positive is written; anything else leaves the stored
        // values unchanged.
        if(preferences != null && validStamp) {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(ELAPSED_TIME_IDENTIFIER, stamp.getElapsedTime());
            editor.putLong(SYSTEM_TIME_IDENTIFIER, stamp.getSystemTime());
            editor.putLong(REAL_TIME_IDENTIFIER, stamp.getRealTime());
            // commit writes synchronously, so a getTime call right after setTimestamp sees the new
            // values.
            editor.commit();
        }
    }


    private static Timestamp readTimestamp(final Activity activity) {

        final SharedPreferences preferences = getSharedPreferences(activity);

        Timestamp result = null;

        if(preferences != null) {
            // Missing keys default to -1, which fails the validity check, so a fresh install
            // yields null.
            long realTime = preferences.getLong(REAL_TIME_IDENTIFIER, -1);
            long systemTime = preferences.getLong(SYSTEM_TIME_IDENTIFIER, -1);
            long elapsedTime = preferences.getLong(ELAPSED_TIME_IDENTIFIER, -1);

            final Timestamp storedStamp = new Timestamp(elapsedTime, systemTime, realTime);
            if(timestampValid(storedStamp)) {
                result = storedStamp;
            }
        }

        return result;
    }

    /**
     * Zero counts as invalid as well as negative values.
     */
    private static boolean timestampValid(final Timestamp stamp) {
        return stamp != null &&
                stamp.getRealTime() > 0 &&
                stamp.getElapsedTime() > 0 &&
                stamp.getSystemTime() > 0;
    }

    private static SharedPreferences getSharedPreferences(final Activity activity) {
        if(activity != null) {
            return activity.getSharedPreferences(SHARED_PREFS_FILE, Activity.MODE_PRIVATE);
        }

        return null;
    }
}
