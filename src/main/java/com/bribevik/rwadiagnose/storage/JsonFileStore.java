/*
 * Implements the store contract, and neither method reads or keeps the given data.
 */
package com.bribevik.rwadiagnose.storage;

public class JsonFileStore implements IPersistentStore {
    @Override
    public void updateStore(Object data) {

    }

    @Override
    public void initStore(Object data) {

    }
}
