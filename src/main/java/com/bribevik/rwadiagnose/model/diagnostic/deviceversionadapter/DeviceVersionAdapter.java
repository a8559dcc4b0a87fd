package com.bribevik.rwadiagnose.model.diagnostic.deviceversionadapter;

import com.bribevik.rwadiagnose.io.bluetooth.protocol.DeviceInfoMessage;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticModel;

/**
 * Interface to treat the different model versions in a specific way
 */
public interface DeviceVersionAdapter
{
    /**
     * Adapts a specific diagnostic model
     * @param model the diagnostic model
     * @param infoMessage device info message
     */
    void adaptModel(DiagnosticModel model, DeviceInfoMessage infoMessage);
}
