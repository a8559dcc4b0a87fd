/*
 * Supplies the app instance ID as raw bytes.
 */
package com.bribevik.rwadiagnose.providers;

public interface IAppInstanceIdProvider {
    public byte[] getAppInstanceId();
}
