/*
 * Mutable bundle of the current date, a vendor store manager and an app instance ID provider,
 * filled through setters and exposed read-only through IAppDataSettings.
 */
package com.bribevik.rwadiagnose.providers;

import com.bribevik.rwadiagnose.activations.IVendorStoreManager;

import java.util.Date;

public class AppDataSettings implements IAppDataSettings {
    Date currentDate = null;
    IAppInstanceIdProvider appInstanceIdProvider = null;
    private IVendorStoreManager storeManager = null;

    public void setAppInstanceIdProvider(IAppInstanceIdProvider provider) {
        this.appInstanceIdProvider = provider;
    }

    public void setStoreManager(IVendorStoreManager storeManager){
        this.storeManager = storeManager;
    }
    public IVendorStoreManager getStoreManager(){
        return storeManager;
    }

    public void setCurrentDate(Date date) {
        this.currentDate = date;
    }

    public Date getCurrentDate() {
        return this.currentDate;
    }

    /**
     * True only once all three setters have received non-null values; any null, including a later
     * reset to null, makes it false.
     */
    public boolean isValid() {
        return (currentDate != null && storeManager != null && appInstanceIdProvider != null);
    }

    @Override
    public IAppInstanceIdProvider getAppInstanceIdProvider() {
        return appInstanceIdProvider;
    }
}
