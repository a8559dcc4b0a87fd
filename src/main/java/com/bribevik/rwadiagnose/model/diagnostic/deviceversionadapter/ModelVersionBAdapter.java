/*
 * Configures a DiagnosticModel for firmware 1.1, the case for which DeviceVersionAdapterFactory
 * returns this class. It only disables values and never changes editability, and it does not read
 * infoMessage, so every 1.1 sub version gets the same model.
 */
package com.bribevik.rwadiagnose.model.diagnostic.deviceversionadapter;

import com.bribevik.rwadiagnose.io.bluetooth.protocol.DeviceInfoMessage;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticModel;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticValue;

/**
 * parametrize the model for the B version
 * */
public class ModelVersionBAdapter implements DeviceVersionAdapter
{
    @Override
    public void adaptModel(DiagnosticModel model, DeviceInfoMessage infoMessage)
    {
        // Master/slave values, the rain sensor, DIP7 and DIP8 are all hidden for this version.
        model.disableDiagnosticValue(DiagnosticValue.NUMBER_OF_PARTICIPANTS);
        model.disableDiagnosticValue(DiagnosticValue.SLAVE_ID);
        model.disableDiagnosticValue(DiagnosticValue.MASTER_SLAVE_COMPOSED_VALUE);
        model.disableDiagnosticValue(DiagnosticValue.RAIN_SENSOR_CONFIGURATION);
        model.disableDiagnosticValue(DiagnosticValue.DIP7);
        model.disableDiagnosticValue(DiagnosticValue.DIP8);

        // Restart count, parameter version and both hash pairs are hidden, the same as in the C
        // adapter and in the D adapter below sub version 5.
        model.disableDiagnosticValue(DiagnosticValue.NUMBER_OF_RESTARTS);
        model.disableDiagnosticValue(DiagnosticValue.PARAMETER_VERSION_NUMBER);
        model.disableDiagnosticValue(DiagnosticValue.PARAMETER_HASH_SHOULD);
        model.disableDiagnosticValue(DiagnosticValue.PARAMETER_HASH_IS);
        model.disableDiagnosticValue(DiagnosticValue.FLASH_HASH_SHOULD);
        model.disableDiagnosticValue(DiagnosticValue.FLASH_HASH_IS);
    }
}
