/*
 * A cancelable dialog fragment that lists boolean parameters from an injected adapter. When OK is
 * pressed, it hands the adapter's full parameter list to an injected close listener; Cancel and
 * back just dismiss it.
 */
package layout.diagnostic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bribevik.rwadiagnose.R;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticBooleanParameterAdapter;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.BoolParameterImpl;

import java.util.List;

public class SpecialFunctionsEditDialog extends DialogFragment {

  private DiagnosticBooleanParameterAdapter adapter;
  private DialogCloseListener listener = null;
  private AlertDialog thisDialog = null;

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setCancelable(true);
    builder.setNeutralButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, final int which) {
        // Both the listener and the adapter must be set before OK is pressed, or the result is
        // dropped without notice.
        if (listener != null && adapter != null) {
          listener.onDialogOkClose(adapter.getAllParameters());
        }
      }
    });
    builder.setNegativeButton(R.string.dialog_button_cancel, null);

    if (adapter != null) {
      // setAdapter must be called before the dialog is created, because the adapter is read only
      // here and a later call does not change a dialog that is already built.
      builder.setAdapter(adapter, null);
    }

    thisDialog = builder.create();

    return thisDialog;
  }

  public void setAdapter(final DiagnosticBooleanParameterAdapter adapter) {
    this.adapter = adapter;
  }

  public void setListener(final DialogCloseListener listener) {
    this.listener = listener;
  }

  public interface DialogCloseListener {
    void onDialogOkClose(List<BoolParameterImpl> newParams);
  }
}
