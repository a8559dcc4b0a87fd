/*
 * Module interface giving access to event history storage. getID returns a random UUID created
 * once, when the interface is initialized.
 */
package com.bribevik.rwadiagnose.modules.eventhistory;

import com.bribevik.rwadiagnose.modules.IModule;
import com.bribevik.rwadiagnose.modules.eventhistory.domain.IEventHistoryStorage;

import java.util.UUID;

public interface IEventHistoryModule extends IModule {

    UUID id = UUID.randomUUID();

    @Override
    default UUID getID() {
        return id;
    }

    /**
     * Allows access to the event history storage
     */
    IEventHistoryStorage getStorage();
}
