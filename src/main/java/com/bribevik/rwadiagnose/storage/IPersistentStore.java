/*
 * Contract for a store that is initialised with data and later updated.
 */
package com.bribevik.rwadiagnose.storage;

public interface IPersistentStore {
    void updateStore(Object data);
    void initStore(Object data);
}
