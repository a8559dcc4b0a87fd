/*
 * Lists the error codes held in one error codes parameter, one row per code, instead of showing
 * the parameter itself. The parameter is handed to the base adapter as a single-item list, but
 * count, items and rows here all read its current value list on each call, so changes to that list
 * appear on the next redraw. Each row shows the code's name and an info icon, and
 * getAdditionalInformation supplies the code's description.
 */
package com.bribevik.rwadiagnose.model.diagnostic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribevik.rwadiagnose.R;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.DiagnosticParameterImpl;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.ErrorCodesParameterImpl;

import java.util.Arrays;

public class DiagnosticErrorCodeAdapter extends DiagnosticParameterAdapter {

	private final static String LOGTAG = "ErrorCodeAdapter";

	ErrorCodesParameterImpl errorCodeParameter;

	public DiagnosticErrorCodeAdapter(Context context, ErrorCodesParameterImpl errorCodeParameter) {
		super(context, Arrays.asList((DiagnosticParameterImpl) errorCodeParameter));
		this.errorCodeParameter = errorCodeParameter;
	}

	@Override
	public int getCount() {
		return errorCodeParameter.getValue().size();
	}

	@Override
	public Object getItem(int position) {
		return errorCodeParameter.getValue().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapteritem_physicalparameter, parent, false);
		}
		// Visibility is set on every call, not only after inflation, so a recycled row always
		// shows just the name and the info icon.
		DiagnosticErrorCode item = errorCodeParameter.getValue().get(position);
		((TextView) convertView.findViewById(R.id.parameterNameTextView)).setText(getParameterName(item));
		(convertView.findViewById(R.id.parameterValueTextView)).setVisibility(View.GONE);
		(convertView.findViewById(R.id.parameterUnitTextView)).setVisibility(View.GONE);
		(convertView.findViewById(R.id.parameterAdditionalInfoIcon)).setVisibility(View.VISIBLE);

		return convertView;
	}

	/**
	 * Uses the enum constant's name when no context is set.
	 */
	private String getParameterName(DiagnosticErrorCode item) {
		String name = item.toString();
		if (context != null) {
			name = item.getResourceName(context);
		}
		return name;
	}

	@Override
	public String getAdditionalInformation(int index) {
		DiagnosticErrorCode item = errorCodeParameter.getValue().get(index);
		if (item != null) {
			return item.getResourceDescription(context);
		} else {
			return "";
		}
	}

	@Override
	public boolean supportsAdditionalInformation() {
		return true;
	}

}
