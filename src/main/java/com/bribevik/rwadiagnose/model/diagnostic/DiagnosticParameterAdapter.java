/*
 * The adapter draws one row per parameter in the list it was given, showing the parameter's name,
 * value and unit, and optionally an edit icon and an info icon. A resolver registered per
 * DiagnosticValue can replace the value text. An edit listener registered per value makes an
 * editable row clickable. The list is held by reference and exposed through getAllParameters, so
 * removals made elsewhere change which rows are drawn on the next rebuild.
 */
package com.bribevik.rwadiagnose.model.diagnostic;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribevik.rwadiagnose.R;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.DiagnosticParameterImpl;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.IDiagnosticParameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiagnosticParameterAdapter extends BaseAdapter {

    private final static String LOGTAG = "DiagnosticParameterAdapter";

    protected final Context context;
    private boolean displayEditIcons = true;
    private boolean displayInfoIcons = true;
    /**
     * Defaults to false. It is protected so subclasses can set it directly, and
     * supportsAdditionalInformation() returns it unchanged.
     */
    protected boolean supportsAdditionalInformation = false;

    /**
     * Holds at most one resolver and one edit listener per value; adding again for the same value
     * replaces the earlier one.
     */
    private Map<DiagnosticValue, DiagnosticValueResolver> diagnosticValueResolverMap = new HashMap<>();
    private Map<DiagnosticValue, DiagnosticEditClickListener> diagnosticValueEditClickListener = new HashMap<>();
    /**
     * This is the caller's list, not a copy; row count and content are read from it on every call.
     */
    private final List<DiagnosticParameterImpl> displayedParameters;

    public interface DiagnosticValueResolver{
        String get(IDiagnosticParameter diagnosticParameter);
    }

    public interface DiagnosticEditClickListener{
        void onClick(View view, IDiagnosticParameter diagnosticParameter);
    }

    public DiagnosticParameterAdapter(Context context, List<DiagnosticParameterImpl> displayedParameters) {
        this.displayedParameters = displayedParameters;
        this.context = context;
    }

    public void addDiagnosticValueResolver(DiagnosticValue diagnosticValue, DiagnosticValueResolver diagnosticValueResolver){
        // Null keys or callbacks are dropped silently, so neither map ever holds a null entry.
        if(diagnosticValue == null || diagnosticValueResolver == null) return;
        this.diagnosticValueResolverMap.put(diagnosticValue, diagnosticValueResolver);
    }

    public void addDiagnosticValueEditClickListener(DiagnosticValue diagnosticValue, DiagnosticEditClickListener diagnosticEditClickListener){
        if(diagnosticValue == null || diagnosticEditClickListener == null) return;
        this.diagnosticValueEditClickListener.put(diagnosticValue, diagnosticEditClickListener);
    }

    public boolean supportsEditing() {
        // This is true for the adapter as a whole; whether a single row is editable is decided
        // separately by isItemEditable.
        return true;
    }

    public boolean supportsAdditionalInformation() {
        return this.supportsAdditionalInformation;
    }

    public void setSupportsAdditionalInformation(boolean supportsAdditionalInformation) {
        this.supportsAdditionalInformation = supportsAdditionalInformation;
    }

    public void setDisplayEditIcons(boolean displayEditIcons) {
        this.displayEditIcons = displayEditIcons;
    }

    public void setDisplayInfoIcons(boolean displayInfoIcons) {
        this.displayInfoIcons = displayInfoIcons;
    }

    public boolean isItemEditable(int position){
        // getItem uses List.get, so a position outside the list throws IndexOutOfBoundsException;
        // an item that is not a parameter counts as not editable.
        Object item = getItem(position);

        if (item instanceof IDiagnosticParameter) {
            return  ((IDiagnosticParameter) item).isEditable();
        }
        return false;
    }

    public boolean hasItemAdditionalInfos(int position) {
        Object item = getItem(position);

        if (item instanceof IDiagnosticParameter) {
            return  ((IDiagnosticParameter) item).hasAdditionalInfo();
        }
        return false;
    }

    @Override
    public int getCount() {
        return displayedParameters.size();
    }

    @Override
    public Object getItem(int position) {
        return displayedParameters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int  position, View convertView, ViewGroup parent) {
        // convertView is ignored and a fresh row is inflated on each call. The icons below are
        // only ever switched to visible, which relies on each row being newly created.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapteritem_physicalparameter, parent, false);

        DiagnosticParameterImpl physicalParameterImpl = this.displayedParameters.get(position);
        TextView parameterNameTextView = view.findViewById(R.id.parameterNameTextView);
        String name = getParameterName(physicalParameterImpl);
        parameterNameTextView.setText(name);

        TextView parameterValueTextView = view.findViewById(R.id.parameterValueTextView);
        String value = getParameterValue(physicalParameterImpl);
        parameterValueTextView.setText(value);

        TextView parameterUnitTextView = view.findViewById(R.id.parameterUnitTextView);
        String unit = getParameterUnit(physicalParameterImpl);
        parameterUnitTextView.setText(unit);

        if (displayEditIcons && isItemEditable(position)) {
            View editAllowedIcon = view.findViewById(R.id.parameterEditAllowedIcon);
            editAllowedIcon.setVisibility(View.VISIBLE);
        }

        if (displayInfoIcons && hasItemAdditionalInfos(position)) {
            ImageView additionalInfoIcon = view.findViewById(R.id.parameterAdditionalInfoIcon);
            additionalInfoIcon.setVisibility(View.VISIBLE);
            // The info text is looked up when the row is built, not when the icon is tapped.
            InfoDialog infoDialog = new InfoDialog(getAdditionalInformation(position), context);
            additionalInfoIcon.setOnClickListener(infoDialog);
        }

        // A row is clickable only if its item is editable and an edit listener exists for its
        // DiagnosticValue; displayEditIcons plays no part here.
        if(isItemEditable(position) && this.diagnosticValueEditClickListener.containsKey(this.displayedParameters.get(position).getDiagnosticValue())) {
            Log.d(LOGTAG, "Setting on click listener for parameter value: " + this.displayedParameters.get(position).getDiagnosticValue());

            view.setOnClickListener(clickedView -> {
                Log.d(LOGTAG, "Parameter Edit Value has been clicked!");

                // The listener and the parameter are looked up again by position at click time, so
                // the click uses whatever the list holds at that index at that moment.
                DiagnosticEditClickListener listener = this.diagnosticValueEditClickListener.get(this.displayedParameters.get(position).getDiagnosticValue());

                if(listener != null) {
                    listener.onClick(clickedView, this.displayedParameters.get(position));
                }
            });
        }

        return view;
    }

    private String getParameterName(DiagnosticParameterImpl physicalParameterImpl) {
        // The enum's toString serves as the name when there is no context; with a context, the
        // resource name replaces it.
        String name = physicalParameterImpl.getDiagnosticValue().toString();

        if(context != null) {
            name = physicalParameterImpl.getDiagnosticValue().getResourceName(context);
        }

        return name;
    }

    private String getParameterValue(DiagnosticParameterImpl physicalParameterImpl) {
        // A registered resolver takes precedence over the parameter's own getValueAsString.
        if(this.diagnosticValueResolverMap.containsKey(physicalParameterImpl.getDiagnosticValue())){
            return this.diagnosticValueResolverMap.get(physicalParameterImpl.getDiagnosticValue()).get(physicalParameterImpl);
        }
        return physicalParameterImpl.getValueAsString();
    }

    private String getParameterUnit(DiagnosticParameterImpl physicalParameterImpl) {
        return physicalParameterImpl.getDiagnosticValue().getPhysicalUnit()
                .getDisplayedUnit();
    }

    public List<DiagnosticParameterImpl> getAllParameters() {
        // This is the live list: removing from it, as DiagnosticModel.disableDiagnosticValue does,
        // changes the rows on the next rebuild.
        return this.displayedParameters;
    }

    public String getAdditionalInformation(int position) {
        return this.displayedParameters.get(position).getAdditionalInfo(context);
    }

    /**
     * This click listener shows its text in a non-cancelable alert with a single OK button; it
     * does nothing when the text is null or empty, or the context is null.
     */
    public class InfoDialog implements  View.OnClickListener {

        private final Context context;
        private final String infoText;

        public InfoDialog(String infoText, Context context) {
            this.infoText = infoText;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            String message = this.infoText;

            if (message == null || message.isEmpty() || context == null) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("OK", null);

            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
