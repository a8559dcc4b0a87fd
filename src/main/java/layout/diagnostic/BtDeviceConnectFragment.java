/*
 * Lets the user discover nearby Bluetooth devices, pick one from a list and start a connection
 * whose verification progress is shown in a dialog. onCreateView builds the list, registers the
 * inner broadcast receiver and asks for Bluetooth to be enabled. Discovery then starts directly,
 * from the enable-request result, or from an adapter state change to ON. The receiver fills the
 * shared list adapter with devices whose trimmed name matches a fixed name, deduplicated by
 * hardware address, and switches the search button and progress bar as discovery starts and
 * finishes. The connect button cancels discovery, builds a BtConnectionHandler and opens the
 * verification dialog. When verification reports back, the dialog's neutral button is enabled and,
 * on success, MainActivity receives the handler's model and protocol controller.
 */
package layout.diagnostic;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bribevik.rwadiagnose.MainActivity;
import com.bribevik.rwadiagnose.R;
import com.bribevik.rwadiagnose.io.bluetooth.BtConnectionHandler;
import com.bribevik.rwadiagnose.io.bluetooth.connverification.ConnectionVerificator;
import com.bribevik.rwadiagnose.io.bluetooth.connverification.IConnectionVerifier;

public class BtDeviceConnectFragment extends Fragment implements ConnectionVerificator.IOnVerificationResultListener{

    /**
     * Log tag definition
     */
    private static final String LOGTAG = "BtDeviceConnectFragment";

    /**
     * Single static values
     */
    private static final int REQUEST_ENABLE_BT = 1;

    /**
     * Private members section
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Item last tapped in the list; it stays null until the first tap, and the connect button
     * refuses to act while it is null.
     */
    private BtDevicePojo lastClickedBtDeviceItem = null;
    /**
     * Backs the device ListView and is created in onCreateView, so receiver callbacks and
     * enableBluetooth depend on onCreateView having run first. Entries compare by address, which
     * getPosition uses for deduplication.
     */
    private ArrayAdapter<BtDevicePojo> bluetoothDeviceAdapter = null;
    /**
     * Set by summonConnectionVerificationDialog; while it is null, verification results are
     * ignored.
     */
    private BtConnectionVerificationDialog conVerDlg = null;
    /**
     * Handler of the connection under verification; on success its diagnostic model and protocol
     * controller are passed to MainActivity.
     */
    private BtConnectionHandler btConnectionHandler = null;
    /**
     * Created with the fragment, registered on the activity in onCreateView and unregistered in
     * onDestroy.
     */
    private InternalBroadcastReceiver mReceiver = new InternalBroadcastReceiver();


    /**
     * Inner classes
     */
    public class BtDevicePojo {
        /**
         * Shown when the device reports no name.
         */
        private String name = "???";
        private BluetoothDevice mDevice = null;
        private String address = null;

        /**
         * Takes the address once at construction; equals and hashCode use only the address, so two
         * instances for the same hardware address are equal whatever their names.
         */
        public BtDevicePojo(BluetoothDevice dev) {
            this.mDevice = dev;
            this.address = dev.getAddress();
            if (dev.getName() != null) {
                this.name = dev.getName();
            }
        }

        public BluetoothDevice getDevice() {
            return this.mDevice;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Refreshes the address together with the device, because equality and list lookups depend
         * on the address.
         */
        public void setDevice(BluetoothDevice dev) {
            this.mDevice = dev;
            this.address = dev.getAddress();
        }

        @Override
        public String toString() {
            // ArrayAdapter with simple_list_item_1 shows this text, so each row has the name on
            // the first line and the address on the second.
            return this.name + "\n" + this.address;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BtDevicePojo that = (BtDevicePojo) o;

            // Names are ignored here, so a renamed device still matches its existing list entry.
            return address.equals(that.address);

        }

        @Override
        public int hashCode() {
            return address.hashCode();
        }
    }

    /**
     * Utility methods
     */
    private void summonConnectionVerificationDialog(BtConnectionHandler btHandler, IConnectionVerifier verifier) {
        // The dialog lists the verifier's steps through this adapter.
        BtConnectionVerificationAdapter verificationAdapter = new BtConnectionVerificationAdapter( this.getActivity(), verifier.getVerificationSteps());
        conVerDlg = new BtConnectionVerificationDialog();
        // Handler and dialog are stored before the fragment subscribes as listener, so a result
        // that arrives at once finds both fields set.
        this.btConnectionHandler = btHandler;
        verifier.addListener(this);
        conVerDlg.setAdapter(verificationAdapter);
        // Shown through the activity's platform FragmentManager rather than the support one.
        conVerDlg.show(this.getActivity().getFragmentManager(), "ConnectionVerificationDialog");
    }


