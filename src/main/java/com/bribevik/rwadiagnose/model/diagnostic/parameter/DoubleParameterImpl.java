package com.bribevik.rwadiagnose.model.diagnostic.parameter;

import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticValue;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Class that represents a physical parameter with a double value
 */
public class DoubleParameterImpl extends DiagnosticParameterImpl<Double>
{
    private static final Double DEFAULT_VALUE       = 0.00;
    /**
     * Each instance has its own formatter because DecimalFormat is not thread-safe. The separator
     * follows the default locale at construction. For example, 2.5 becomes "2.5", or "2,5" under a
     * comma locale.
     */
    private final DecimalFormat formatter           = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.getDefault()));


    /**
     * Creates a Physical Parameter that is interpreted as a double value
     * @param definition The physical definition
     */
    public DoubleParameterImpl(final DiagnosticValue definition)
    {
        super(definition, DEFAULT_VALUE);
    }

    /**
     * Will return a string representation of the physical value in format #.##
     */
    @Override
    public String getValueAsString()
    {
        // At most two decimals, trailing zeros dropped: 3.14159 gives "3.14", 4.0 gives "4".
        return this.formatter.format(this.getValue());
    }


    @Override
    public DiagnosticParameterImpl<Double>copy()
    {
        DoubleParameterImpl cpy = new DoubleParameterImpl(getDiagnosticValue());
        cpy.setValue(this.getValue());
        cpy.setEditable(isEditable());
        return cpy;
    }
}
