/*
 * Configures a DiagnosticModel for firmware 1.2. It first sets fixed editability and disables the
 * restart, parameter version and hash values. It then uses the firmware minor sub version to
 * decide on the rain sensor, DIP7, vendor id, slave id and DIP8. For example, at sub version 8 the
 * rain sensor and DIP7 are editable, the vendor id is left unchanged, the slave id stays read-only
 * and DIP8 is disabled.
 */
package com.bribevik.rwadiagnose.model.diagnostic.deviceversionadapter;

import com.bribevik.rwadiagnose.io.bluetooth.protocol.DeviceInfoMessage;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticModel;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticValue;

/**
 * parametrize the model for the C version
 */
public class ModelVersionCAdapter implements DeviceVersionAdapter
{
    @Override
    public void adaptModel(DiagnosticModel model, DeviceInfoMessage infoMessage)
    {
        model.getParameter(DiagnosticValue.AERATION_PERIOD).setEditable(true);
        model.getParameter(DiagnosticValue.TIME_LIFTING).setEditable(true);
        model.getParameter(DiagnosticValue.DIP1).setEditable(true);

        model.getParameter(DiagnosticValue.DIP2).setEditable(true);
        model.getParameter(DiagnosticValue.DIP3).setEditable(true);
        model.getParameter(DiagnosticValue.DIP4).setEditable(true);
        model.getParameter(DiagnosticValue.DIP5).setEditable(true);
        model.getParameter(DiagnosticValue.DIP6).setEditable(true);

        model.getParameter(DiagnosticValue.NUMBER_OF_PARTICIPANTS).setEditable(true);
        // The slave id is made read-only first so that it stays that way unless the sub version 10
        // check further down turns it back on. Moving this line below that check would undo it.
        model.getParameter(DiagnosticValue.SLAVE_ID).setEditable(false);

        model.getParameter(DiagnosticValue.MASTER_SLAVE_COMPOSED_VALUE).setEditable(true);
        model.disableDiagnosticValue(DiagnosticValue.NUMBER_OF_RESTARTS);
        model.disableDiagnosticValue(DiagnosticValue.PARAMETER_VERSION_NUMBER);
        model.disableDiagnosticValue(DiagnosticValue.PARAMETER_HASH_SHOULD);
        model.disableDiagnosticValue(DiagnosticValue.PARAMETER_HASH_IS);
        model.disableDiagnosticValue(DiagnosticValue.FLASH_HASH_SHOULD);
        model.disableDiagnosticValue(DiagnosticValue.FLASH_HASH_IS);

        // If minor sub version >= 6 : The rain sensor is editable
        if (infoMessage.getFirmwareMinorSubVersion() >= 6)
        {
            model.getParameter(DiagnosticValue.RAIN_SENSOR_CONFIGURATION).setEditable(true);

        } else {
            model.disableDiagnosticValue(DiagnosticValue.RAIN_SENSOR_CONFIGURATION);
        }

        // Together with the else branch this splits at 8: sub versions up to 7 disable DIP7 and
        // mark it read-only, and 8 and above make it editable.
        if( infoMessage.getFirmwareMinorSubVersion() <= 7){
            model.disableDiagnosticValue(DiagnosticValue.DIP7);
            model.getParameter(DiagnosticValue.DIP7).setEditable(false);
        }
        else{
            model.getParameter(DiagnosticValue.DIP7).setEditable(true);
        }
        // There is no else branch, so below sub version 9 the vendor id keeps whatever editability
        // the model already had.
        if( infoMessage.getFirmwareMinorSubVersion() >= 9){
            model.getParameter(DiagnosticValue.DEVICE_VENDOR_ID).setEditable(true);
        }
        if( infoMessage.getFirmwareMinorSubVersion() >= 10){
            model.getParameter(DiagnosticValue.SLAVE_ID).setEditable(true);
        }

        // Sub version 11 disables DIP8 and marks it read-only, while 12 makes it editable.
        if( infoMessage.getFirmwareMinorSubVersion() >= 12){
            model.getParameter(DiagnosticValue.DIP8).setEditable(true);
        }
        else{
            model.getParameter(DiagnosticValue.DIP8).setEditable(false);
            model.disableDiagnosticValue(DiagnosticValue.DIP8);
        }
    }
}
