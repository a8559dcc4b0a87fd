/*
 * Configures a DiagnosticModel for firmware 1.3. It makes the timing values, DIP1 to DIP7, the
 * master/slave values, the rain sensor and the vendor id editable without condition. The firmware
 * minor sub version then decides two things: DIP8 is available from 3 on, and at 5 the set of
 * shown values switches. From 5 on DIP4, DIP6, the composed master/slave value and the rain sensor
 * are disabled, and below 5 the restart, parameter version and hash values are disabled instead.
 */
package com.bribevik.rwadiagnose.model.diagnostic.deviceversionadapter;

import com.bribevik.rwadiagnose.io.bluetooth.protocol.DeviceInfoMessage;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticModel;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticValue;

/**
 * parametrize the model for the D version
 * */
public class ModelVersionDAdapter implements DeviceVersionAdapter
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
        model.getParameter(DiagnosticValue.DIP7).setEditable(true);

        model.getParameter(DiagnosticValue.NUMBER_OF_PARTICIPANTS).setEditable(true);
        model.getParameter(DiagnosticValue.SLAVE_ID).setEditable(true);

        model.getParameter(DiagnosticValue.MASTER_SLAVE_COMPOSED_VALUE).setEditable(true);

        // Marked editable here for all sub versions, and then disabled further down from sub
        // version 5 on. The disabling has to come after this line.
        model.getParameter(DiagnosticValue.RAIN_SENSOR_CONFIGURATION).setEditable(true);

        model.getParameter(DiagnosticValue.DEVICE_VENDOR_ID).setEditable(true);

        // DIP8 is only available from minor sub version 3 on
        if( infoMessage.getFirmwareMinorSubVersion() >= 3){
            model.getParameter(DiagnosticValue.DIP8).setEditable(true);
        }
        else{
            model.getParameter(DiagnosticValue.DIP8).setEditable(false);
            model.disableDiagnosticValue(DiagnosticValue.DIP8);
        }

        // Sub version 4 keeps DIP4, DIP6, the composed value and the rain sensor and hides the
        // restart and hash values. Sub version 5 does the opposite.
        if( infoMessage.getFirmwareMinorSubVersion() >= 5){
            model.disableDiagnosticValue(DiagnosticValue.DIP4);
            model.disableDiagnosticValue(DiagnosticValue.DIP6);
            model.disableDiagnosticValue(DiagnosticValue.MASTER_SLAVE_COMPOSED_VALUE);
            model.disableDiagnosticValue(DiagnosticValue.RAIN_SENSOR_CONFIGURATION);
        }
        else{
            model.disableDiagnosticValue(DiagnosticValue.NUMBER_OF_RESTARTS);
            model.disableDiagnosticValue(DiagnosticValue.PARAMETER_VERSION_NUMBER);
            model.disableDiagnosticValue(DiagnosticValue.PARAMETER_HASH_SHOULD);
            model.disableDiagnosticValue(DiagnosticValue.PARAMETER_HASH_IS);
            model.disableDiagnosticValue(DiagnosticValue.FLASH_HASH_SHOULD);
            model.disableDiagnosticValue(DiagnosticValue.FLASH_HASH_IS);

        }
    }
}
