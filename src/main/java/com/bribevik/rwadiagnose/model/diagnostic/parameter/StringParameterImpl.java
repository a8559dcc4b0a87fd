/*
 * Text parameter that starts as an empty string and displays its stored string unchanged; copy
 * carries over the value and editable flag.
 */
package com.bribevik.rwadiagnose.model.diagnostic.parameter;

import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticValue;

public class StringParameterImpl extends DiagnosticParameterImpl<String>
{
    private static final String DEFAULT_VALUE   = "";

    public StringParameterImpl(final DiagnosticValue diagnosticValue)
    {
        super(diagnosticValue, DEFAULT_VALUE);
    }

    @Override
    public String getValueAsString()
    {
        return this.getValue();
    }

    @Override
    public DiagnosticParameterImpl<String> copy()
    {
        // The fresh copy has no listeners yet, so the setValue below notifies nobody.
        StringParameterImpl cpy = new StringParameterImpl(getDiagnosticValue());
        cpy.setValue(this.getValue());
        cpy.setEditable(isEditable());
        return cpy;
    }
}
