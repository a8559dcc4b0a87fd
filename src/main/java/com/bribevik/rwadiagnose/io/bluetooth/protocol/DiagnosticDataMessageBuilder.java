/*
 * Collects the values of one diagnostic data message through chained setters, then hands all of
 * them to the DiagnosticDataMessage constructor in a single call. Each setter stores its argument
 * unchanged and returns the same builder, so calls can be chained in any order and a value set
 * twice keeps the last one. Nothing is validated here. Fields never set keep Java defaults (0, 0L,
 * 0f, false, null), except the nine extended fields, which start at -1.
 * createDiagnosticDataMessage reads the current state and can be called more than once, building a
 * new message each time.
 */
package com.bribevik.rwadiagnose.io.bluetooth.protocol;

import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticErrorCode;

import java.util.List;

/**
 * Mutable and not synchronized, so one instance should be filled and built by one thread.
 */
public class DiagnosticDataMessageBuilder {

    /**
     * The updater compares this version against 2, 3, 4 and 5 to decide which of the extended
     * fields it copies into the model. At the default of 0, none of them are copied.
     */
    private int messageVersion;
    private int resistor_autoline;
    private int resistor_manualline;
    private int resistor_externalline;
    private int resistor_engineline;
    private long time_service;
    private long time_totalruntime;
    /**
     * Stays null unless setErrorCodes is called, and is then passed to the constructor as null.
     */
    private List<DiagnosticErrorCode> errorCodes;
    private boolean dip1;
    private boolean dip2;
    private boolean dip3;
    private boolean dip4;
    private boolean dip5;
    private boolean dip6;
    private boolean dip7;
    private boolean dip8;
    private boolean serviceTimerActive;
    private int liftingTime;
    private int aerationPeriod;
    private float mainsVoltage;
    private float accuVoltage;
    private short accuCurrent;
    private float innerTemp;

    /**
     * These start at -1 instead of 0, so a message built without them carries -1 in each. For
     * example, a version 5 message whose restart count was never set shows "-1" in the model's
     * restart field.
     */
    private int numberOfParticipants = -1;
    private int rainSensorSensitivity = -1;
    /**
     * The updater treats a value above 0 as a slave. Zero or the -1 default yields the "Master(n)"
     * label instead.
     */
    private int slaveId = -1;
    private int numberOfRestarts = -1;
    private int parameterVersionNumber = -1;
    private int flashShould = -1;
    private int flashIs = -1;
    private int parameterShould = -1;
    private int parameterIs = -1;


    public DiagnosticDataMessageBuilder setMessageVersion(int messageVersion) {
        this.messageVersion = messageVersion;
        return this;
    }

    public DiagnosticDataMessageBuilder setResistor_autoline(int resistor_autoline) {
        this.resistor_autoline = resistor_autoline;
        return this;
    }

    public DiagnosticDataMessageBuilder setResistor_manualline(int resistor_manualline) {
        this.resistor_manualline = resistor_manualline;
        return this;
    }

    public DiagnosticDataMessageBuilder setResistor_externalline(int resistor_externalline) {
        this.resistor_externalline = resistor_externalline;
        return this;
    }

    public DiagnosticDataMessageBuilder setResistor_engineline(int resistor_engineline) {
        this.resistor_engineline = resistor_engineline;
        return this;
    }

    public DiagnosticDataMessageBuilder setTime_service(long time_service) {
        this.time_service = time_service;
        return this;
    }

    public DiagnosticDataMessageBuilder setTime_totalruntime(long time_totalruntime) {
        this.time_totalruntime = time_totalruntime;
        return this;
    }

    /**
     * Stores the caller's list reference without copying it, so later changes the caller makes to
     * that list are visible to this builder.
     */
    public DiagnosticDataMessageBuilder setErrorCodes(List<DiagnosticErrorCode> errorCodes) {
        this.errorCodes = errorCodes;
        return this;
    }

    public DiagnosticDataMessageBuilder setDip1(boolean dip1) {
        this.dip1 = dip1;
        return this;
    }

    public DiagnosticDataMessageBuilder setDip2(boolean dip2) {
        this.dip2 = dip2;
        return this;
    }

    public DiagnosticDataMessageBuilder setDip3(boolean dip3) {
        this.dip3 = dip3;
        return this;
    }