    /**
     * Implementation of <code>com.bribevik.rwadiagnose.io.bluetooth.connverification.ConnectionVerificator.IOnVerificationResultListener</code> interface
     */
    @Override
    public void onVerificationCompleted(final boolean success) {
        // The verifier may report from a background thread, so dialog and activity updates are
        // posted to the UI thread. A fragment that was left meanwhile has no activity to post to.
        final Activity activity = this.getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enableDlgCloseAndNotifyMainUi(success);
            }
        });
    }

    /**
     * Runs on the UI thread. The neutral button is enabled on both outcomes so the user can close
     * the dialog. Only a success with a MainActivity host and a stored handler switches the main
     * UI.
     */
    private void enableDlgCloseAndNotifyMainUi(boolean success) {
        if (conVerDlg != null) {
            conVerDlg.setNeutralButtonEnabled(true);
            // if we are successful, notify main ui
            if (success) {
                //notify main ui
                FragmentActivity mainActivity = this.getActivity();
                if (mainActivity instanceof MainActivity && this.btConnectionHandler != null) {
                    // notify main activity to change fragments
                    ((MainActivity) mainActivity).deviceConnectionEstablished(this.btConnectionHandler.getDiagnosticModel(), this.btConnectionHandler.getBtProtocolController());
                    Log.i(LOGTAG, "Activity is of type MainActivity");
                } else {
                    // can not notify main activity because it is not of the expected type or no connection handler exists -> critical error
                    Log.e(LOGTAG, "Critical Error occured, notification of main activity failed due to wrong activity type or invalid main bt connection entry point");
                }
            }
        }
    }

    /**
     * Utility methods for broadcast receivers
     */
    private class InternalBroadcastReceiver extends BroadcastReceiver {
        /**
         * Only devices whose name, after trimming, equals this exact string are listed; the
         * comparison is case-sensitive.
         */
        private final String BT_DEVICE_NAME = "H+H Automation";

        /**
         * A device without a name is rejected; it can still be listed later through a name-changed
         * broadcast, which runs updateItem.
         */
        private boolean isItemValid(BluetoothDevice device) {
            return (device.getName() != null && BT_DEVICE_NAME.equals(device.getName().trim()));
        }

        private void addItem(BluetoothDevice dev) {
            if (isItemValid(dev)) {
                BtDevicePojo pojo = new BtDevicePojo(dev);
                // getPosition uses BtDevicePojo.equals, so it matches by address, and it returns
                // -1 when the device is absent.
                if (bluetoothDeviceAdapter.getPosition(pojo) <= -1) {
                    // device is not already in list
                    bluetoothDeviceAdapter.add(new BtDevicePojo(dev));
                } // else -> do nothing, device already present
            }
        }

        /**
         * Replaces the name and device of the matching entry in place, then notifies the adapter
         * so the row text refreshes. A valid device not yet listed is added instead.
         */
        private void updateItem(BluetoothDevice dev) {
            if (isItemValid(dev)) {
                // determine if item is already in list, if yes update values
                BtDevicePojo pojo = new BtDevicePojo(dev);
                int position = bluetoothDeviceAdapter.getPosition(pojo);
                if (position > -1) {
                    Log.i(LOGTAG, "Device already present at position " + position);
                    bluetoothDeviceAdapter.getItem(position).setName(dev.getName());
                    bluetoothDeviceAdapter.getItem(position).setDevice(dev);
                    bluetoothDeviceAdapter.notifyDataSetChanged();
                } else {
                    // device is not already present in list -> add it
                    this.addItem(dev);
                }

            }
        }


        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is checked in its own if; the action constants are distinct, so at most
            // one branch runs per broadcast.
            String action = intent.getAction();
            Log.i(LOGTAG, "Received Action: " + action);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.i(LOGTAG, "Found Bluetooth device - name: " + device.getName() + " address: " + device.getAddress());
                this.addItem(device);
            }
            if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
                Log.i(LOGTAG, "Received Action: " + action);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                this.updateItem(device);
                Log.i(LOGTAG, "Name Changed Bluetooth device - name: " + device.getName() + " address: " + device.getAddress());
            }

            // A disconnect is only logged.
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                Log.i(LOGTAG, "Received Action: " + action);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.i(LOGTAG, "Disconnected device: " + device.getName() + " - " + device.getAddress());
            }

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                Log.i(LOGTAG, "Received Action: " + action);
                // Missing extras default to 0, which does not match the states compared below, so
                // no discovery is started.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                int prevState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, 0);
                // Discovery starts only on the exact TURNING_ON to ON transition. startBtDiscovery
                // cancels a running discovery first, so starting it both here and from
                // onActivityResult restarts the search rather than stacking two.
                if (prevState == BluetoothAdapter.STATE_TURNING_ON && state == BluetoothAdapter.STATE_ON) {
                    Log.i(LOGTAG, "Starting discovery after bluetooth adapter has been initiallly turned on");
                    startBtDiscovery();
                }
            }

            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                Log.i(LOGTAG, "Received Action " + action + " - set searching mode to true");
                // getView() is null once the view is gone; setDeviceSearchingMode then only logs.
                setDeviceSearchingMode(true, getView());
            }

            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.i(LOGTAG, "Received Action " + action + " - set searching mode to false");
                setDeviceSearchingMode(false, getView());
            }
        }
    }


    /**
     * Fragment specific methods
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(LOGTAG, "Creating View");
        View rootView = inflater.inflate(R.layout.fragment_btdevice_connect, container, false);
        // Must exist before registerBroadcastReceiver and enableBluetooth run below, because both
        // touch it.
        this.bluetoothDeviceAdapter = new ArrayAdapter<BtDevicePojo>(this.getActivity(),
                android.R.layout.simple_list_item_1);
        ListView lv = (ListView) rootView.findViewById(R.id.bluetoothDeviceListView);
        lv.setAdapter(this.bluetoothDeviceAdapter);
        // register broadcast receiver
        registerBroadcastReceiver();
        //register connect button click handler
        final Button button = (Button) rootView.findViewById(R.id.btDeviceConnectButton);
        // make sure button is disabled, only enable if an item is clicked
        button.setEnabled(false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // perform some action
                if (lastClickedBtDeviceItem != null && mBluetoothAdapter.isEnabled()) {
                    Log.i(LOGTAG, "Performing action on item: " + lastClickedBtDeviceItem.toString());
                    // Turn off all discovery to save all resources
                    mBluetoothAdapter.cancelDiscovery();
                    //do connect of bt device
                    BtConnectionHandler btHandler = new BtConnectionHandler(lastClickedBtDeviceItem.getDevice(), mBluetoothAdapter, getContext(), (MainActivity) getActivity());
                    summonConnectionVerificationDialog(btHandler, btHandler.connect( ((MainActivity) getActivity()).getStoreManager(), ((MainActivity) getActivity()).getAppDataSettings()) );
                } else {
                    // Also reached when Bluetooth was switched off after a device was selected,
                    // which is why the not-enabled message is shown.
                    Log.e(LOGTAG, "Received click event for connect button while having no bluetooth connection selected!");
                    Toast errToast = Toast.makeText(getContext(), R.string.bt_device_not_enabled, Toast.LENGTH_LONG);
                    errToast.show();
                }
            }
        });


        //register event handler on list item click - required to enable button on item selected
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap stores the item and enables the connect button.
                if (parent.getAdapter().getItem(position) != null) {
                    Log.i(LOGTAG, "Selected is: " + parent.getAdapter().getItem(position).toString());
                    lastClickedBtDeviceItem = (BtDevicePojo) parent.getAdapter().getItem(position);
                    // enable Button
                    button.setEnabled(true);
                }
            }
        });

        // register search device button click handler
        View searchBtn = rootView.findViewById(R.id.btDeviceSearchBtnLayout);

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(LOGTAG, "Search Bt Devices Button pressed");
                // Nothing happens without an adapter. A disabled adapter goes through the enable
                // request, and discovery then starts from onActivityResult or the state-change
                // broadcast.
                if (mBluetoothAdapter != null) {
                    if (mBluetoothAdapter.isEnabled()) {
                        Log.i(LOGTAG, "Bluetooth not enabled, checking discovery state");
                        if (!mBluetoothAdapter.isDiscovering()) {
                            Log.i(LOGTAG, "Discovery not active - activating discovery");
                            startBtDiscovery();

                        } else {
                            Log.i(LOGTAG, "Discovery already active - nothing to do");
                        }
                    } else {
                        Log.i(LOGTAG, "Bluetooth not enabled, enabling first...");
                        enableBluetooth();
                    }
                }
            }
        });


        // enable bluetooth
        enableBluetooth();
        // check if search is in progress
        if (mBluetoothAdapter != null) {
            // Matches the search button to a discovery that may already be running.
            setDeviceSearchingMode(mBluetoothAdapter.isDiscovering(), rootView);
        }

        return rootView;
    }


    /**
     * Entering search mode empties the list so each discovery starts fresh, disables the search
     * button so discovery cannot be started twice, and shows the progress bar. Leaving search mode
     * enables the button again and hides the bar with GONE, so it takes no space.
     */
    private void setDeviceSearchingMode(boolean searching, View view) {
        Log.i(LOGTAG, "Setting Search Button into active search mode? -> " + searching);
        if (view != null) {
            FrameLayout searchBtn = (FrameLayout) view.findViewById(R.id.btDeviceSearchBtnLayout);
            TextView progressText = (TextView) view.findViewById(R.id.btDeviceListProgressText);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.btDeviceListProgressBar);
            if (searching) {
                Log.i(LOGTAG, "Setting Search Button into active search mode");
                if (bluetoothDeviceAdapter != null) {
                    // clear contents of local storage
                    bluetoothDeviceAdapter.clear();
                }
                searchBtn.setEnabled(false);
                progressText.setText(R.string.bt_device_search_in_progress);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                Log.i(LOGTAG, "Setting Search Button into completed search mode");
                searchBtn.setEnabled(true);
                progressText.setText(R.string.bt_device_search_completed);
                progressBar.setVisibility(View.GONE);
            }
        } else {
            Log.i(LOGTAG, "Could not update search button due to null view");
        }
    }

    /**
     * Enables the bluetooth device if possible
     */
    private void enableBluetooth() {
        // init bt device
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is looked up again on each call; null means the device has no Bluetooth, and
        // the list is not touched.
        if (mBluetoothAdapter == null) {
            //todo: handle error
            Log.e(LOGTAG, "Bluetooth is not supported on this device!");
        } else {
            //clear list
            this.bluetoothDeviceAdapter.clear();
            // When Bluetooth is off, the platform asks the user and the answer arrives in
            // onActivityResult with REQUEST_ENABLE_BT; otherwise discovery starts at once.
            if (!mBluetoothAdapter.isEnabled()) {
                Log.i(LOGTAG, "Bluetooth is not enabled, try to enable...");
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                Log.i(LOGTAG, "Activity for Bluetooth enabling started, waiting for answer...");
            } else {
                //init discovery
                this.startBtDiscovery();
            }
        }
    }

    /**
     * Method to register the broadcast receiver to handle all Bluetooth events
     */
    private void registerBroadcastReceiver() {
        Log.i(LOGTAG, "Register Broadcast Receiver");
        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered on the activity rather than the view, so it stays active until onDestroy
        // unregisters it.
        this.getActivity().registerReceiver(mReceiver, filter);
    }

    /**
     * Invoked as a feedback from invoking startActivityForResult(...)
     * @param requestCode the request code send with {@link #startActivityForResult(android.content.Intent, int)}
     * @param resultCode  the result code returned by the started activity
     * @param data        the intent data received from the other activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // check if the received data is intended for this activity
        Log.i(LOGTAG, "Received ActivityResult, processing...");
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    //user clicked "allow"
                    Log.i(LOGTAG, "Request granted, Bluetooth is turned on.");
                    this.startBtDiscovery();
                }
                // Result codes other than OK and CANCELED are ignored.
                if (resultCode == Activity.RESULT_CANCELED) {
                    //user denied or enabling failed
                    Log.e(LOGTAG, "Request denied by user, or an error was encountered while attempting to enable bluetooth.");
                    Toast errToast = Toast.makeText(getContext(), R.string.bt_device_not_enabled, Toast.LENGTH_LONG);
                    errToast.show();
                }
                break;
            default:
                // do nothing...
        }
    }

    /**
     * Starts the BT device discovery
     */
    private void startBtDiscovery() {
        // Cancel a running discovery before starting a new one
        mBluetoothAdapter.cancelDiscovery();
        // startDiscovery returns false when discovery could not start; the value is only logged,
        // and the UI changes only through the DISCOVERY_STARTED and DISCOVERY_FINISHED broadcasts.
        boolean result = mBluetoothAdapter.startDiscovery();
        Log.i(LOGTAG, "Bluetooth Discovery Start returned: " + result);
    }

    /**
     * Is called when the fragment is destroyed
     */
    @Override
    public void onDestroy() {
        Log.i(LOGTAG, "Destroying fragment");
        // Counterpart to registerReceiver in onCreateView; getActivity() is expected to still
        // return the host here.
        this.getActivity().unregisterReceiver(mReceiver);
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
        this.bluetoothDeviceAdapter.clear();
        super.onDestroy();
    }
}
