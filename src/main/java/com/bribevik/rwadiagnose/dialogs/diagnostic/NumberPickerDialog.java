/*
 * Lets the user pick a whole number within a range in a dialog whose message names the unit, such
 * as seconds, minutes or participants. newInstance sets range, start value and unit on the fields;
 * onSaveInstanceState stores them, onCreate restores them after a rebuild, and onCreateDialog
 * copies them into the picker. On OK the listener gets the picked value and whether it differs
 * from the start value; cancel reports nothing.
 */
package com.bribevik.rwadiagnose.dialogs.diagnostic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.NumberPicker;

import com.bribevik.rwadiagnose.R;

public class NumberPickerDialog extends DialogFragment {
	
	/**
	 * Each constant carries the string shown as the dialog message; its ordinal is what the saved
	 * state stores, so reordering the constants changes which mode a restored dialog takes.
	 */
	public enum UnitMode {
		SECONDS(R.string.pick_time_duration_seconds), MINUTES(R.string.pick_time_duration_minutes),
		NUMBER(R.string.pick_number_of_participants);
		
		private int stringLabelId;
		
		public int getStringLabelId() {
			return stringLabelId;
		}
		
		private UnitMode(int stringLabelId) {
			this.stringLabelId = stringLabelId;
		}
	}
	
	public interface OnCompleteListener {
		public void dialogCompleted(boolean valueChanged, int pickedValue);
	}
	
	private NumberPicker numberPicker;
	private OnCompleteListener completeListener;
	
	/**
	 * Key of minValue, maxValue, initialValue and the unit mode's ordinal in the saved state.
	 */
	private static final String STATE_VALUES = "numberPickerValues";

	private UnitMode unitMode;
	private int initialValue;
	private int minValue;
	private int maxValue;
	
	/**
	 * These values are copied into the picker in onCreateDialog, so they must be set before the
	 * dialog is created. They are kept in the saved state for a dialog that is rebuilt.
	 */
	public static NumberPickerDialog newInstance(UnitMode unitMode, int minValue, int maxValue,
            int initialValue) {
		NumberPickerDialog dialog = new NumberPickerDialog();
		
		dialog.setUnitMode(unitMode);
		dialog.setMinValue(minValue);
		dialog.setMaxValue(maxValue);
		dialog.setInitialValue(initialValue);
		
		return dialog;
	}
	
	/**
	 * Default unit used when neither newInstance nor a saved state supplies a mode.
	 */
	public NumberPickerDialog() {
		unitMode = UnitMode.SECONDS;
	}
	
	private void setUnitMode(UnitMode unitMode) {
		this.unitMode = unitMode;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public void setInitialValue(int initialValue) {
		this.initialValue = initialValue;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog rebuilt through the empty constructor takes its values back from the saved state.
		int[] values = savedInstanceState != null ? savedInstanceState.getIntArray(STATE_VALUES) : null;
		if (values != null) {
			setMinValue(values[0]);
			setMaxValue(values[1]);
			setInitialValue(values[2]);
			// Indexes must match the order written in onSaveInstanceState: min, max, initial,
			// ordinal. Example: a MINUTES dialog from 0 to 59 starting at 5 saves {0, 59, 5, 1}.
			setUnitMode(UnitMode.values()[values[3]]);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The listener is not saved, so a rebuilt dialog calls nothing on OK until
		// setOnCompleteListener is used again.
		outState.putIntArray(STATE_VALUES, new int[]{minValue, maxValue, initialValue, unitMode.ordinal()});
	}

	/**
	 * Null means onCreateDialog has not run yet, so there is no picker to read.
	 */
	private Integer getCurrentNumberValue() {
		if (numberPicker != null) {
			return numberPicker.getValue();
		}
		return null;
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		View dialogView = getActivity().getLayoutInflater().
				inflate(R.layout.dialog_numberpicker, null);
		numberPicker = (NumberPicker) dialogView.findViewById(R.id.numberPicker);
		// Both bounds are set before setValue so the start value is applied against the final
		// range.
		numberPicker.setMaxValue(maxValue);
		numberPicker.setMinValue(minValue);
		numberPicker.setValue(initialValue);
		builder.setView(dialogView);
        builder.setMessage(unitMode.getStringLabelId())
               .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   fireCompleteListener();
                   }
               })
               .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       NumberPickerDialog.this.getDialog().cancel();
                   }
               });
        // Create the AlertDialog object and return it
        return builder.create();
    }
	
	private void fireCompleteListener() {
		if (this.completeListener != null) {
			Integer pickedValue = getCurrentNumberValue();
			if (pickedValue != null) {
				// Example: with initial value 30, picking 45 reports (true, 45) and leaving 30
				// reports (false, 30); with no listener or no picker nothing is reported.
				this.completeListener.dialogCompleted(pickedValue.intValue() != initialValue,
						pickedValue.intValue());
			}
		}
	}

	public void setOnCompleteListener(OnCompleteListener completeListener) {
		this.completeListener = completeListener;
	}
	
}