    public DiagnosticDataMessageBuilder setDip4(boolean dip4) {
        this.dip4 = dip4;
        return this;
    }

    public DiagnosticDataMessageBuilder setDip5(boolean dip5) {
        this.dip5 = dip5;
        return this;
    }

    public DiagnosticDataMessageBuilder setDip6(boolean dip6) {
        this.dip6 = dip6;
        return this;
    }

    public DiagnosticDataMessageBuilder setDip7(boolean dip7) {
        this.dip7 = dip7;
        return this;
    }

    public DiagnosticDataMessageBuilder setDip8(boolean dip8) {
        this.dip8 = dip8;
        return this;
    }

    public DiagnosticDataMessageBuilder setServiceTimerActive(boolean serviceTimerActive) {
        this.serviceTimerActive = serviceTimerActive;
        return this;
    }

    public DiagnosticDataMessageBuilder setLiftingTime(int liftingTime) {
        this.liftingTime = liftingTime;
        return this;
    }

    public DiagnosticDataMessageBuilder setAerationPeriod(int aerationPeriod) {
        this.aerationPeriod = aerationPeriod;
        return this;
    }

    public DiagnosticDataMessageBuilder setMainsVoltage(float mainsVoltage) {
        this.mainsVoltage = mainsVoltage;
        return this;
    }

    public DiagnosticDataMessageBuilder setAccuVoltage(float accuVoltage) {
        this.accuVoltage = accuVoltage;
        return this;
    }

    /**
     * Kept as a short to match the message field. The updater widens it to double, so a negative
     * current stays negative.
     */
    public DiagnosticDataMessageBuilder setAccuCurrent(short accuCurrent) {
        this.accuCurrent = accuCurrent;
        return this;
    }

    public DiagnosticDataMessageBuilder setInnerTemp(float innerTemp) {
        this.innerTemp = innerTemp;
        return this;
    }

    public DiagnosticDataMessageBuilder setNumberOfParticipants(int numberOfParticipants) {
        this.numberOfParticipants = numberOfParticipants;
        return this;
    }

    public DiagnosticDataMessageBuilder setRainSensorSensitivity(int rainSensorSensitivity) {
        this.rainSensorSensitivity = rainSensorSensitivity;
        return this;
    }

    public DiagnosticDataMessageBuilder setSlaveId(int slaveId) {
        this.slaveId = slaveId;
        return this;
    }

    public DiagnosticDataMessageBuilder setNumberOfRestarts(int numberOfRestarts) {
        this.numberOfRestarts = numberOfRestarts;
        return this;
    }

    public DiagnosticDataMessageBuilder setParameterVersionNumber(int parameterVersionNumber) {
        this.parameterVersionNumber = parameterVersionNumber;
        return this;
    }

    /**
     * This and the next three setters fill the should/is value pairs that the updater writes to
     * the flash and parameter hash fields from version 5 on.
     */
    public DiagnosticDataMessageBuilder setFlashShould(int flashShould) {
        this.flashShould = flashShould;
        return this;
    }

    public DiagnosticDataMessageBuilder setFlashIs(int flashIs) {
        this.flashIs = flashIs;
        return this;
    }

    public DiagnosticDataMessageBuilder setParameterShould(int parameterShould) {
        this.parameterShould = parameterShould;
        return this;
    }

    public DiagnosticDataMessageBuilder setParameterIs(int parameterIs) {
        this.parameterIs = parameterIs;
        return this;
    }

    /**
     * The arguments are positional and most are int, long or float. Swapping two of the same type
     * still compiles but puts a value in the wrong field, so this order must follow the
     * constructor's parameter list exactly.
     */
    public DiagnosticDataMessage createDiagnosticDataMessage() {
        return new DiagnosticDataMessage(messageVersion, resistor_autoline, resistor_manualline, resistor_externalline, resistor_engineline, time_service, time_totalruntime,
                errorCodes, dip1, dip2, dip3, dip4, dip5, dip6, dip7, dip8, serviceTimerActive, liftingTime, aerationPeriod, mainsVoltage, accuVoltage,
                accuCurrent, innerTemp, numberOfParticipants, rainSensorSensitivity, slaveId, numberOfRestarts, parameterVersionNumber,
                flashShould, flashIs, parameterShould, parameterIs);
    }
}
