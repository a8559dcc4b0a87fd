/*
 * Creates, starts and stops the app's modules, keeping them in two static maps keyed by module ID.
 * Non-persistent modules are recreated on each device re-initialization and are the only ones that
 * receive postConnectInit. Persistent modules stay until shutdownAllModules. Starting a module
 * puts it in its map, calls preConnectInit with the activity and adds its message receivers to the
 * activity's dispatcher; stopping calls shutdown, removes the receivers and drops the map entry.
 * HashMap iteration order is unspecified, so modules cannot rely on the order in which they are
 * started or notified.
 */
package com.bribevik.rwadiagnose.modules;

import android.util.Log;

import com.bribevik.rwadiagnose.MainActivity;
import com.bribevik.rwadiagnose.io.bluetooth.BtProtocolController;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticModel;
import com.bribevik.rwadiagnose.modules.devicefeaturessupport.DeviceFeatureModule;
import com.bribevik.rwadiagnose.modules.eventhistory.EventHistoryModule;
import com.bribevik.rwadiagnose.modules.masterslave.MasterSlaveModule;
import com.bribevik.rwadiagnose.modules.restnotifications.RestNotificationsModule;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class ModuleManager
{
    private final static String LOGTAG = "ModuleManager";

    /**
     * Created once by getInstance; the maps below are static, so they are shared no matter which
     * activity the manager holds.
     */
    private static ModuleManager                    instance                = null;
    private static Map<UUID, IModule>               persistentModuleMap     = new HashMap<UUID, IModule>();
    private static Map<UUID, IModule>               nonPersistentModuleMap  = new HashMap<UUID, IModule>();

    private final MainActivity mainActivity;


    /**
     * Private constructor because Singleton
     */
    private ModuleManager(final MainActivity   mainActivity)
    {
        this.mainActivity = mainActivity;
    }

    /**
     * Only the first call's activity is kept; later calls return the existing manager and ignore
     * their argument.
     */
    public static synchronized ModuleManager getInstance(final MainActivity   mainActivity)
    {
        if (instance == null)
        {
            instance = new ModuleManager(mainActivity);
        }

        return instance;
    }

    /**
     * Looks in the non-persistent map first, so that map wins if both hold the ID, and returns an
     * empty Optional when neither does. The cast is unchecked, so asking for the wrong type fails
     * with ClassCastException where the result is used.
     */
    public static synchronized <T extends IModule> Optional<T> getModule(UUID uuid)
    {
        IModule module = nonPersistentModuleMap.get(uuid);
        if (module == null)
        {
            module = persistentModuleMap.get(uuid);
        }

        return Optional.ofNullable((T)module);
    }

    /**
     * Will load all modules and call their preConnectInit methods
     */
    public void initAll()
    {
        // Non-persistent modules are started before persistent ones; the activity's message
        // dispatcher must already exist.
        initNonPersistentModules();
        initPersistentModules();
    }


    public void performDeviceReInit()
    {
        // Shutting down first unregisters the old instances' receivers and empties the map, so
        // only the fresh instances remain registered.
        shutdownNonPersistentModules();
        initNonPersistentModules();
    }

    public void performDeviceConnectUpdate(final BtProtocolController btController, final DiagnosticModel diagModel)
    {
        // Only non-persistent modules get the Bluetooth controller and model here; persistent ones
        // are never passed them.
        nonPersistentModuleMap.values().forEach(m ->
        {
            Log.i(LOGTAG , "Call Module PostConnectInit of Module: " + m.getClass() + " ID: " + m.getID());
            m.postConnectInit(btController, diagModel);
        });
    }

    /**
     * Adds modules to the list of persistent modules and initializes them
     */
    private void initPersistentModules()
    {
        persistentModuleMap.put(RestNotificationsModule.id, new RestNotificationsModule());

        persistentModuleMap.values().forEach(m ->
        {
            Log.i(LOGTAG , "Call Module PreConnectInit of Module: " + m.getClass() + " ID: " + m.getID());
            m.preConnectInit(this.mainActivity);

            Log.i(LOGTAG , "Connect Module Message Receivers of Module: " + m.getClass());
            m.getMessageReceivers().forEach(mainActivity.getMessageDispatcher()::addReceiver);
        } );

    }

    /**
     * Adds modules to the list of non persistent modules and initializes them
     */
    private void initNonPersistentModules()
    {
        nonPersistentModuleMap.put(MasterSlaveModule.id,                         new MasterSlaveModule());
        nonPersistentModuleMap.put(EventHistoryModule.id,                        new EventHistoryModule());
        nonPersistentModuleMap.put(DeviceFeatureModule.id,                       new DeviceFeatureModule());

        // Runs over the whole map after all three puts, so every module is created before any of
        // them is initialized.
        nonPersistentModuleMap.values().forEach(m ->
        {
            Log.i(LOGTAG , "Call Module PreConnectInit of Module: " + m.getClass() + " ID: " + m.getID());
            m.preConnectInit(this.mainActivity);

            Log.i(LOGTAG , "Connect Module Message Receivers of Module: " + m.getClass());
            m.getMessageReceivers().forEach(mainActivity.getMessageDispatcher()::addReceiver);
        } );

    }

    /**
     * Shuts down every kept alive module
     */
    public void shutdownAllModules()
    {
        shutdownNonPersistentModules();
        shutdownPersistentModules();
    }


    private void shutdownPersistentModules()
    {
        // Removal goes through the iterator, because removing from the map inside a for-each over
        // its values would throw ConcurrentModificationException.
        Iterator<IModule> moduleIT = persistentModuleMap.values().iterator();
        while(moduleIT.hasNext())
        {
            IModule module = moduleIT.next();

            Log.i(LOGTAG , "Call Module Shutdown of Module: " + module.getClass());
            module.shutdown();

            Log.i(LOGTAG , "Disconnect Module Message Receivers of Module: " + module.getClass());
            module.getMessageReceivers().forEach(mainActivity.getMessageDispatcher()::removeReceiver);

            moduleIT.remove();
        }
    }


    private void shutdownNonPersistentModules()
    {
        Iterator<IModule> moduleIT = nonPersistentModuleMap.values().iterator();
        while(moduleIT.hasNext())
        {
            IModule module = moduleIT.next();

            Log.i(LOGTAG , "Call Module Shutdown of Module: " + module.getClass());
            // Same order as the persistent case: shutdown, then receiver removal, then the entry
            // leaves the map, which ends up empty.
            module.shutdown();

            Log.i(LOGTAG , "Disconnect Module Message Receivers of Module: " + module.getClass());
            module.getMessageReceivers().forEach(mainActivity.getMessageDispatcher()::removeReceiver);

            moduleIT.remove();
        }
    }



    public void performActivityLoaded()
    {
        // Notifies non-persistent modules first, then persistent ones; unlike postConnectInit,
        // both groups are called.
        nonPersistentModuleMap.values().forEach(m ->
        {
            Log.i(LOGTAG , "Call Module PostConnectInit of Module: " + m.getClass() + " ID: " + m.getID());
            m.postActivityLoaded();
        });

        persistentModuleMap.values().forEach(m ->
        {
            Log.i(LOGTAG , "Call Module PostConnectInit of Module: " + m.getClass() + " ID: " + m.getID());
            m.postActivityLoaded();
        });
    }

}
