package com.bribevik.rwadiagnose.modules;

import com.bribevik.rwadiagnose.MainActivity;
import com.bribevik.rwadiagnose.io.bluetooth.BtProtocolController;
import com.bribevik.rwadiagnose.io.bluetooth.IMessageDispatcher;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticModel;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Lifecycle contract for modules driven by ModuleManager.
 */
public interface IModule
{
    /**
     * Will be called directly after creation of the modules
     * Can be used to load stored values and reincarnate the module
     *
     */
    default void preConnectInit(MainActivity mainActivity) {};

    /**
     * Will be called after module was created and connection to the device was established
     *
     */
    default void postConnectInit(final BtProtocolController btController,
                                 final DiagnosticModel       diagModel)
    {

    }

    default void postActivityLoaded()
    {

    }

    /**
     * Will be called before the module gets killed
     * Should be used to store values
     *
     */
    void shutdown();

    /**
     * Used as the map key in ModuleManager, so it has to be unique across all modules.
     */
    UUID getID();

    /**
     * Will return a list of message receivers whose callbacks should be invoked
     *
     * @return List of message receivers
     */
    default List<IMessageDispatcher.MessageDispatcherReceiver> getMessageReceivers()
    {
        return Collections.emptyList();
    }
}
