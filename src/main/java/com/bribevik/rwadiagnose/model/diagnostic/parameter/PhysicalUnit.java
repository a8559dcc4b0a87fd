/*
 * Units a diagnostic value can be shown in, each holding the symbol to display; text, error codes
 * and booleans carry an empty symbol.
 */
package com.bribevik.rwadiagnose.model.diagnostic.parameter;

public enum PhysicalUnit
{
    TIME_HOURS          ("h"),
    TIME_SECONDS        ("s"),
    TIME_MINUTES        ("min"),

    RESISTANCE_OHM      ("\u2126"),

    VOLTAGE_V           ("V"),
    VOLTAGE_MV          ("mV"),

    CURRENT_A           ("A"),
    CURRENT_MA          ("mA"),

    TEMPERATURE_C       ("\u00b0C"),

    TEXT                (""),
    ERROR_CODES         (""),
    BOOL                ("");

    private final String displayedUnit;

    PhysicalUnit(final String displayedUnit)
    {
        this.displayedUnit = displayedUnit;
    }

    /**
     * Returns the symbol as given in the constant, e.g. "mV" for VOLTAGE_MV.
     */
    public String getDisplayedUnit()
    {
        return this.displayedUnit;
    }
}
