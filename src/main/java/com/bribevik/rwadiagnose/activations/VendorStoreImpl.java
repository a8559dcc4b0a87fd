/*
 * Holds one vendor's activation as a fixed VendorReference and a mutable expiration date. Vendor
 * ID 0 marks the default activation, which never expires; for it, increment leaves the date
 * unchanged and returns VendorStoreManagerImpl.DEFAULT_VENDOR_EXP_DATE.
 */
package com.bribevik.rwadiagnose.activations;

import java.util.Date;

public class VendorStoreImpl implements IVendorStore
{
    private final VendorReference vendorReference;
    private Date expirationDate;

    public VendorStoreImpl(Date expirationDate, VendorReference vendorReference)
    {
        this.expirationDate = expirationDate;
        this.vendorReference = vendorReference;
    }

    @Override
    public VendorReference getVendorReference()
    {
        return this.vendorReference;
    }

    @Override
    public String getVendorName() {
       return this.getVendorReference().getName();
    }

    @Override
    public int getVendorId()
    {
        return this.getVendorReference().getId();
    }

    @Override
    public Date getExpirationDate()
    {
        return this.expirationDate;
    }

    @Override
    public Date increment(long duration)
    {
        if (this.isDefaultVendor())
        {
            return VendorStoreManagerImpl.DEFAULT_VENDOR_EXP_DATE;
        }
        else
        {
            // Extends from the stored expiration date, not from now: an expiration at 1,000,000 ms
            // plus 86,400,000 ms gives 87,400,000 ms.
            long durationValue = this.expirationDate.getTime() + duration;
            this.expirationDate = new Date(durationValue);
            return this.expirationDate;
        }
    }

    @Override
    public long remainingDuration(Date currentDate)
    {
        // For vendor ID 0 the result is the millisecond timestamp of DEFAULT_VENDOR_EXP_DATE, not
        // a difference from currentDate.
        if (this.isDefaultVendor())
        {
            // The default activation reports a fixed duration
            return VendorStoreManagerImpl.DEFAULT_VENDOR_EXP_DATE.getTime();
        }
        else
        {
            // Clamped at 0 below, so a lapsed activation reports no time left instead of a
            // negative duration.
            long result = (this.expirationDate.getTime() - currentDate.getTime());
            // If result is lower than 0
            if (result < 0)
            {
                result = 0;
            }
            return result;
        }
    }

    @Override
    public boolean isExpired(Date currentDate)
    {
        if (this.isDefaultVendor())
        {
            return false;
        }
        else
        {
            // Strictly before, so a store whose expiration equals currentDate is not yet expired.
            return this.expirationDate.before(currentDate);
        }
    }

    @Override
    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    private boolean isDefaultVendor()
    {
        return this.getVendorId() == 0;
    }
}
