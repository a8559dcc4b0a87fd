package com.bribevik.rwadiagnose.model.diagnostic.parameter;

import android.content.Context;

import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticValue;
import com.bribevik.rwadiagnose.model.diagnostic.IPhysicalParameterChangedListener;

import java.util.LinkedList;

/**
 * Base for typed parameters: holds the value, edit and enable flags, an optional info resource and
 * the change listeners.
 */
public abstract class DiagnosticParameterImpl<T> implements IDiagnosticParameter
{
    private LinkedList<IPhysicalParameterChangedListener> changeListenerList = new LinkedList<IPhysicalParameterChangedListener>();
    private final DiagnosticValue diagnosticValue;
    private T value;
    /**
     * New parameters start read-only and enabled, with no additional info.
     */
    private boolean isEditable = false;
    private Integer additionalInfoResId = null;
    private boolean enabled = true;

    public DiagnosticParameterImpl(final DiagnosticValue diagnosticValue, final T defaultValue)
    {
        super();
        this.diagnosticValue = diagnosticValue;
        this.value = defaultValue;
    }

    public void addChangeListener(IPhysicalParameterChangedListener listenerToAdd)
    {
        // Null listeners are ignored, and a listener already registered is not added a second
        // time.
        if (listenerToAdd != null)
        {
            if (changeListenerList.contains(listenerToAdd) == false)
            {
                changeListenerList.add(listenerToAdd);
            }
        }
    }

    public void removeChangeListener(IPhysicalParameterChangedListener listenerToRemove)
    {
        changeListenerList.remove(listenerToRemove);
    }

    /**
     * Will return the physical meaning of this parameter
     * For example: Battery voltage, brightness
     *
     * @return The physical definition
     */
    public DiagnosticValue getDiagnosticValue()
    {
        return this.diagnosticValue;
    }

    /**
     * Sets the value of the parameter and notifies listeners
     * Needs to be overwritten and called, if special operations have to be executed when a new value is set
     *
     * @param newValue The new value for the parameter
     */
    public void setValue(T newValue)
    {
        this.value = newValue;
        notifyValueChanged();
    }

    /**
     * When true then the value of this parameter can be edited by the user
     *
     * @param isEditable True when the value can be edited, otherwise false
     */
    public void setEditable(boolean isEditable)
    {
        this.isEditable = isEditable;
    }

    /**
     * When false then the value of this parameter can not be edited by the user
     * When a parameter is editable, this value should be sent to the device when edited
     */
    public boolean isEditable()
    {
        return this.isEditable;
    }

    /**
     * When a parameter is editable, this value should be sent to the device when edited
     */
    public T getValue()
    {
        return this.value;
    }

    /**
     * When the value of this parameter changes call all listeners of this class and notify them
     */
    protected void notifyValueChanged()
    {
        // Listeners are called in the order they were added, on the thread that set the value.
        changeListenerList.stream().forEach(c -> c.notifyValueChanged(this));
    }

    @Override
    public boolean isEnabled()
    {
        return this.enabled;
    }

    @Override
    public void setEnabled(boolean isEnabled)
    {
        this.enabled = isEnabled;
    }

    @Override
    public boolean hasAdditionalInfo()
    {
        boolean hasInfo;
        // Only the presence of a resource id is checked; whether it resolves is not.
        if (this.additionalInfoResId != null)
        {
            hasInfo = true;
        }
        else
        {
            hasInfo = false;
        }

        return hasInfo;
    }

    @Override
    public void setAdditionalInfo(Integer additionalInfoResId)
    {
        this.additionalInfoResId = additionalInfoResId;
    }

    @Override
    public String getAdditionalInfo(Context context)
    {
        // Returns an empty string when no info resource was set.
        String additionalInfo = "";

        if (this.additionalInfoResId != null)
        {
            additionalInfo = context.getString(this.additionalInfoResId);
        }

        return additionalInfo;
    }

    /**
     * Will copy this object
     *
     * @return A copy of this object
     */
    public abstract DiagnosticParameterImpl<T> copy();
}
