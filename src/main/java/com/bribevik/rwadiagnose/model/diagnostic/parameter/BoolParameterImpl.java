/*
 * Boolean diagnostic parameter that starts as false and shows its value as localized text from the
 * app's string resources when a Context was supplied.
 */
package com.bribevik.rwadiagnose.model.diagnostic.parameter;

import android.content.Context;

import com.bribevik.rwadiagnose.R;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticValue;

public class BoolParameterImpl extends DiagnosticParameterImpl<Boolean>
{
    private static final boolean DEFAULT_VALUE = Boolean.FALSE;
    private Context context;

    public BoolParameterImpl(final DiagnosticValue definition, final Context context)
    {
        super(definition, DEFAULT_VALUE);
        this.context = context;
    }

    @Override
    public String getValueAsString()
    {
        String value = String.valueOf(getValue());
        // Without a Context the text falls back to String.valueOf, so a true value shows as
        // "true".
        if (context != null)
        {
            int id;

            if (true == getValue())
            {
                id = R.string.diagnostic_bool_true;
            }
            else
            {
                id = R.string.diagnostic_bool_false;
            }

            value = this.context.getResources().getString(id);
        }

        return value;
    }

    @Override
    public DiagnosticParameterImpl<Boolean> copy()
    {
        // The copy shares this instance's Context and diagnostic value; the setValue below
        // notifies only the copy's own listeners, and it has none yet.
        BoolParameterImpl cpy = new BoolParameterImpl(getDiagnosticValue(), this.context);
        cpy.setValue(this.getValue());
        cpy.setEditable(isEditable());
        return cpy;
    }
}
