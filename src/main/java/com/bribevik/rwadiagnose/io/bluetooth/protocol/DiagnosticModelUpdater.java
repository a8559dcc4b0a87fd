/*
 * Writes values from incoming messages into the DiagnosticModel that is passed in at construction,
 * which is the only state this class holds. update dispatches on the message type: DDM goes to the
 * data update, DIM goes to the device-info update, and null or any other type changes nothing.
 * Each target parameter is looked up in the model by its DiagnosticValue key and written only when
 * its runtime class matches the expected parameter implementation; a missing or differently typed
 * parameter is skipped without error. Data updates add the extended fields in steps gated by the
 * message version. Info updates fill the device identity strings and then let a version-specific
 * adapter adjust the model.
 */
package com.bribevik.rwadiagnose.io.bluetooth.protocol;

import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticErrorCode;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticModel;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticValue;
import com.bribevik.rwadiagnose.model.diagnostic.deviceversionadapter.DeviceVersionAdapter;
import com.bribevik.rwadiagnose.model.diagnostic.deviceversionadapter.DeviceVersionAdapterFactory;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.BoolParameterImpl;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.DiagnosticParameterImpl;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.DoubleParameterImpl;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.ErrorCodesParameterImpl;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.StringParameterImpl;

import java.util.List;

public class DiagnosticModelUpdater {
    /**
     * Every write in this class goes into this model, so its parameters change each time update is
     * called.
     */
    private final DiagnosticModel model;

    public DiagnosticModelUpdater(DiagnosticModel model) {
        this.model = model;
    }

    /**
     * A null message returns at once without reading the model.
     */
    public void update(final AbstractComMessage msg) {
        if (msg != null) {
            switch (msg.getType()) {
                case DDM:
                    performDdmMessageUpdate(msg);
                    break;
                case DIM:
                    performDimMessageUpdate(msg);
                    break;
                // Message types other than DDM and DIM are ignored on purpose.
                default:
            }
        }
    }

