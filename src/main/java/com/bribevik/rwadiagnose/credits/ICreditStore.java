/*
 * Contract for a single vendor's credit balance and its current request codes, implemented by
 * CreditStore.
 */
package com.bribevik.rwadiagnose.credits;

public interface ICreditStore {

    VendorReferenceOld getVendorReference();
    String getVendorName();
    byte[] getVendorId();
    int getCreditAmount();
    int increment(int creditAmount);
    /**
     * Returns whether the deduction was made.
     */
    boolean decrement(int creditAmount);
    boolean isEmpty();
    void setCurrentRequestNumber(byte[] currentRequestNumber);
    byte[] getCurrentRequestNumber();
    void setCurrentCreditRequestCode(byte[] currentCreditRequestCode);
    byte[] getCurrentCreditRequestCode();

}
