/*
 * Shows device information and makes the vendor id row readable and editable. onCreateView
 * registers two hooks on the inherited adapter: a resolver that turns the raw vendor id into a
 * vendor name, and an edit listener that opens a single-choice dialog. The dialog lists vendors
 * that have a resolved name and are not expired, preselects the current vendor and tracks the pick
 * in dialogSelection. On OK, a changed id is sent to the device through the protocol controller.
 * Without a vendor store manager, the raw id is shown and no dialog opens.
 */
package layout.diagnostic;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribevik.rwadiagnose.R;
import com.bribevik.rwadiagnose.activations.IVendorStore;
import com.bribevik.rwadiagnose.activations.IVendorStoreManager;
import com.bribevik.rwadiagnose.io.bluetooth.BtProtocolController;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticValue;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.IDiagnosticParameter;
import com.bribevik.rwadiagnose.providers.IAppDataSettings;
import com.bribevik.rwadiagnose.providers.time.Timestamp;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class DiagnosticDeviceInfoFragment extends DefaultDiagnosticDataViewFragment {

    private static final String LOG_TAG = "DiagnosticDeviceInfoFragment";

    private BtProtocolController btProtocolController = null;
    private IVendorStoreManager vendorStoreManager = null;
    private IAppDataSettings appDataSettings;
    /**
     * Index of the chosen row. It is set by the preselection and by each click, read by the OK
     * handler, and reset to 0 after every completion.
     */
    private int dialogSelection = 0; //for the alert dialogs

    public DiagnosticDeviceInfoFragment(){

    }

    public void setBtProtocolController(BtProtocolController btProtocolController){this.btProtocolController = btProtocolController;}

    public void setVendorStoreManager(IVendorStoreManager vendorStoreManager){this.vendorStoreManager = vendorStoreManager;}

    public void setAppDataSettings(IAppDataSettings appDataSettings) {this.appDataSettings = appDataSettings;}

    /**
     * Holds what the vendor dialog needs: (name, vendor id) pairs in display order, the row to
     * preselect, and the vendor id the device reports now.
     */
    private class DialogDataFetchResult {

        private List<Pair<String, Integer>> itemList;
        public int defaultItemPosition;
        public int currentVendorId;

        void setOptionsList(List<Pair<String, Integer>> itemList){this.itemList = itemList;}

        //used for alert dialog, return only the visible names...
        String[] getOptionsArray(){return itemList.stream().map(pair -> pair.first).toArray(String[]::new);}

        List<Pair<String, Integer>> getItemList(){return this.itemList;}

        /**
         * Rejects a missing or empty list and a preselection past the end. With two entries,
         * positions 0 and 1 pass and 2 fails. The position is never negative because it comes from
         * orElse(0).
         */
        boolean isValid(){ return itemList != null && itemList.size() > 0 && defaultItemPosition <= itemList.size() - 1;}

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //add resolver and edit dialog for vendor ids
        if(adapter != null) {


            Log.d(LOG_TAG, "Registering diagnostic parameter value resolvers...");
            adapter.addDiagnosticValueResolver(DiagnosticValue.DEVICE_VENDOR_ID, (IDiagnosticParameter parameter) ->
                    resolveVendorName(parameter.getValueAsString()));


            Log.d(LOG_TAG, "Registering edit click listeners...");
            adapter.addDiagnosticValueEditClickListener(DiagnosticValue.DEVICE_VENDOR_ID, (view, parameter) -> createVendorEditDialog(parameter));


        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    private void createVendorEditDialog(IDiagnosticParameter param) {

        // The parameter's value must parse as an integer, or Integer.valueOf throws
        // NumberFormatException before any dialog is built.
        final DialogDataFetchResult dialogData = getVendorOptionsDialogData(Integer.valueOf(param.getValueAsString()));

        // With no vendor store manager or no eligible vendor, the data is invalid and only a
        // warning is logged.
        if(dialogData.isValid()){

            AlertDialog.Builder dbuilder = new AlertDialog.Builder(getActivity());
            dbuilder.setTitle(R.string.set_vendor_id_dialog_title);

            //start with the preselected item so that confirming without a change keeps the current vendor
            setDialogSelection(dialogData.defaultItemPosition);

            dbuilder
                    .setSingleChoiceItems(dialogData.getOptionsArray(), dialogData.defaultItemPosition, ((dialog, which) -> {
                        Log.d(LOG_TAG, "Vendor Select Dialog, selection changed to: " + which);
                        setDialogSelection(which);
                    }));


            dbuilder.setPositiveButton(R.string.dialog_button_ok, (dialog, which) -> handleDialogCompletion(true, dialogData));


            dbuilder.setNegativeButton(R.string.dialog_button_cancel, (dialog, which) -> {
                //back out
                handleDialogCompletion(false, null);
            });


            dbuilder.create().show();


        }else{

            Log.w(LOG_TAG,"Could not create vendor set dialog as input data are invalid");

        }

    }

    private void setDialogSelection(final int index){
        dialogSelection = index;
    }

    private void handleDialogCompletion(final boolean positive, final DialogDataFetchResult dialogData){

        if(positive && dialogData != null) {

            Log.d(LOG_TAG,"Vendor Select Dialog completed positive with selection: " + dialogSelection);

            // Compares vendor ids, not positions. With items [(A,3),(B,7)], current id 7 and
            // selection 0, 7 != 3, so 3 is sent; confirming row 1 sends nothing.
            if(dialogData.currentVendorId != dialogData.getItemList().get(dialogSelection).second){

                Log.d(LOG_TAG,"Vendor Selection Changed!" + dialogSelection);

                //send set vendor id to device
                btProtocolController.setVendorId(dialogData.getItemList().get(dialogSelection).second);
            }

        }

        // Reset after both OK and cancel, so no stale index carries into the next dialog.
        dialogSelection = 0;

    }

    private DialogDataFetchResult getVendorOptionsDialogData(final int currentVendorId){

        Log.d(LOG_TAG,"Creating vendors dialog data with current vendor id: " + currentVendorId);

        final DialogDataFetchResult returnData = new DialogDataFetchResult();

        if(vendorStoreManager != null) {

            returnData.currentVendorId = currentVendorId;

            final List<? extends IVendorStore> availableVendors = vendorStoreManager.getAllVendors().stream().collect(Collectors.toList());

            // Keeps vendors whose reference resolves to a name and that are not expired at
            // getCurrentDate(), and maps each to (resolved name, vendor id).
            returnData.setOptionsList(availableVendors.stream().filter(vendor -> vendorStoreManager.getResolvedName(vendor.getVendorReference()).isPresent()).filter(vendor -> !vendor.isExpired(getCurrentDate())).map(vendor ->
                    new Pair<String, Integer>(vendorStoreManager.getResolvedName(vendor.getVendorReference()).get(), vendor.getVendorId())

            ).collect(Collectors.toList()));


            // Picks the first row whose id equals the current one, else 0. For ids [3,7,9] and
            // current 9 this yields 2; for current 5 it yields 0, so the first vendor is
            // preselected.
            returnData.defaultItemPosition = IntStream.range(0, returnData.getOptionsArray().length).filter(i-> returnData.getItemList().get(i).second == currentVendorId).findFirst().orElse(0);
        }

        return returnData;
    }


    /**
     * Expiry checks use the settings' date when settings are set, otherwise a Date built from
     * Timestamp.now().getRealTime().
     */
    private Date getCurrentDate(){
        if(appDataSettings != null){
            return appDataSettings.getCurrentDate();
        }else{
            return new Date(Timestamp.now().getRealTime());
        }
    }

    private String resolveVendorName(final String valueAsString){

        // A non-numeric value throws NumberFormatException here.
        final int vendorId = Integer.valueOf(valueAsString);
        final String defaultName = String.valueOf(valueAsString);

        // Without a manager, or when no name resolves, the raw string is returned unchanged.
        return vendorStoreManager != null ?
                vendorStoreManager.getResolvedName(vendorStoreManager.isVendorAvailable(vendorId)).orElse(valueAsString)
                :
                defaultName;
    }

}
