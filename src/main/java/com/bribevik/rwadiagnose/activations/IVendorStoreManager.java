/*
 * Contract for the component that holds vendor activations. It exposes the list adapter and a
 * credit code consumer, records a resolved activation code at a given date, and looks vendors up
 * by reference or ID. It also returns the current activation request code and number as byte
 * arrays.
 */
package com.bribevik.rwadiagnose.activations;

import com.quavaria.creditcodeconsumer.codeio.CreditCodeConsumer;
import com.quavaria.creditcodeconsumer.model.ResolvedVendorActivationCode;

import java.util.Collection;
import java.util.Date;
import java.util.Optional;

public interface IVendorStoreManager
{
    VendorStoreAdapter getAdapter();

    CreditCodeConsumer getCreditCodeConsumer();

    void addActivation(Date currentDate, ResolvedVendorActivationCode resolvedCode);

    IVendorStore getVendorStore(VendorReference vendorReference);

    byte[] getCurrentVendorActivationRequestCode();

    byte[] getCurrentVendorActivationRequestNumber();

    VendorReference isVendorAvailable(int vendorId);

    Optional<String> getResolvedName(VendorReference vendorId);

    Collection<IVendorStore> getAllVendors();
}
