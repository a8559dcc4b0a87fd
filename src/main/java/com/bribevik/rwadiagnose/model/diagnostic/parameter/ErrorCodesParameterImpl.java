/*
 * Tracks the error codes currently reported, starting from a list that holds only NO_ERROR. Each
 * instance owns its own LinkedList. setValue reconciles that same list in place instead of
 * replacing it and then notifies listeners, so references to the list stay current.
 */
package com.bribevik.rwadiagnose.model.diagnostic.parameter;

import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticErrorCode;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticValue;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ErrorCodesParameterImpl extends DiagnosticParameterImpl<List<DiagnosticErrorCode>>
{
    /**
     * Template only: built once by getDefault and copied by each constructor, so no instance
     * mutates it.
     */
    private static final List<DiagnosticErrorCode> DEFAULT_VALUE = getDefault();

    public ErrorCodesParameterImpl()
    {
        // each instance gets its own list, since the list is modified in place
        super(DiagnosticValue.ERROR_CODES, new LinkedList<DiagnosticErrorCode>(DEFAULT_VALUE));
    }

    public boolean isErrorPresent(DiagnosticErrorCode status)
    {
        return getValue().contains(status);
    }

    @Override
    public void setValue(List<DiagnosticErrorCode> newValue)
    {
        updateErrorList(newValue);

        notifyValueChanged();
    }

    @Override
    public DiagnosticParameterImpl<List<DiagnosticErrorCode>> copy()
    {
        // The copy starts from its own default list and setValue reconciles it to match, so
        // original and copy never share a list.
        ErrorCodesParameterImpl cpy = new ErrorCodesParameterImpl();
        cpy.setEditable(isEditable());
        cpy.setValue(getValue());
        return cpy;
    }

    private void updateErrorList(List<DiagnosticErrorCode> newList)
    {
        //remove elements that exist in old list but not in new list
        Iterator<DiagnosticErrorCode> oldListIT = getValue().iterator();

        // Example: current [A, B] and new [B, C] become [B, C]; kept entries stay where they were,
        // and new ones are appended in newList order.
        while(oldListIT.hasNext())
        {
            DiagnosticErrorCode oldEntry = oldListIT.next();
            if (newList.contains(oldEntry) == false)
            {
                oldListIT.remove();
            }
        }

        //Add not existing entries from new list to old list
        Iterator<DiagnosticErrorCode> newListIT = newList.iterator();
        // Additions are collected first because newList may be the current list itself, and adding
        // to a LinkedList while iterating it throws ConcurrentModificationException.
        List<DiagnosticErrorCode> toBeAdded = new LinkedList<DiagnosticErrorCode>();

        while(newListIT.hasNext())
        {
            DiagnosticErrorCode newEntry = newListIT.next();
            if (getValue().contains(newEntry) == false)
            {
                toBeAdded.add(newEntry);
            }
        }

        getValue().addAll(toBeAdded);
    }

    private static List<DiagnosticErrorCode> getDefault()
    {
        List<DiagnosticErrorCode> tmp = new LinkedList<DiagnosticErrorCode>();
        tmp.add(DiagnosticErrorCode.NO_ERROR);
        return tmp;
    }

    @Override
    public String getValueAsString()
    {
        return "";
    }
}
