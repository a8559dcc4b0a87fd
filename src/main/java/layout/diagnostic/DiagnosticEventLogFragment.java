/*
 * Shows the event history list with a caption and pull-to-refresh. onCreateView attaches two
 * observers to the event history storage: a refresh listener bound to the swipe layout and
 * protocol controller, and a list adapter built from the storage and the diagnostic model.
 * onDestroyView detaches both again.
 */
package layout.diagnostic;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevik.rwadiagnose.R;
import com.bribevik.rwadiagnose.io.bluetooth.BtProtocolController;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticModel;
import com.bribevik.rwadiagnose.modules.eventhistory.adapters.EventHistoryViewAdapter;
import com.bribevik.rwadiagnose.modules.eventhistory.adapters.EventLogRefreshListener;
import com.bribevik.rwadiagnose.modules.eventhistory.domain.IEventHistoryStorage;

public class DiagnosticEventLogFragment extends DefaultDiagnosticDataViewFragment {

    private static final String LOG_TAG = "DiagnosticEventLogFrag";

    private BtProtocolController btProtocolController = null;
    private IEventHistoryStorage eventHistoryStorageModel = null;
    private DiagnosticModel diagnosticModel;
    /**
     * The observers this fragment's view added to the storage; removed again with the view.
     */
    private EventLogRefreshListener eventLogRefreshListener = null;
    /**
     * Hides the inherited adapter field, so inside this class adapter means the event history
     * adapter, not the parent's parameter adapter.
     */
    private EventHistoryViewAdapter adapter = null;

    public void setBtProtocolController(BtProtocolController btProtocolController){
        this.btProtocolController = btProtocolController;
    }

    public void setEventHistoryStorageModel(IEventHistoryStorage model){
        this.eventHistoryStorageModel = model;
    }

    public void setDiagnosticModel(DiagnosticModel diagnosticModel) {this.diagnosticModel = diagnosticModel;}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.i(LOG_TAG, "Creating View");
        // Inflated with attachToRoot false because the framework attaches the returned view
        // itself.
        final ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.fragment_diagnosticdata_eventlogview, container, false);

        final TextView titleView = (TextView) parent.findViewById(R.id.diagnosticdata_eventlogview_caption);
        titleView.setText(caption);

        //register swipe layout listener to get new data
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) parent.findViewById(R.id.eventlog_swiperefresh);
        eventLogRefreshListener = new EventLogRefreshListener(swipeRefreshLayout, btProtocolController);
        // The event history storage must be set before the view is created, or this call throws
        // NullPointerException. Every onCreateView adds a new refresh listener and a new adapter
        // as observers, and onDestroyView removes them.
        eventHistoryStorageModel.addObserver(eventLogRefreshListener);


        final ListView listView = (ListView) parent.findViewById(R.id.diagnosticdata_eventlogview_listview);

        adapter = new EventHistoryViewAdapter(getActivity(),eventHistoryStorageModel, diagnosticModel);
        eventHistoryStorageModel.addObserver(adapter);

        listView.setAdapter(adapter);

        // Invokes the observer callback once directly, so the adapter handles the storage's
        // present contents instead of waiting for the next change notification.
        adapter.onStorageDataChanged();

        // Only logs how many events the storage holds; nothing depends on this call.
        Log.i(LOG_TAG,"Event Log Storage Model data: " + eventHistoryStorageModel.getAllEvents().size());
        return parent;
    }

    @Override
    public void onDestroyView() {
        // Detaching pairs with the two addObserver calls; without it the storage keeps notifying a
        // listener and an adapter tied to a destroyed view, and each recreation adds more.
        eventHistoryStorageModel.removeObserver(eventLogRefreshListener);
        eventHistoryStorageModel.removeObserver(adapter);
        super.onDestroyView();
    }
}
