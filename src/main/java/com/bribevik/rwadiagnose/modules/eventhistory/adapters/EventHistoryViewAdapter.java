/*
 * Renders event history records as list rows, one row per event, showing the event's hour value
 * plus one nested parameter-style row per error code. The list starts empty and is filled only
 * when the storage calls onStorageDataChanged, which replaces it with the storage's events in
 * reversed order and redraws. Tapping a row's top area estimates the event's wall-clock time from
 * the model's total runtime parameter and shows it in a toast. Tapping an error code's info icon
 * opens a dialog with that code's description.
 */
package com.bribevik.rwadiagnose.modules.eventhistory.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribevik.rwadiagnose.R;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticErrorCode;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticModel;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticValue;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.DoubleParameterImpl;
import com.bribevik.rwadiagnose.modules.eventhistory.domain.IEventHistoryStorage;
import com.bribevik.rwadiagnose.modules.eventhistory.domain.IHistoryEvent;

import java.text.DateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class EventHistoryViewAdapter extends BaseAdapter implements IEventHistoryStorage.IEventHistoryStorageObserver {
    private final String LOGTAG = EventHistoryViewAdapter.class.getSimpleName();

    /**
     * Milliseconds in one hour, 1000 * 60 * 60 = 3,600,000, computed in int arithmetic and well
     * inside its range.
     */
    private final long HOURS_TO_MILLIS = 1000 * 60 * 60;

    /**
     * Replaced as a whole by onStorageDataChanged, never edited in place; getCount, getItem and
     * getView all read whatever list is current.
     */
    List<IHistoryEvent> eventList;
    private final Activity context;
    private final IEventHistoryStorage eventHistoryStorage;
    private final DiagnosticModel model;

    public EventHistoryViewAdapter(Activity context, IEventHistoryStorage storage, DiagnosticModel model) {
        this.eventList = new LinkedList<>();
        this.model = model;
        this.context = context;
        this.eventHistoryStorage = storage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row already carries its ViewHolder tag, so inflation and the findViewById
        // lookups run only when no view is passed in.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflator = context.getLayoutInflater();
            view = inflator.inflate(R.layout.adapteritem_event_log_view, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.hoursTextView = view.findViewById(R.id.eventlogTextView);
            viewHolder.eventLinerLayout = view.findViewById(R.id.eventlog_card_itemlinearview);
            viewHolder.topRowLayout = view.findViewById(R.id.eventlogItemTopRowLayout);

            view.setTag(viewHolder);
        }

        // Extract the event
        IHistoryEvent currentEvent = eventList.get(position);
        // The tag is always present here, either set just above or on an earlier bind. A recycled
        // row still holds the previous event's nested rows, so its container is cleared next to
        // keep rows from piling up.
        ViewHolder holder = (ViewHolder) view.getTag();

        // Remove all possible old views
        holder.eventLinerLayout.removeAllViews();

        // Set the related Hours
        holder.event = currentEvent;
        holder.hoursTextView.setText(String.valueOf(currentEvent.getHourOfOccurance()));

        // The listener is set again on every bind, so it uses the current row. It parses the
        // displayed hour text back into a number instead of reading the event itself.
        holder.topRowLayout.setOnClickListener(v -> {
            // Show the estimated wall-clock time of the event
            displayExpectedTimeOriginToast(holder.hoursTextView.getText().toString());
        });


        // Extract the related Type(s) and add new Views accordingly
        List<DiagnosticErrorCode> errorCodes = eventList.get(position).getEventType();

        // Each error code gets its own inflated row, so an event with three codes shows three
        // nested rows.
        for (DiagnosticErrorCode currentCode : errorCodes) {
            View nestedView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapteritem_physicalparameter, parent, false);
            // Set additional info icon
            ImageView infoView = nestedView.findViewById(R.id.parameterAdditionalInfoIcon);
            infoView.setVisibility(View.VISIBLE);
            // The description is resolved at bind time. InfoDialog does nothing on tap when it is
            // null or empty.
            infoView.setOnClickListener(new InfoDialog(currentCode.getResourceDescription(context), context));

            // Disable edit icon
            ImageView imageView = nestedView.findViewById(R.id.parameterEditAllowedIcon);
            // The edit icon is hidden; these rows only display codes.
            imageView.setVisibility(View.GONE);

            // Set Text of Error
            TextView nameView = nestedView.findViewById(R.id.parameterNameTextView);

            nameView.setText(currentCode.getResourceName(parent.getContext()));

            // Disable value & unit text views
            nestedView.findViewById(R.id.parameterValueTextView).setVisibility(View.GONE);
            // Value and unit views are hidden so only the code name shows.
            nestedView.findViewById(R.id.parameterUnitTextView).setVisibility(View.GONE);

            // Add view to the outermost containerView
            holder.eventLinerLayout.addView(nestedView);
        }

        return view;
    }

    /**
     * Caches the row's view lookups, with the event last bound to the row.
     */
    static class ViewHolder {
        public TextView hoursTextView;
        public LinearLayout eventLinerLayout;
        public LinearLayout topRowLayout;
        public IHistoryEvent event;
    }

    @Override
    public int getCount() {
        return eventList.size();
    }

    @Override
    public Object getItem(int position) {
        return eventList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public void onStorageDataChanged() {
        // Get data from storage & reverse list
        this.eventList = eventHistoryStorage.getAllEvents();
        // Reverses the returned list object itself for display, not a copy of it.
        Collections.reverse(eventList);

        // Refresh list
        this.notifyDataSetChanged();
    }

    private void displayExpectedTimeOriginToast(String hoursOccurance) {
        try {
            // Text that is not a number goes to the catch below, which only logs it, so no toast
            // appears.
            Double calculatedHoursOfOccurance = Double.valueOf(hoursOccurance);

            if (calculatedHoursOfOccurance != null) {
                // Fetch current Parameter Total runtime
                if (model != null && context != null) {
                    // The total runtime, in hours, is the reference point that the event's hour
                    // value is counted against.
                    DoubleParameterImpl totalRuntimeParameter = (DoubleParameterImpl) model.getParameter(DiagnosticValue.TIMES_TOTALRUNTIME);

                    // Calculate & display the expected hours of occurance
                    double totalRuntimeValue = totalRuntimeParameter.getValue();

                    // Example: total runtime 1250.0 and event hour 1200 give a delta of 50 hours.
                    // The long cast on the next line truncates it, so 50.7 also becomes 50, and 50
                    // * 3,600,000 = 180,000,000 ms.
                    double timeOfOccuranceDeltaAhours = totalRuntimeValue - calculatedHoursOfOccurance;
                    // The hour delta is truncated to whole hours before conversion
                    double timeOfOccuranceDeltaAmillis = (long) timeOfOccuranceDeltaAhours * HOURS_TO_MILLIS;

                    long currentMillisSinceUnixTime = System.currentTimeMillis();

                    // Subtracting the delta from the current epoch time gives the estimated
                    // moment, 50 hours ago in the example. It is formatted with the default
                    // locale's date-time format.
                    long calculatedOccuranceTime = currentMillisSinceUnixTime - (long) timeOfOccuranceDeltaAmillis;

                    // Create info message
                    String calculatedDisplayText = context.getResources().getString(R.string.estimated_time_toast_text) + // Prepend base info text
                            DateFormat.getDateTimeInstance().format(calculatedOccuranceTime); // Add formated date

                    Toast.makeText(context, calculatedDisplayText, Toast.LENGTH_LONG).show();
                }
            }
        } catch(NumberFormatException e) {
            Log.e(LOGTAG, "Parsing of hours occurance text failed with exception", e);
        }
    }

    /**
     * Helper class to display parameter information upon clicking the icon on the related parameter row.
     */
    static class InfoDialog implements View.OnClickListener {
        private final String infoText;
        private final Context context;

        public InfoDialog(String infoText, Context context) {
            this.infoText = infoText;
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            // A tap opens the dialog only when there is non-empty text and a context. Otherwise it
            // does nothing.
            if (infoText != null && !infoText.isEmpty()) {
                if (context != null) {
                    // build alert dialog
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

                    // set message
                    dialogBuilder.setMessage(infoText)
                            .setCancelable(false)
                            .setPositiveButton("OK", null);

                    // Because the dialog is not cancelable, back or outside taps do not close it;
                    // only the OK button does.
                    AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.show();
                }
            }
        }
    }

}
