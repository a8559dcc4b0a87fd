package com.bribevik.rwadiagnose.model.diagnostic.deviceversionadapter;

import com.bribevik.rwadiagnose.io.bluetooth.protocol.DeviceInfoMessage;

/**
 * A factory to select the proper adapter for a specific model
 */
public class DeviceVersionAdapterFactory
{
    /**
     * Get model specific adapter
     * @param deviceInfoMessage contains the device info
     * @return device adapter for this model. <code>null</code> if the version is not supported
     */
    public static DeviceVersionAdapter getModelAdapter(DeviceInfoMessage deviceInfoMessage)
    {
        // Major version 1 is the only one with adapters; the minor version selects B (1), C (2) or
        // D (3).
        switch (deviceInfoMessage.getFirmwareMajorVersion())
        {
            case 1:{
                switch (deviceInfoMessage.getFirmwareMinorVersion())
                {
                    case 1: return new ModelVersionBAdapter();
                    case 2: return new ModelVersionCAdapter();
                    case 3: return new ModelVersionDAdapter();
                }
            }
            // Major 1 with any other minor has no break, falls through to here and returns null
            // too.
            default:{
                //return null to mark the version as not supported;
                return null;
            }
        }
    }

    /**
     * Builds an adapter only to test it for null.
     */
    public static boolean isVersionSupported(DeviceInfoMessage deviceInfoMessage)
    {
        return getModelAdapter(deviceInfoMessage) != null;
    }
}
