/*
 * Common view of a diagnostic parameter for display and editing: text form of the value, editable
 * and enabled flags, and optional extra info.
 */
package com.bribevik.rwadiagnose.model.diagnostic.parameter;

import android.content.Context;

public interface IDiagnosticParameter
{
    String getValueAsString();

    void setEditable(boolean isEditable);

    boolean isEditable();

    boolean isEnabled();

    void setEnabled(boolean isEnabled);

    boolean hasAdditionalInfo();

    void setAdditionalInfo(Integer infoResId);

    String getAdditionalInfo(Context context);
}
