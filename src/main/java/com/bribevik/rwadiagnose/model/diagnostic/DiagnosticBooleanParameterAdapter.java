/*
 * Shows only the boolean parameters from a mixed parameter list as rows with a name and a switch,
 * and writes switch changes back into those parameters. The constructor filters the list once,
 * keeping its order, and builds one change listener per resulting position; each listener sets its
 * parameter's value and calls notifyDataSetChanged so the rows are redrawn. Positions in
 * displayedParameters and keys in listenerMap must stay aligned, because getView looks up a
 * listener by position.
 */
package com.bribevik.rwadiagnose.model.diagnostic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.bribevik.rwadiagnose.R;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.BoolParameterImpl;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.DiagnosticParameterImpl;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.IDiagnosticParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiagnosticBooleanParameterAdapter extends BaseAdapter {

	private final static String LOGTAG = "PhyBooleanParamAdapter";
	private final List<BoolParameterImpl> displayedParameters;
	protected final Context context;
	/**
	 * Keys are positions in displayedParameters, starting at 0; the map is built once, so the list
	 * must not change size afterwards.
	 */
	private final Map<Integer, CompoundButton.OnCheckedChangeListener> listenerMap;

	public DiagnosticBooleanParameterAdapter(Context context, List<DiagnosticParameterImpl> physicalParameter) {
		this.displayedParameters = new ArrayList<BoolParameterImpl>();
		for (DiagnosticParameterImpl physParam : physicalParameter) {
			if (physParam instanceof BoolParameterImpl) {
				displayedParameters.add((BoolParameterImpl) physParam);
			}
		}
		int count = 0;
		this.listenerMap = new HashMap<Integer, CompoundButton.OnCheckedChangeListener>();
		// count runs alongside the loop, so the listener for the third boolean parameter is stored
		// under key 2.
		for (final BoolParameterImpl param : displayedParameters) {
			listenerMap.put(count, new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					param.setValue(isChecked);
					notifyDataSetChanged();
				}
			});
			count++;
		}

		this.context = context;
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, ignoring convertView.
		convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapteritem_physicalbooleanparameter, parent, false);
		// The switch gets its state before its listener, so setChecked on the new row does not
		// trigger setValue and another notifyDataSetChanged.
		BoolParameterImpl item = displayedParameters.get(position);
		((TextView) convertView.findViewById(R.id.parameterNameTextView)).setText(getParameterName(item));

		((Switch) convertView.findViewById(R.id.parameterValueSwitch)).setText(getParameterValue(item));
		((Switch) convertView.findViewById(R.id.parameterValueSwitch)).setChecked(item.getValue());
		((Switch) convertView.findViewById(R.id.parameterValueSwitch)).setEnabled(item.isEditable());
		((Switch) convertView.findViewById(R.id.parameterValueSwitch)).setOnCheckedChangeListener(listenerMap.get(position));

		return convertView;
	}

	/**
	 * Falls back to the diagnostic value's toString when no context is available.
	 */
	private String getParameterName(DiagnosticParameterImpl item) {
		String name = item.getDiagnosticValue().toString();
		if (context != null) {
			name = item.getDiagnosticValue().getResourceName(context);
		}
		return name;
	}

	private String getParameterValue(DiagnosticParameterImpl item) {
		return item.getValueAsString();
	}

	private String getParameterUnit(DiagnosticParameterImpl item) {
		return item.getDiagnosticValue().getPhysicalUnit().getDisplayedUnit();
	}

	/**
	 * Returns false for any item that does not implement IDiagnosticParameter.
	 */
	public boolean isItemEditable(int position) {
		final Object currentItem = getItem(position);
		if (currentItem instanceof IDiagnosticParameter) {
			return ((IDiagnosticParameter) currentItem).isEditable();
		}
		return false;
	}

	/**
	 * Returns the internal list itself, not a copy; entries added to it would have no listener in
	 * listenerMap.
	 */
	public List<BoolParameterImpl> getAllParameters() {
		return displayedParameters;
	}

	public String getAdditionalInformation(int index) {
		return "";
	}

	public boolean supportsAdditionalInformation() {
		return true;
	}

	public boolean supportsEditing() {
		return true;
	}

}