    /**
     * The type tag alone is not trusted: a DDM-tagged message that is not a DiagnosticDataMessage
     * leaves the model untouched.
     */
    private void performDdmMessageUpdate(final AbstractComMessage ddm) {
        if (ddm instanceof DiagnosticDataMessage) {
            final DiagnosticDataMessage dataMessage = (DiagnosticDataMessage)ddm;
            // The integer and long readings are widened to double because the model stores them in
            // double parameters. The helper returns null both for a missing key and for a
            // parameter of another class, so a single null check covers both cases.
            final DoubleParameterImpl resistorAutoline = getDoubleParameterImpl(model.getParameter(DiagnosticValue.RESISTOR_AUTOMATIC_LINE));
            if (resistorAutoline != null) {
                resistorAutoline.setValue((double) dataMessage.getResistorAutoline());
            }
            final DoubleParameterImpl resistorEngineline = getDoubleParameterImpl( model.getParameter(DiagnosticValue.RESISTOR_ENGINE_CONTROL));
            if (resistorEngineline != null) {
                resistorEngineline.setValue((double) dataMessage.getResistorEngineline());
            }
            final DoubleParameterImpl resistorExternalline = getDoubleParameterImpl(model.getParameter(DiagnosticValue.RESISTOR_EXTERNAL_LINE));
            if (resistorExternalline != null) {
                resistorExternalline.setValue((double) dataMessage.getResistorExternalline());
            }
            final DoubleParameterImpl resistorManualline = getDoubleParameterImpl(model.getParameter(DiagnosticValue.RESISTOR_MANUAL_LINE));
            if (resistorManualline != null) {
                resistorManualline.setValue((double) dataMessage.getResistorManualline());
            }
            final DoubleParameterImpl time_service = getDoubleParameterImpl(model.getParameter(DiagnosticValue.TIMES_SERVICETIMER));
            if (time_service != null) {
                time_service.setValue((double) dataMessage.getTimeService());
            }
            final DoubleParameterImpl time_totalrun = getDoubleParameterImpl(model.getParameter(DiagnosticValue.TIMES_TOTALRUNTIME));
            if (time_totalrun != null) {
                time_totalrun.setValue((double) dataMessage.getTimeTotalRuntime());
            }
            // instanceof is false for null, so this check also covers a missing parameter. The
            // message's list is set as it is, which can be null if the builder never received one.
            final DiagnosticParameterImpl<List<DiagnosticErrorCode>> errorcodes = model.getParameter(DiagnosticValue.ERROR_CODES);
            if (errorcodes instanceof ErrorCodesParameterImpl) {
                errorcodes.setValue(dataMessage.getErrorCodes());
            }
            // The eight DIP switch states and the service timer flag are copied only into
            // BoolParameterImpl parameters; other Boolean parameter classes are skipped.
            final DiagnosticParameterImpl<Boolean> bparameter_dip1 = model.getParameter(DiagnosticValue.DIP1);
            if (bparameter_dip1 instanceof BoolParameterImpl) {
                bparameter_dip1.setValue(dataMessage.isDip1());
            }
            final DiagnosticParameterImpl<Boolean> bparameter_dip2 = model.getParameter(DiagnosticValue.DIP2);
            if (bparameter_dip2 instanceof BoolParameterImpl) {
                bparameter_dip2.setValue(dataMessage.isDip2());
            }
            final DiagnosticParameterImpl<Boolean> bparameter_dip3 = model.getParameter(DiagnosticValue.DIP3);
            if (bparameter_dip3 instanceof BoolParameterImpl) {
                bparameter_dip3.setValue(dataMessage.isDip3());
            }
            final DiagnosticParameterImpl<Boolean> bparameter_dip4 = model.getParameter(DiagnosticValue.DIP4);
            if (bparameter_dip4 instanceof BoolParameterImpl) {
                bparameter_dip4.setValue(dataMessage.isDip4());
            }
            final DiagnosticParameterImpl<Boolean> bparameter_dip5 = model.getParameter(DiagnosticValue.DIP5);
            if (bparameter_dip5 instanceof BoolParameterImpl) {
                bparameter_dip5.setValue(dataMessage.isDip5());
            }
            final DiagnosticParameterImpl<Boolean> bparameter_dip6 = model.getParameter(DiagnosticValue.DIP6);
            if (bparameter_dip6 instanceof BoolParameterImpl) {
                bparameter_dip6.setValue(dataMessage.isDip6());
            }
            final DiagnosticParameterImpl<Boolean> bparameter_dip7 = model.getParameter(DiagnosticValue.DIP7);
            if (bparameter_dip7 instanceof BoolParameterImpl) {
                bparameter_dip7.setValue(dataMessage.isDip7());
            }
            final DiagnosticParameterImpl<Boolean> bparameter_dip8 = model.getParameter(DiagnosticValue.DIP8);
            if (bparameter_dip8 instanceof BoolParameterImpl) {
                bparameter_dip8.setValue(dataMessage.isDip8());
            }
            final DiagnosticParameterImpl<Boolean> bparameter_service_timer_active = model.getParameter(DiagnosticValue.SERVICETIMER_ACTIVE);
            if (bparameter_service_timer_active instanceof BoolParameterImpl) {
                bparameter_service_timer_active.setValue(dataMessage.isServiceTimerActive());
            }

            final DoubleParameterImpl uParameter_liftingtime = getDoubleParameterImpl(model.getParameter(DiagnosticValue.TIME_LIFTING));
            if (uParameter_liftingtime != null) {
                uParameter_liftingtime.setValue((double) dataMessage.getLiftingTime());
            }
            final DoubleParameterImpl uParameter_aerationperiod = getDoubleParameterImpl(model.getParameter(DiagnosticValue.AERATION_PERIOD));
            if (uParameter_aerationperiod != null) {
                uParameter_aerationperiod.setValue((double) dataMessage.getAerationPeriod());
            }
            final DoubleParameterImpl uParameter_mainsvoltage = getDoubleParameterImpl(model.getParameter(DiagnosticValue.VOLTAGE_MAINS));
            if (uParameter_mainsvoltage != null) {
                uParameter_mainsvoltage.setValue((double) dataMessage.getMainsVoltage());
            }
            final DoubleParameterImpl uParameter_accuvoltage = getDoubleParameterImpl(model.getParameter(DiagnosticValue.VOLTAGE_ACCU));
            if (uParameter_accuvoltage != null) {
                uParameter_accuvoltage.setValue((double) dataMessage.getAccuVoltage());
            }
            final DoubleParameterImpl uParameter_accucurrent = getDoubleParameterImpl(model.getParameter(DiagnosticValue.CURRENT_ACCU));
            if (uParameter_accucurrent != null) {
                // The accumulator current arrives as a short and is widened to double, keeping its
                // sign, for example -12 becomes -12.0.
                uParameter_accucurrent.setValue((double) dataMessage.getAccuCurrent());
            }
            final DoubleParameterImpl uParameter_innertemp = getDoubleParameterImpl(model.getParameter(DiagnosticValue.INNER_TEMP));
            if (uParameter_innertemp != null) {
                uParameter_innertemp.setValue((double) dataMessage.getInnerTemp());
            }
            // The version checks are cumulative. A version 5 message passes all four blocks, while
            // a version 1 message stops after the base fields.
            if (dataMessage.getMessageVersion() >= 2) {
                final StringParameterImpl numberOfParticipants = getStringParameterImpl(model.getParameter(DiagnosticValue.NUMBER_OF_PARTICIPANTS));
                if (numberOfParticipants != null) {
                    numberOfParticipants.setValue(String.valueOf(dataMessage.getNumberOfParticipants()));
                }
                final StringParameterImpl masterSlave = getStringParameterImpl(model.getParameter(DiagnosticValue.MASTER_SLAVE_COMPOSED_VALUE));
                if (masterSlave != null) {
                    // The master/slave label is chosen from two fields. For example, a slave id of
                    // 3 gives "Slave(3)". A slave id of 0, or the -1 default, gives "Master(n)"
                    // with n taken from the participant count, for example "Master(4)". At version
                    // 2 or 3, the slave id itself is not written to its own field until version 4.
                    if (dataMessage.getSlaveId() > 0) {
                        masterSlave.setValue(String.format("Slave(%d)",dataMessage.getSlaveId()));
                    } else {
                        masterSlave.setValue(String.format("Master(%d)",dataMessage.getNumberOfParticipants()));
                    }
                }
            }
            if (dataMessage.getMessageVersion() >= 3) {
                final DoubleParameterImpl rainSensor = getDoubleParameterImpl(model.getParameter(DiagnosticValue.RAIN_SENSOR_CONFIGURATION));
                if (rainSensor != null) {
                    // Sensitivity is stored as a number, unlike the neighbouring fields, which are
                    // stored as text.
                    rainSensor.setValue((double)dataMessage.getRainSensorSensitivity());
                }
            }
            if (dataMessage.getMessageVersion() >= 4) {
                final StringParameterImpl slaveId = getStringParameterImpl(model.getParameter(DiagnosticValue.SLAVE_ID));
                if (slaveId != null) {
                    slaveId.setValue(String.valueOf(dataMessage.getSlaveId()));
                }
            }
            if (dataMessage.getMessageVersion() >= 5) {
                // From here on, each integer is turned into decimal text with String.valueOf, so
                // the builder's -1 default shows up as "-1" and not as an empty field.
                final StringParameterImpl numberOfRestarts = getStringParameterImpl(model.getParameter(DiagnosticValue.NUMBER_OF_RESTARTS));
                if (numberOfRestarts != null) {
                    numberOfRestarts.setValue(String.valueOf(dataMessage.getNumberOfRestarts()));
                }
                final StringParameterImpl versionNumber = getStringParameterImpl(model.getParameter(DiagnosticValue.PARAMETER_VERSION_NUMBER));
                if (versionNumber != null) {
                    versionNumber.setValue(String.valueOf(dataMessage.getParameterVersionNumber()));
                }
                // PARAMETER_HASH_SHOULD and PARAMETER_HASH_IS take the message's parameterShould
                // and parameterIs values. The flash pair below follows the same pattern.
                final StringParameterImpl hashShould = getStringParameterImpl(model.getParameter(DiagnosticValue.PARAMETER_HASH_SHOULD));
                if (hashShould != null) {
                    hashShould.setValue(String.valueOf(dataMessage.getParameterShould()));
                }
                final StringParameterImpl hashIs = getStringParameterImpl(model.getParameter(DiagnosticValue.PARAMETER_HASH_IS));
                if (hashIs != null) {
                    hashIs.setValue(String.valueOf(dataMessage.getParameterIs()));
                }
                final StringParameterImpl flashHashShould= getStringParameterImpl(model.getParameter(DiagnosticValue.FLASH_HASH_SHOULD));
                if (flashHashShould!= null) {
                    flashHashShould.setValue(String.valueOf(dataMessage.getFlashShould()));
                }
                final StringParameterImpl flashHashIs = getStringParameterImpl(model.getParameter(DiagnosticValue.FLASH_HASH_IS));
                if (flashHashIs != null) {
                    flashHashIs.setValue(String.valueOf(dataMessage.getFlashIs()));
                }
            }
        }
    }

