/*
 * Wires the event history feature into the module lifecycle. preConnectInit creates the storage
 * from the activity and an EventLogMessageApplicator that writes into it, and it looks up the
 * device feature module. getMessageReceivers hands that applicator to the dispatcher, and
 * postConnectInit requests the event log only when the device firmware supports EVENT_HISTORY.
 * preConnectInit must run first, because the other methods use the fields it sets.
 */
package com.bribevik.rwadiagnose.modules.eventhistory;

import android.util.Log;

import com.bribevik.rwadiagnose.MainActivity;
import com.bribevik.rwadiagnose.io.bluetooth.BtProtocolController;
import com.bribevik.rwadiagnose.io.bluetooth.IMessageDispatcher;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticModel;
import com.bribevik.rwadiagnose.modules.BaseModule;
import com.bribevik.rwadiagnose.modules.ModuleManager;
import com.bribevik.rwadiagnose.modules.devicefeaturessupport.IDeviceFeatureModule;
import com.bribevik.rwadiagnose.modules.devicefeaturessupport.IDeviceVersionFeatureSupportObject;
import com.bribevik.rwadiagnose.modules.eventhistory.application.EventLogMessageApplicator;
import com.bribevik.rwadiagnose.modules.eventhistory.domain.EventHistoryStorageImpl;
import com.bribevik.rwadiagnose.modules.eventhistory.domain.IEventHistoryStorage;

import java.util.Arrays;
import java.util.List;

public class EventHistoryModule extends BaseModule implements IEventHistoryModule {

    private static final String LOGTAG = "EventHistoryModule";

    private IEventHistoryStorage storage;
    private EventLogMessageApplicator eventHistoryMessageReceiver;
    private IDeviceFeatureModule deviceFeatureModule;

    @Override
    public void preConnectInit(final MainActivity mainActivity) {
        this.storage = new EventHistoryStorageImpl(mainActivity);
        this.eventHistoryMessageReceiver = new EventLogMessageApplicator(this.storage);
        // Relies on the device feature module being registered with ModuleManager under
        // IDeviceFeatureModule.id.
        this.deviceFeatureModule = (IDeviceFeatureModule) ModuleManager.getModule(IDeviceFeatureModule.id).get();
    }

    @Override
    public void postConnectInit(final BtProtocolController btProtocolController, final DiagnosticModel dataModel) {
        // getFeatureSupportObject returns an Optional, and get() throws NoSuchElementException
        // when it is empty. A device info message therefore has to arrive before this call.
        if (this.deviceFeatureModule.getFeatureSupportObject().get().isFeatureSupported(IDeviceVersionFeatureSupportObject.Features.EVENT_HISTORY)) {
            Log.i(LOGTAG, "EventHistory Feature is supported by device, requesting initial data");
            btProtocolController.requestEventLog();

        } else {
            Log.i(LOGTAG, "EventHistory Feature not supported by device");
        }
    }

    @Override
    public void shutdown() {

    }

    @Override
    public List<IMessageDispatcher.MessageDispatcherReceiver> getMessageReceivers() {
        // Before preConnectInit has run, this list holds a single null element.
        return Arrays.asList(this.eventHistoryMessageReceiver);
    }

    @Override
    public IEventHistoryStorage getStorage() {
        return this.storage;
    }
}
