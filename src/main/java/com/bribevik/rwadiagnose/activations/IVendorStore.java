/*
 * Contract for one vendor's activation: its reference, a settable expiration date, and
 * remaining-time and expiry checks against a given date.
 */
package com.bribevik.rwadiagnose.activations;

import java.util.Date;

public interface IVendorStore
{
    VendorReference getVendorReference();

    String getVendorName();

    int getVendorId();

    Date getExpirationDate();

    Date increment(long duration);

    long remainingDuration(Date currentDate);

    boolean isExpired(Date currentDate);

    void setExpirationDate(Date expirationDate);
}
