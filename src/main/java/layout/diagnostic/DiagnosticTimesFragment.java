/*
 * Shows a captioned list of time-related diagnostic parameters and lets the user edit selected
 * entries with number pickers or a master/slave editor. It also wires installer buttons that reset
 * or toggle the service timer and, on devices that support it, open advanced mode. The controller
 * and model come in through setters and must be set before onCreateView runs, because the buttons
 * get listeners only if the controller is present at that moment. Edited values go from a picker's
 * completion callback straight to the controller; the list itself is not refreshed here.
 */
package layout.diagnostic;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevik.rwadiagnose.R;
import com.bribevik.rwadiagnose.dialogs.diagnostic.NumberPickerDialog;
import com.bribevik.rwadiagnose.dialogs.diagnostic.NumberPickerDialog.OnCompleteListener;
import com.bribevik.rwadiagnose.dialogs.diagnostic.NumberPickerDialog.UnitMode;
import com.bribevik.rwadiagnose.io.bluetooth.BtProtocolController;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticModel;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticValue;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.DiagnosticParameterImpl;
import com.bribevik.rwadiagnose.modules.ModuleManager;
import com.bribevik.rwadiagnose.modules.advancedmode.AdvancedModeDialog;
import com.bribevik.rwadiagnose.modules.devicefeaturessupport.IDeviceFeatureModule;
import com.bribevik.rwadiagnose.modules.devicefeaturessupport.IDeviceVersionFeatureSupportObject;
import com.bribevik.rwadiagnose.modules.masterslave.ui.MasterSlaveEditView;

public class DiagnosticTimesFragment extends DefaultDiagnosticDataViewFragment {
  /**
   * The bluetooth protocol controller implementation
   */
  private BtProtocolController btProtocolController = null;
  /**
   * The diagnostic data model
   */
  private DiagnosticModel dataModel = null;

  /**
   * Sets the bluetooth controller instance for read/write access to RWA
   *
   * @param ctrl
   *          controller instance
   */
  public void setBtProtocolController(final BtProtocolController ctrl) {
    // May be null. Calls that send picker results check for null first, so without a controller
    // those results are discarded.
    this.btProtocolController = ctrl;
  }

  /**
   * Sets the diagnostic data model which holds current local parameter etc
   *
   * @param dataModel
   *          data model instance
   */
  public void setDiagnosticModel(final DiagnosticModel dataModel) {
    // Passed on as-is to the advanced mode dialog and the master/slave editor; this class reads it
    // nowhere else.
    this.dataModel = dataModel;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    final ViewGroup myView = (ViewGroup) inflater.inflate(R.layout.fragment_diagnosticdata_timesview, container, false);
    final TextView captionTextView = myView.findViewById(R.id.diagnosticdata_timesview_caption);
    captionTextView.setText(caption);

    // caption and adapter are inherited. Without an adapter the list stays empty and ignores
    // clicks, but the installer buttons below are still set up.
    if (adapter != null) {
      final ListView listview = myView.findViewById(R.id.diagnosticdata_timeview_listview);
      listview.setAdapter(adapter);

      // check for additional popup info and register OnClickListener if any
      if (adapter.supportsAdditionalInformation()) {
        listview.setOnItemClickListener((final AdapterView<?> adapterView, final View view, final int pos, final long id) -> {
          final String additionalInfo = adapter.getAdditionalInformation(pos);

          final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
          builder.setMessage(additionalInfo).setCancelable(false).setPositiveButton(R.string.dialog_button_ok, null);
          builder.create().show();
        });
      }
      // A ListView holds only one item click listener. When the adapter supports both features,
      // this editing listener replaces the additional-information popup registered just above.
      if (adapter.supportsEditing()) {
        listview.setOnItemClickListener((final AdapterView<?> adapterView, final View view, final int pos, final long id) -> {
          if (adapter.isItemEditable(pos)) {
            // Editable rows must hold a DiagnosticParameterImpl, or this cast throws
            // ClassCastException; rows that are not editable ignore the click.
            final DiagnosticParameterImpl param = (DiagnosticParameterImpl) adapter.getItem(pos);
            launchItemEditor(param);
          }
        });
      }
    }

    // special stuff: installer stuff
    if (btProtocolController != null) {
      final Button resetButton = myView.findViewById(R.id.diagnosticdata_timesview_timerreset_button);
      resetButton.setOnClickListener((final View view) -> {
        // Checked again at click time because the setter can clear the controller after the view
        // was built.
        if (btProtocolController != null) {
          btProtocolController.resetServiceTimer();
        }
      });

      final Button toggleButton = myView.findViewById(R.id.diagnosticdata_timesview_timertoggle_button);
      toggleButton.setOnClickListener((final View view) -> {
        if (btProtocolController != null) {
          btProtocolController.toggleServiceTimerOnOff();
        }
      });

      // check if advanced mode feature is supported
      final IDeviceVersionFeatureSupportObject featureSupportObject = ModuleManager
          .<IDeviceFeatureModule> getModule(IDeviceFeatureModule.id).get().<IDeviceVersionFeatureSupportObject> getFeatureSupportObject().get();
      // The advanced mode button becomes visible and gets a click handler only if the connected
      // device version supports the feature.
      if (featureSupportObject.isFeatureSupported(IDeviceVersionFeatureSupportObject.Features.ADVANCED_MODE)) {
        final Button advancedModeButton = myView.findViewById(R.id.diagnosticdata_timesview_advanced_mode_button);
        advancedModeButton.setVisibility(Button.VISIBLE);
        advancedModeButton.setOnClickListener((final View view) -> {
          // A new dialog is built on every click, so it uses the model and controller that are set
          // at that moment.
          final AdvancedModeDialog dialog = AdvancedModeDialog.build(dataModel, btProtocolController, getActivity());
          dialog.show();
        });
      }

    }

    return myView;
  }

