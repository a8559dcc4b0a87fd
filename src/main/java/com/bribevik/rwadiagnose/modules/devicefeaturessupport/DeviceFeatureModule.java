/*
 * Tracks the connected device's firmware version from incoming device info messages. The
 * dispatcher uses apply so that only DeviceInfoMessage instances reach this module. receive turns
 * their three version numbers into a DeviceVersionFeatureIndicator, and getFeatureSupportObject
 * exposes that indicator to other modules.
 */
package com.bribevik.rwadiagnose.modules.devicefeaturessupport;

import android.util.Log;

import com.bribevik.rwadiagnose.io.bluetooth.IMessageDispatcher;
import com.bribevik.rwadiagnose.io.bluetooth.protocol.AbstractComMessage;
import com.bribevik.rwadiagnose.io.bluetooth.protocol.DeviceInfoMessage;
import com.bribevik.rwadiagnose.modules.BaseModule;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class DeviceFeatureModule extends BaseModule implements IDeviceFeatureModule, IMessageDispatcher.MessageDispatcherReceiver<DeviceInfoMessage> {

    private static final String LOG_TAG = "DeviceFeatureModule";
    /**
     * Null until the first device info message arrives; each later message replaces it.
     */
    private IDeviceVersionFeatureSupportObject deviceVersionRepresentative;


    @Override
    public List<IMessageDispatcher.MessageDispatcherReceiver> getMessageReceivers() {
        return Arrays.asList(this);
    }

    @Override
    public void shutdown() {
        Log.d(LOG_TAG, "SHUTDOWN!!!!");
    }

    @Override
    public Optional<IDeviceVersionFeatureSupportObject> getFeatureSupportObject() {
        // Empty before any device info message has been received, so a value may be missing right
        // after connecting.
        return Optional.ofNullable(deviceVersionRepresentative);
    }

    @Override
    public void receive(final DeviceInfoMessage msg) {
        Log.d(LOG_TAG, "DIM Message Received: " + msg);
        this.deviceVersionRepresentative = new DeviceVersionFeatureIndicator(msg.getFirmwareMajorVersion(), msg.getFirmwareMinorVersion(),
                msg.getFirmwareMinorSubVersion());
    }

    @Override
    public boolean apply(final AbstractComMessage msg) {
        return msg instanceof DeviceInfoMessage;
    }

}
