/*
 * The handler links one adapter to the parameters it shows by registering itself as a change
 * listener on each of them. When any of them changes, it posts notifyDataSetChanged to the UI
 * thread of the attached activity. Changes that arrive while no activity is attached are dropped,
 * not queued, so callers attach an activity before they expect refreshes.
 */
package com.bribevik.rwadiagnose.model.diagnostic;

import android.app.Activity;
import android.content.Context;

import com.bribevik.rwadiagnose.model.diagnostic.parameter.DiagnosticParameterImpl;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.IDiagnosticParameter;

import java.util.List;

public class DiagnosticParameterAdapterHandler implements IPhysicalParameterChangedListener {

    private final DiagnosticParameterAdapter managedAdapter;
    private Activity activeActivity;

    public DiagnosticParameterAdapterHandler(Context ctx,
                                             List<DiagnosticParameterImpl> parameterImpls){
        // The default adapter is built over the same list the handler subscribes to, so the rows
        // drawn and the parameters watched start out identical.
        this(parameterImpls, new DiagnosticParameterAdapter(ctx, parameterImpls));
    }

    public DiagnosticParameterAdapterHandler(List<DiagnosticParameterImpl> parameterImpls,
                                             DiagnosticParameterAdapter adapter){
        managedAdapter = adapter;
        for (DiagnosticParameterImpl parameterImpl : parameterImpls) {
            parameterImpl.addChangeListener(this);
        }
    }

    @Override
    public void notifyValueChanged(IDiagnosticParameter diagnosticParameter) {
        if (managedAdapter != null) {
            // The field is read once into a local, so an unsetActivity call between the null check
            // and the use cannot produce a null dereference.
            Activity activity = this.activeActivity;
            if (activity != null) {
                //Run on UI thread to avoid android exceptions.
                activity.runOnUiThread( () -> managedAdapter.notifyDataSetChanged());
            }
        }
    }

    /**
     * @param activeActivity an activity which is displaying the info referenced to with this adapter.
     */
    public void setActiveActivity(Activity activeActivity) {
        this.activeActivity = activeActivity;
    }

    /**
     * Detaches the active activity, so that value changes no longer refresh the managed adapter.
     */
    public void unsetActivity() {
        this.activeActivity = null;
    }

    public DiagnosticParameterAdapter getAdapter() {
        return managedAdapter;
    }
}
