package com.bribevik.rwadiagnose.model.diagnostic;

import com.bribevik.rwadiagnose.model.diagnostic.parameter.IDiagnosticParameter;

/**
 * Interface to handle value changes of diagnostic parameter
 */
public interface IPhysicalParameterChangedListener
{
    /**
     * Gets called, if a diagnostic parameter got it's value changed
     * @param parameter the changed parameter
     */
    void notifyValueChanged(IDiagnosticParameter parameter);
}
