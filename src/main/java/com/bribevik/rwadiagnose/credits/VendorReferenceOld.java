/*
 * Identifies a vendor by a byte-array ID plus a display name, so it can serve as a key in
 * hash-based collections.
 */
package com.bribevik.rwadiagnose.credits;

import java.util.Arrays;

public class VendorReferenceOld  {

    private final String name;
    private final byte[] id;

    public VendorReferenceOld(String name, byte[] id) {
        this.name = name;
        // The array is kept as given, so later changes to the caller's array also change equals
        // and hashCode.
        this.id = id;
    }

    /**
     * With an empty name this still matches any reference with the same ID, which makes it usable
     * for lookups.
     */
    public VendorReferenceOld(byte[] id) {
        this("", id);
    }

    public String getName() {
        return name;
    }

    public byte[] getId() {
        return id;
    }

    // references are equal when their IDs match; the name is ignored
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VendorReferenceOld that = (VendorReferenceOld) o;

        return Arrays.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(id);
    }
}
