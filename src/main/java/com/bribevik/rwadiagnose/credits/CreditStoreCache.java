/*
 * Mutable holder with package-visible fields, which other code in this package can read or assign
 * directly, bypassing the accessors.
 */
package com.bribevik.rwadiagnose.credits;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of credit stores and the current vendor activation request codes,
 * so that they can be persisted and restored.
 */
public class CreditStoreCache {
    /**
     * Starts as an empty list, so getStoreList returns non-null until setStoreList replaces it,
     * possibly with null.
     */
    List<CreditStore> storeList = new ArrayList<>();
    /**
     * Both codes stay null until set, and a null code means none has been issued yet.
     */
    byte[] currentVendorActivationRequestCode = null;
    byte[] currentVendorActivationRequestNumber = null;

    public List<CreditStore> getStoreList() {
        return storeList;
    }

    public void setStoreList(List<CreditStore> storeList) {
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
