package com.bribevik.rwadiagnose.activations;

/**
 * Identifies a vendor by its int id; the name is only for display. Two references are equal when
 * their ids are equal, whatever their names, so a reference built from an id alone finds a stored
 * named one. Gson stores it inside VendorStoreCache.
 */
public class VendorReference
{
    private final String name;
    private final int id;

    public VendorReference(String name, int id)
    {
        this.name = name;
        this.id = id;
    }

    public VendorReference(int id)
    {
        // A reference made from an id alone has an empty name.
        this("", id);
    }

    public String getName()
    {
        return name;
    }

    public int getId()
    {
        return id;
    }

    // references are equal when their IDs match; the name is ignored
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        return id == ((VendorReference) o).id;
    }

    @Override
    public int hashCode()
    {
        return Integer.hashCode(id);
    }
}
