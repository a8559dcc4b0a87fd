/*
 * Shows or hides the main activity's master/slave overlay from a diagnostic parameter's text.
 * preConnectInit stores the activity, postConnectInit subscribes to the parameter if the model has
 * it, each value change then sets the overlay, and shutdown unsubscribes and hides it.
 */
package com.bribevik.rwadiagnose.modules.masterslave;

import android.view.View;

import com.bribevik.rwadiagnose.MainActivity;
import com.bribevik.rwadiagnose.io.bluetooth.BtProtocolController;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticModel;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticValue;
import com.bribevik.rwadiagnose.model.diagnostic.IPhysicalParameterChangedListener;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.DiagnosticParameterImpl;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.IDiagnosticParameter;
import com.bribevik.rwadiagnose.modules.BaseModule;

public class MasterSlaveModule extends BaseModule implements IMasterSlaveModule, IPhysicalParameterChangedListener {

    /**
     * Compared with the lowercased value, so the match ignores case.
     */
    private final String SLAVE_TEXT_IDENTIFIER = "slave".toLowerCase();

    MainActivity activity;

    DiagnosticParameterImpl masterSlaveParameter;

    @Override
    public void shutdown() {
        if (this.masterSlaveParameter != null) {
            this.masterSlaveParameter.removeChangeListener(this);
        }
        this.setOverlayVisible(false);
    }

    @Override
    public void preConnectInit(MainActivity caller) {
        this.activity = caller;
    }

    @Override
    public void postConnectInit(BtProtocolController controller, DiagnosticModel dataModel) {
        this.masterSlaveParameter = dataModel.getParameter(DiagnosticValue.MASTER_SLAVE_COMPOSED_VALUE);
        if (this.masterSlaveParameter != null) {
            this.masterSlaveParameter.addChangeListener(this);
        }
    }

    @Override
    public void notifyValueChanged(IDiagnosticParameter emitter) {
        String value = emitter.getValueAsString();
        // Example: "Slave" contains "slave" and shows the overlay, while "Master" or a null value
        // hides it.
        if ((value != null) && value.toLowerCase().contains(SLAVE_TEXT_IDENTIFIER)) {
            this.setOverlayVisible(true);
        } else {
            this.setOverlayVisible(false);
        }
    }

    private void setOverlayVisible(boolean visible) {
        // Has no effect before preConnectInit or when the activity has no overlay; the change is
        // posted through runOnUiThread so the view is touched on the UI thread whatever thread
        // calls.
        if ((activity != null) && activity.getOverlayMasterSlave() != null) {
            View overlay = activity.getOverlayMasterSlave();
            activity.runOnUiThread(() -> overlay.setVisibility(visible ? View.VISIBLE : View.GONE));
        }
    }
}