    /**
     * Narrows a looked-up parameter to DoubleParameterImpl, returning null when it is null or of
     * another class. This lets every caller guard its cast with one null check.
     */
    private DoubleParameterImpl getDoubleParameterImpl(final DiagnosticParameterImpl dp) {
        return (dp instanceof  DoubleParameterImpl ? (DoubleParameterImpl)dp : null);
    }

    /**
     * Same narrowing as above, for StringParameterImpl.
     */
    private StringParameterImpl getStringParameterImpl(final DiagnosticParameterImpl dp) {
        return (dp instanceof  StringParameterImpl ? (StringParameterImpl)dp : null);
    }

    /**
     * As with data messages, the type tag alone is not enough: the object must actually be a
     * DeviceInfoMessage.
     */
    private void performDimMessageUpdate(final AbstractComMessage dim) {
        if (dim instanceof DeviceInfoMessage) {
            final DeviceInfoMessage deviceInfoMessage = (DeviceInfoMessage)dim;
            final StringParameterImpl deviceSerialNumber = getStringParameterImpl(model.getParameter(DiagnosticValue.DEVICE_SERIAL_NUMBER));
            if (deviceSerialNumber != null) {
                // The serial number and vendor id are converted with String.valueOf, while the
                // device type is set as the message returns it.
                deviceSerialNumber.setValue(String.valueOf(deviceInfoMessage.getSerialNumber()));
            }
            final StringParameterImpl deviceType = getStringParameterImpl(model.getParameter(DiagnosticValue.DEVICE_TYPE));
            if (deviceType != null) {
                deviceType.setValue(deviceInfoMessage.getDeviceType());
            }
            final StringParameterImpl deviceVendorId = getStringParameterImpl(model.getParameter(DiagnosticValue.DEVICE_VENDOR_ID));
            if (deviceVendorId != null) {
                deviceVendorId.setValue(String.valueOf(deviceInfoMessage.getVendorId()));
            }
            final StringParameterImpl deviceFirmwareVersion = getStringParameterImpl(model.getParameter(DiagnosticValue.DEVICE_FIRMWARE_VERSION));
            if (deviceFirmwareVersion != null) {
                // Joins the three firmware parts with dots, for example 1, 4 and 2 become "1.4.2".
                final StringBuilder sb = new StringBuilder();
                sb.append(deviceInfoMessage.getFirmwareMajorVersion()).append(".").append(deviceInfoMessage.getFirmwareMinorVersion()).append(".").append(deviceInfoMessage.getFirmwareMinorSubVersion());
                deviceFirmwareVersion.setValue(sb.toString());
            }
            // The adapter runs last, after the common device fields are written. Whatever it
            // changes in the model therefore overrides the values set above. When the factory
            // finds no adapter it returns null and the model keeps only the generic values.
            final DeviceVersionAdapter adapter = DeviceVersionAdapterFactory.getModelAdapter(deviceInfoMessage);
            if (adapter != null) {
                adapter.adaptModel(model, deviceInfoMessage);
            }
        }
    }
}
