/*
 * Supplies REST notifications modules with an ID: one random UUID, drawn once because interface
 * fields are implicitly static final.
 */
package com.bribevik.rwadiagnose.modules.restnotifications;

import com.bribevik.rwadiagnose.modules.IModule;

import java.util.UUID;

public interface IRestNotificationsModule extends IModule {

    UUID id = UUID.randomUUID();

    @Override
    default UUID getID() { return id; }

}
