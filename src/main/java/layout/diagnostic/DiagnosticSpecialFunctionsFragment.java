/*
 * Shows special-function parameters from the inherited adapter in a list under a caption. When the
 * adapter supports additional information, tapping a row shows that text in a dialog. When it
 * supports editing and at least one item is editable, the edit button opens
 * SpecialFunctionsEditDialog over per-item copies. On OK, the dialog's states are sent to the
 * device through the protocol controller. Otherwise the edit button is hidden.
 */
package layout.diagnostic;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevik.rwadiagnose.R;
import com.bribevik.rwadiagnose.io.bluetooth.BtProtocolController;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticBooleanParameterAdapter;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.BoolParameterImpl;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.DiagnosticParameterImpl;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.IDiagnosticParameter;

import java.util.ArrayList;
import java.util.List;

public class DiagnosticSpecialFunctionsFragment extends DefaultDiagnosticDataViewFragment{

    private BtProtocolController btProtocolController = null;

    public void setBtProtocolController(BtProtocolController btProtocolController){

        this.btProtocolController = btProtocolController;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout resource that'll be returned
        final ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.fragment_diagnosticdata_specialfunctionsview, container, false);

        final TextView titleView = (TextView) parent.findViewById(R.id.diagnosticdata_specialfunctionsview_caption);
        titleView.setText(caption);

        // With no adapter set, nothing is bound, no listeners are added and the edit button is
        // left as inflated.
        if(adapter != null) {
            final ListView listView = (ListView) parent.findViewById(R.id.diagnosticdata_specialfunctionsview_listview);

            listView.setAdapter(adapter);

            //do a get of the additional info, when supported
            if (adapter.supportsAdditionalInformation()) {
                listView.setOnItemClickListener((adapterView, view, position, id) -> {

                    // position is the tapped row and indexes the same adapter the list displays.
                    String info = adapter.getAdditionalInformation(position);

                    //pipe to dialog...
                    final AlertDialog.Builder alertdialog = new AlertDialog.Builder(getActivity());
                    alertdialog.setMessage(info)
                            .setCancelable(false)
                            .setPositiveButton("OK", null);
                    final AlertDialog dialog = alertdialog.create();

                    dialog.show();

                });
            }

            // Both checks must pass: the adapter must allow editing, and
            // areSpecialFunctionsEditable must find at least one editable item.
            if (adapter.supportsEditing() && areSpecialFunctionsEditable()) {

                final Button editButton = (Button) parent.findViewById(R.id.diagnosticdata_specialfunctionsview_edit_button);

                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a controller the click does nothing, since edited states could
                        // not be sent.
                        if (btProtocolController != null) {

                            //craft an adapter for the dialog...
                            final DiagnosticBooleanParameterAdapter parameterAdapter = getEditAdapter();

                            final SpecialFunctionsEditDialog dialog = new SpecialFunctionsEditDialog();

                            dialog.setAdapter(parameterAdapter);

                            dialog.setListener(new SpecialFunctionsEditDialog.DialogCloseListener() {
                                @Override
                                public void onDialogOkClose(List<BoolParameterImpl> currentStates) {
                                    // A null or empty result, or a controller that has since been
                                    // cleared, sends nothing.
                                    if (currentStates != null && !currentStates.isEmpty() && btProtocolController != null) {
                                        btProtocolController.setSpecialFunction(currentStates);
                                    }
                                }
                            });

                            dialog.show(getFragmentManager(), "SpecialFunctionsEditDialog");

                        }
                    }
                });

            } else {

                //hide edit button
                final Button editButton = (Button) parent.findViewById(R.id.diagnosticdata_specialfunctionsview_edit_button);

                editButton.setVisibility(View.GONE);

            }
        }

        return parent;
    }

    /**
     * Looks for an editable special function to see if the edit button should be displayed.
     */
    private boolean areSpecialFunctionsEditable(){

        // Stays false for an empty adapter; items that are not IDiagnosticParameter are skipped
        // rather than counted.
        boolean result = false;
        for(int index = 0; index < adapter.getCount(); index++){

            final Object item = adapter.getItem(index);

            if(item instanceof IDiagnosticParameter){
                final IDiagnosticParameter param = (IDiagnosticParameter)item;

                if(param.isEditable()){

                    result = true;
                    break;
                }

            }
        }

        return result;
    }

    private DiagnosticBooleanParameterAdapter getEditAdapter(){

        // Only DiagnosticParameterImpl items are taken, each through copy(), in adapter order;
        // other items never reach the dialog.
        final List<DiagnosticParameterImpl> params = new ArrayList<>();

        for(int index = 0; index < adapter.getCount(); index++){

            final Object data = adapter.getItem(index);

            if(data instanceof DiagnosticParameterImpl) {
                final DiagnosticParameterImpl diagParam = (DiagnosticParameterImpl)data;

                params.add(diagParam.copy());
            }
        }

        // The dialog works with this new boolean adapter built from the copies, not with the
        // adapter the list shows.
        return new DiagnosticBooleanParameterAdapter(getContext(), params);
    }
}
