/*
 * Immutable holder for one app version response: the latest version number, the URL to redirect to
 * and a note, all set once in the constructor and read through getters.
 */
package com.bribevik.rwadiagnose.modules.restnotifications;

public class AppVersionRequest {
    private final int latestAppVersion;
    private final String redirectUrl;
    private final String note;

    public AppVersionRequest(int latestAppVersion, String url, String note) {
        this.latestAppVersion = latestAppVersion;
        this.redirectUrl = url;
        this.note = note;
    }

    public int getLatestAppVersion() {
        return latestAppVersion;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getNote() {
        return note;
    }
}
