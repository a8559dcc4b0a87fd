/*
 * Holds one vendor's credit balance, identified by a VendorReferenceOld, along with the request
 * number and credit request code currently issued for that vendor. The balance changes only
 * through increment and decrement. The two byte arrays start as null and are stored exactly as
 * handed to their setters.
 */
package com.bribevik.rwadiagnose.credits;

public class CreditStore implements ICreditStore {

    private int creditAmount;
    private final VendorReferenceOld vendorReference;

    private byte[] currentRequestNumber = null;
    private byte[] currentCreditRequestCode = null;

    public CreditStore(int creditAmount, VendorReferenceOld vendorReference) {
        this.creditAmount = creditAmount;
        this.vendorReference = vendorReference;
    }

    @Override
    public VendorReferenceOld getVendorReference() {
        return vendorReference;
    }

    @Override
    public String getVendorName() {
        // vendorReference is not checked in the constructor, so this getter and getVendorId need
        // it to be non-null.
        return vendorReference.getName();
    }

    @Override
    public byte[] getVendorId() {
        return vendorReference.getId();
    }

    @Override
    public int getCreditAmount() {
        return creditAmount;
    }

    @Override
    public int increment(int creditAmount) {
        // Adds to the balance and returns the new total with plain int arithmetic and no upper
        // bound: a balance of 5 after increment(3) returns 8.
        return this.creditAmount += creditAmount;
    }

    @Override
    public boolean decrement(int creditToDecrement) {
        int credits = this.creditAmount;
        // All or nothing: with 5 credits, decrement(5) leaves 0 and returns true, while
        // decrement(6) returns false and leaves the balance at 5.
        boolean result = credits >= creditToDecrement;
        if(result)
            this.creditAmount -= creditToDecrement;
        return result;
    }

    @Override
    public boolean isEmpty() {
        // Uses <= so that a balance below zero also counts as empty.
        return creditAmount <= 0;
    }

    @Override
    public void setCurrentRequestNumber(byte[] currentRequestNumber) {
        this.currentRequestNumber = currentRequestNumber;
    }

    @Override
    public byte[] getCurrentRequestNumber() {
        return currentRequestNumber;
    }

    @Override
    public void setCurrentCreditRequestCode(byte[] currentCreditRequestCode) {
        this.currentCreditRequestCode = currentCreditRequestCode;
    }

    @Override
    public byte[] getCurrentCreditRequestCode() {
        return currentCreditRequestCode;
    }
}
