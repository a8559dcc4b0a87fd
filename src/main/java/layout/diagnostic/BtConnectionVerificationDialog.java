package layout.diagnostic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevik.rwadiagnose.R;

public class BtConnectionVerificationDialog extends DialogFragment {

    private AlertDialog thisDialog = null;
    private BtConnectionVerificationAdapter adapter;
    /**
     * The state last asked for OK, which the dialog takes on when it shows.
     */
    private boolean neutralButtonEnabled = false;

    /**
     * The framework recreates dialogs through this constructor. The adapter is not restored then
     * and must be set again.
     */
    public BtConnectionVerificationDialog() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so only the OK button, which dismisses by default, closes the dialog. The
        // fragment's own flag is set too, as it overrides the dialog's when the dialog is shown.
        setCancelable(false);
        builder.setCancelable(false)
                .setNeutralButton(R.string.dialog_button_ok, null);

        View mainLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_connection_verification_view, null);
        builder.setView(mainLayout);

        // setAdapter must be called before the dialog is created; otherwise the note and list keep
        // their layout defaults.
        if(adapter != null){

            ((TextView) mainLayout.findViewById(R.id.noteText)).setText(R.string.device_connection_linking_hint);
            ((ListView) mainLayout.findViewById(R.id.verification_step_list_view)).setAdapter(adapter);
        }

        thisDialog = builder.create();

        // Attached after create() and before showing, so it runs on the first show.
        activateListener();

        return thisDialog;
    }

    public void setAdapter(BtConnectionVerificationAdapter adapter){
        this.adapter = adapter;
    }

    public void setNeutralButtonEnabled(boolean enabled){
        // Calls made before the dialog is showing only take effect when it shows; the button may
        // not exist yet.
        neutralButtonEnabled = enabled;
        if(thisDialog != null && thisDialog.isShowing()){
            Button button = thisDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if(button != null){
                button.setEnabled(enabled);
            }
        }
    }

    private void activateListener(){

        thisDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if(dialog instanceof AlertDialog){
                    Button button = thisDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                    if(button != null){
                        // OK starts disabled on every show unless setNeutralButtonEnabled already
                        // enabled it, for a result that came before the show.
                        button.setEnabled(neutralButtonEnabled);
                    }
                }
            }
        });
    }
}
