/*
 * Module interface for firmware feature support. Its id is a random UUID created once, when the
 * interface is initialized, and getID returns it.
 */
package com.bribevik.rwadiagnose.modules.devicefeaturessupport;

import com.bribevik.rwadiagnose.modules.IModule;

import java.util.Optional;
import java.util.UUID;

public interface IDeviceFeatureModule extends IModule {

    UUID id = UUID.randomUUID();

    @Override
    default UUID getID() {
        return id;
    }

    Optional<IDeviceVersionFeatureSupportObject> getFeatureSupportObject();


}
