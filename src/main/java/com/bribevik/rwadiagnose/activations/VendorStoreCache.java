/*
 * Container that the persistor serialises to and from JSON with Gson. It holds the list of vendor
 * activations plus the byte arrays of the current activation request code and number.
 */
package com.bribevik.rwadiagnose.activations;

import java.util.ArrayList;
import java.util.List;

public class VendorStoreCache
{
    List<VendorStoreImpl> storeList;
    byte[] currentVendorActivationRequestCode;
    byte[] currentVendorActivationRequestNumber;

    public VendorStoreCache()
    {
        // Starts with an empty, mutable list so callers, such as the migration in
        // ActivationStorePersistor, can add stores directly through getStoreList; the request
        // arrays stay null until set.
        this.storeList = new ArrayList<>();
        this.currentVendorActivationRequestCode = null;
        this.currentVendorActivationRequestNumber = null;
    }

    public List<VendorStoreImpl> getStoreList() {
        return storeList;
    }

    public void setStoreList(List<VendorStoreImpl> storeList) {
        this.storeList = storeList;
    }

    public byte[] getCurrentVendorActivationRequestCode() {
        return currentVendorActivationRequestCode;
    }


    public void setCurrentVendorActivationRequestCode(byte[] currentVendorActivationRequestCode) {
        this.currentVendorActivationRequestCode = currentVendorActivationRequestCode;
    }

    public byte[] getCurrentVendorActivationRequestNumber() {
        return currentVendorActivationRequestNumber;
    }

    public void setCurrentVendorActivationRequestNumber(byte[] currentVendorActivationRequestNumber) {
        this.currentVendorActivationRequestNumber = currentVendorActivationRequestNumber;
    }
}
