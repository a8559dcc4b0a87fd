/*
 * Gives every implementing module one shared ID, a random UUID drawn once when the interface
 * initializes.
 */
package com.bribevik.rwadiagnose.modules.masterslave;

import com.bribevik.rwadiagnose.modules.IModule;

import java.util.UUID;

public interface IMasterSlaveModule extends IModule {

    UUID id = UUID.randomUUID();

    @Override
    default UUID getID() {
        return id;
    }

}