  /**
   * Launches an editor for an selected item in the view.
   *
   * @param param
   *          parameter item
   */
  private void launchItemEditor(final DiagnosticParameterImpl param) {
    // Picks an editor from the parameter's diagnostic value; any other value does nothing. The
    // value is held as a Double and truncated for the picker, e.g. an aeration period of 12.7
    // opens the picker at 12, within 2 to 250 minutes.
    if (param.getDiagnosticValue().equals(DiagnosticValue.AERATION_PERIOD)) {
      launchNumberPickerEditor(UnitMode.MINUTES, 2, 250, ((Double) param.getValue()).intValue(), new OnCompleteListener() {
        @Override
        public void dialogCompleted(final boolean valueChanged, final int value) {
          // Sends only when the user changed the value, so confirming the unchanged default makes
          // no controller call.
          if (valueChanged && btProtocolController != null) {
            // send this new time...
            btProtocolController.setOpenTime(value);
          }
        }
      });
    } else if (param.getDiagnosticValue().equals(DiagnosticValue.TIME_LIFTING)) {
      launchNumberPickerEditor(UnitMode.SECONDS, 2, 250, ((Double) param.getValue()).intValue(), new OnCompleteListener() {
        @Override
        public void dialogCompleted(final boolean valueChanged, final int value) {
          if (valueChanged && btProtocolController != null) {
            // send this new time...
            btProtocolController.setOpeningTime(value);
          }
        }
      });
    } else if (param.getDiagnosticValue().equals(DiagnosticValue.MASTER_SLAVE_COMPOSED_VALUE)) {
      // This value is not edited with a number picker; a separate view is built from the model and
      // controller and shown instead.
      final MasterSlaveEditView masterSlaveEditView = MasterSlaveEditView.build(dataModel, btProtocolController, getActivity());
      masterSlaveEditView.show();
    } else if (param.getDiagnosticValue().equals(DiagnosticValue.RAIN_SENSOR_CONFIGURATION)) {
      // Unlike the two time editors above, this range starts at 0, so 0 is a valid choice.
      launchNumberPickerEditor(UnitMode.SECONDS, 0, 250, ((Double) param.getValue()).intValue(), new OnCompleteListener() {
        @Override
        public void dialogCompleted(final boolean valueChanged, final int value) {
          if (valueChanged && btProtocolController != null) {
            // send this new time...
            btProtocolController.setRainSensorTimeConfiguration(value);
          }
        }
      });
    }
  }

  /**
   * Launches the number picker dialog
   *
   * @param unitMode
   *          unit mode
   * @param minVal
   *          minimum value
   * @param maxVal
   *          maximum value
   * @param valueToSetAsDefault
   *          value to set as default value
   * @param listener
   *          complete listener
   */
  private void launchNumberPickerEditor(final UnitMode unitMode, final int minVal, final int maxVal, final int valueToSetAsDefault,
      final OnCompleteListener listener) {
    final NumberPickerDialog numberPickerDialog = NumberPickerDialog.newInstance(unitMode, minVal, maxVal, valueToSetAsDefault);
    // The listener is attached before show, so the picker's result reaches the caller's callback;
    // the tag only identifies the dialog within the fragment manager.
    numberPickerDialog.setOnCompleteListener(listener);
    numberPickerDialog.show(getFragmentManager(), "NumberPickerTest");
  }
}
