/*
 * DiagnosticModel creates one parameter object for each DiagnosticValue, choosing the parameter
 * class from the value's physical unit, and keeps them in an enum map. It then groups subsets of
 * those same objects into eight handlers, each wrapping one list adapter. Because handlers list
 * the shared instances, a change to a parameter reaches every handler that registered on it. A
 * caller gets an adapter by passing the activity that shows it, which routes refreshes to that
 * activity's UI thread, and detaches it later with unsubscribeFromAdapter. The map must be filled
 * before any handler is built, since every init method reads from it.
 */
package com.bribevik.rwadiagnose.model.diagnostic;

import android.app.Activity;
import android.content.Context;

import com.bribevik.rwadiagnose.R;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.BoolParameterImpl;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.DiagnosticParameterImpl;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.DoubleParameterImpl;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.ErrorCodesParameterImpl;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.IDiagnosticParameter;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.StringParameterImpl;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DiagnosticModel {

    /**
     * Each handler pairs one adapter with the parameters it shows; the constructor assigns all
     * eight once and nothing reassigns them.
     */
    private DiagnosticParameterAdapterHandler resistorAdapterHandler;
    private DiagnosticParameterAdapterHandler timesAdapterHandler;
    private DiagnosticParameterAdapterHandler deviceInfoAdapterHandler;
    private DiagnosticParameterAdapterHandler errorCodeAdapterHandler;
    private DiagnosticParameterAdapterHandler dipSwitchAdapterHandler;
    private DiagnosticParameterAdapterHandler errorSimModeAdapterHandler;
    private DiagnosticParameterAdapterHandler flashChecksumAdapterHandler;
    private DiagnosticParameterAdapterHandler parameterChecksumAdapterHandler;

    /**
     * Once initParameterMap has run, this holds an entry for every DiagnosticValue constant, so
     * lookups here by any non-null constant return an object.
     */
    private final Map<DiagnosticValue, DiagnosticParameterImpl> parameterMap = new EnumMap<>(DiagnosticValue.class);

    public DiagnosticModel(Context context) {
        // This must run first because every init method below reads parameter objects from
        // parameterMap.
        initParameterMap(context);
        initResistorAdapter(context);
        initTimesAdapter(context);
        initAdvancedModeAdapters(context);
        initDeviceInfoAdapter(context);
        initErrorCodeAdapter(context);
        initDipSwitchAdapter(context);
    }

    private void initParameterMap(Context context){
        // The unit decides the class: TEXT gives a string parameter, ERROR_CODES an error-code
        // parameter, BOOL a boolean parameter that also receives the context, and every other unit
        // a double parameter.
        for (DiagnosticValue diagnosticValue : DiagnosticValue.values()) {
            DiagnosticParameterImpl diagnosticParameter;
            switch (diagnosticValue.getPhysicalUnit()) {
                case TEXT ->
                        diagnosticParameter = new StringParameterImpl(diagnosticValue);
                case ERROR_CODES -> {
                    diagnosticParameter = new ErrorCodesParameterImpl();
                }
                case BOOL -> {
                    diagnosticParameter = new BoolParameterImpl(diagnosticValue, context);
                }
                default -> diagnosticParameter = new DoubleParameterImpl(diagnosticValue);
            }
            // Each constant gets exactly one instance, so the handlers built afterwards share
            // these objects rather than holding their own.
            parameterMap.put(diagnosticValue, diagnosticParameter);
        }
    }

    /**
     * Setting the activity before returning means changes to any of this handler's parameters
     * refresh the adapter on that activity's UI thread; it replaces any earlier activity until
     * unsubscribeFromAdapter clears it.
     */
    public DiagnosticParameterAdapter getResistorAdapter(Activity activity){
        resistorAdapterHandler.setActiveActivity(activity);
        return resistorAdapterHandler.getAdapter();
    }

    private void initResistorAdapter(Context context) {
        // List order is row order, because the adapter indexes this list by row position: the four
        // resistances first, then mains voltage, accumulator voltage and current, and inner
        // temperature.
        List<DiagnosticParameterImpl> physicalParameterImpls = new LinkedList<>();
        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.RESISTOR_AUTOMATIC_LINE));
        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.RESISTOR_ENGINE_CONTROL));
        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.RESISTOR_EXTERNAL_LINE));
        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.RESISTOR_MANUAL_LINE));

        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.VOLTAGE_MAINS));
        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.VOLTAGE_ACCU));
        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.CURRENT_ACCU));
        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.INNER_TEMP));
        resistorAdapterHandler = new DiagnosticParameterAdapterHandler(context, physicalParameterImpls);
    }

    public DiagnosticParameterAdapter getTimesAdapter(Activity activity){
        timesAdapterHandler.setActiveActivity(activity);
        return timesAdapterHandler.getAdapter();
    }

    public DiagnosticParameterAdapter getErrorSimModeAdapter(Activity activity) {
        errorSimModeAdapterHandler.setActiveActivity(activity);
        return errorSimModeAdapterHandler.getAdapter();
    }

    public DiagnosticParameterAdapter getFlashChecksumAdapter(Activity activity) {
        flashChecksumAdapterHandler.setActiveActivity(activity);
        return flashChecksumAdapterHandler.getAdapter();
    }

    public DiagnosticParameterAdapter getParameterChecksumAdapter(Activity activity) {
        parameterChecksumAdapterHandler.setActiveActivity(activity);
        return parameterChecksumAdapterHandler.getAdapter();
    }

    public DiagnosticParameterAdapter getDeviceInfoAdapter(Activity activity) {
        deviceInfoAdapterHandler.setActiveActivity(activity);
        return deviceInfoAdapterHandler.getAdapter();
    }

    public DiagnosticParameterAdapter getErrorCodeAdapter(Activity activity) {
        errorCodeAdapterHandler.setActiveActivity(activity);
        return errorCodeAdapterHandler.getAdapter();
    }

    public DiagnosticParameterAdapter getDipSwitchAdapter(Activity activity) {
        dipSwitchAdapterHandler.setActiveActivity(activity);
        return dipSwitchAdapterHandler.getAdapter();
    }

    /**
     * Each handler's adapter is compared in a fixed order, and only the first match is detached;
     * an adapter belonging to no handler is ignored.
     */
    public void unsubscribeFromAdapter(DiagnosticParameterAdapter diagnosticParameterAdapter) {
        if (timesAdapterHandler.getAdapter().equals(diagnosticParameterAdapter)) {
            timesAdapterHandler.unsetActivity();
        } else if(resistorAdapterHandler.getAdapter().equals(diagnosticParameterAdapter)) {
            resistorAdapterHandler.unsetActivity();
        } else if(deviceInfoAdapterHandler.getAdapter().equals(diagnosticParameterAdapter)) {
            deviceInfoAdapterHandler.unsetActivity();
        } else if(errorCodeAdapterHandler.getAdapter().equals(diagnosticParameterAdapter)) {
            errorCodeAdapterHandler.unsetActivity();
        } else if(dipSwitchAdapterHandler.getAdapter().equals(diagnosticParameterAdapter)) {
            dipSwitchAdapterHandler.unsetActivity();
        } else if(errorSimModeAdapterHandler.getAdapter().equals(diagnosticParameterAdapter)) {
            errorSimModeAdapterHandler.unsetActivity();
        } else if (flashChecksumAdapterHandler.getAdapter().equals(diagnosticParameterAdapter)) {
            flashChecksumAdapterHandler.unsetActivity();
        } else if (parameterChecksumAdapterHandler.getAdapter().equals(diagnosticParameterAdapter)) {
            parameterChecksumAdapterHandler.unsetActivity();
        }
    }

    private void initTimesAdapter(Context context){
        // These eight values appear in the order added, with the service timer followed by its
        // active flag.
        List<DiagnosticParameterImpl> physicalParameterImpls = new LinkedList<>();
        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.TIMES_SERVICETIMER));
        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.SERVICETIMER_ACTIVE));
        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.TIMES_TOTALRUNTIME));
        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.TIME_LIFTING));
        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.AERATION_PERIOD));
        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.MASTER_SLAVE_COMPOSED_VALUE));
        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.RAIN_SENSOR_CONFIGURATION));
        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.PARAMETER_VERSION_NUMBER));

        timesAdapterHandler = new DiagnosticParameterAdapterHandler(context, physicalParameterImpls);
    }

    /**
     * Three small handlers are built here: one row for restarts, and two "should"/"is" pairs so
     * the expected and actual flash and parameter hashes sit side by side.
     */
    private void initAdvancedModeAdapters(Context context) {
        List<DiagnosticParameterImpl> errorSimParameters = new LinkedList<>();
        errorSimParameters.add(parameterMap.get(DiagnosticValue.NUMBER_OF_RESTARTS));
        errorSimModeAdapterHandler = new DiagnosticParameterAdapterHandler(context, errorSimParameters);

        List<DiagnosticParameterImpl> flashChecksumParameters = new LinkedList<>();
        flashChecksumParameters.add(parameterMap.get(DiagnosticValue.FLASH_HASH_SHOULD));
        flashChecksumParameters.add(parameterMap.get(DiagnosticValue.FLASH_HASH_IS));
        flashChecksumAdapterHandler = new DiagnosticParameterAdapterHandler(context, flashChecksumParameters);

        List<DiagnosticParameterImpl> parameterChecksumParameters = new LinkedList<>();
        parameterChecksumParameters.add(parameterMap.get(DiagnosticValue.PARAMETER_HASH_SHOULD));
        parameterChecksumParameters.add(parameterMap.get(DiagnosticValue.PARAMETER_HASH_IS));
        parameterChecksumAdapterHandler = new DiagnosticParameterAdapterHandler(context, parameterChecksumParameters);
    }

    private void initDeviceInfoAdapter(Context context) {
        List<DiagnosticParameterImpl> physicalParameterImpls = new LinkedList<>();
        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.DEVICE_TYPE));
        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.DEVICE_SERIAL_NUMBER));
        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.DEVICE_VENDOR_ID));
        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.DEVICE_FIRMWARE_VERSION));
        deviceInfoAdapterHandler = new DiagnosticParameterAdapterHandler(context, physicalParameterImpls);
    }

    /**
     * This handler gets a DiagnosticErrorCodeAdapter instead of the default adapter, but still
     * subscribes to the error-code parameter for change notifications.
     */
    private void initErrorCodeAdapter(Context context) {
        List<DiagnosticParameterImpl> physicalParameterImpls = new LinkedList<>();
        DiagnosticParameterImpl parameterImpl = parameterMap.get(DiagnosticValue.ERROR_CODES);
        physicalParameterImpls.add(parameterImpl);
        DiagnosticErrorCodeAdapter diagnosticParameterAdapter = null;
        // The error-code adapter needs the concrete ErrorCodesParameterImpl, which
        // initParameterMap creates for a value whose unit is ERROR_CODES; otherwise the handler
        // receives a null adapter, and its notifyValueChanged skips null adapters.
        if (parameterImpl instanceof ErrorCodesParameterImpl) {
            diagnosticParameterAdapter = new DiagnosticErrorCodeAdapter(context,
                    (ErrorCodesParameterImpl)parameterImpl);
        }
        errorCodeAdapterHandler = new DiagnosticParameterAdapterHandler(physicalParameterImpls, diagnosticParameterAdapter);
    }

    private void initDipSwitchAdapter(Context context) {
        List<DiagnosticParameterImpl> physicalParameterImpls = new LinkedList<>();

        // The description resources are attached before the list is built; the adapter shows an
        // info icon only for parameters that report additional info, and opens that text on click.
        parameterMap.get(DiagnosticValue.DIP1).setAdditionalInfo(R.string.dip1_desc);
        parameterMap.get(DiagnosticValue.DIP2).setAdditionalInfo(R.string.dip2_desc);
        parameterMap.get(DiagnosticValue.DIP3).setAdditionalInfo(R.string.dip3_desc);
        parameterMap.get(DiagnosticValue.DIP4).setAdditionalInfo(R.string.dip4_desc);
        parameterMap.get(DiagnosticValue.DIP5).setAdditionalInfo(R.string.dip5_desc);
        parameterMap.get(DiagnosticValue.DIP6).setAdditionalInfo(R.string.dip6_desc);
        parameterMap.get(DiagnosticValue.DIP7).setAdditionalInfo(R.string.dip7_desc);
        parameterMap.get(DiagnosticValue.DIP8).setAdditionalInfo(R.string.dip8_desc);

        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.DIP1));
        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.DIP2));
        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.DIP3));
        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.DIP4));
        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.DIP5));
        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.DIP6));
        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.DIP7));
        physicalParameterImpls.add(parameterMap.get(DiagnosticValue.DIP8));

        dipSwitchAdapterHandler = new DiagnosticParameterAdapterHandler(context, physicalParameterImpls);
        // This only hides the edit icon: a DIP row can still become clickable if it is editable
        // and an edit listener is registered for its value.
        dipSwitchAdapterHandler.getAdapter().setDisplayEditIcons(false);
    }

    /**
     * Returns the shared instance, so changes made through it notify every handler that lists it.
     */
    public DiagnosticParameterImpl getParameter(DiagnosticValue diagnosticValue) {
        return parameterMap.get(diagnosticValue);
    }

    /**
     * disables a parameter, removing it from all adapters.
     * @param diagnosticValue type to remove from adapters
     */
    public void disableDiagnosticValue(DiagnosticValue diagnosticValue) {
        IDiagnosticParameter parameter = parameterMap.get(diagnosticValue);
        // A null key, or a key missing from the map, skips the flag change but still runs the list
        // removal below.
        if (parameter != null) {
            parameter.setEnabled(false);
        }

        // Removal goes through each adapter's own parameter list, which is the list its rows are
        // drawn from. The parameter remains in parameterMap and keeps its listeners.
        for (DiagnosticParameterAdapterHandler handler: getAllParameterAdapterHandlers()) {
            Iterator<DiagnosticParameterImpl> iterator = handler.getAdapter().getAllParameters().iterator();
            while (iterator.hasNext()) {
                DiagnosticParameterImpl listedParameter = iterator.next();
                // Matching is by DiagnosticValue, so every entry for that value is removed from
                // every list, not just the first one.
                if (listedParameter.getDiagnosticValue().equals(diagnosticValue)) {
                    iterator.remove();
                }
            }
        }
    }

    private List<DiagnosticParameterAdapterHandler> getAllParameterAdapterHandlers() {
        // A new fixed-size list is built on each call; the order has no effect beyond the order in
        // which the lists are scanned.
        return Arrays.asList(resistorAdapterHandler, timesAdapterHandler,
                deviceInfoAdapterHandler, errorCodeAdapterHandler, dipSwitchAdapterHandler,
                errorSimModeAdapterHandler, flashChecksumAdapterHandler, parameterChecksumAdapterHandler);
    }
}
