/*
 * Read-only view of the app's date, store manager and instance ID provider, with a validity check.
 */
package com.bribevik.rwadiagnose.providers;

import com.bribevik.rwadiagnose.activations.IVendorStoreManager;

import java.util.Date;

public interface IAppDataSettings {
    Date getCurrentDate();
    IVendorStoreManager getStoreManager();
    IAppInstanceIdProvider getAppInstanceIdProvider();
    boolean isValid();
}
