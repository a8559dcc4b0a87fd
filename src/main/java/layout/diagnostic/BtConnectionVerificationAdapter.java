/*
 * Lists connection verification steps, one row per step, and picks each row's text and icon from
 * the step's current state. At construction the adapter registers itself as the result listener of
 * every step. When any step reports, it asks the list to redraw through the host activity's UI
 * thread. Each getView call inflates a fresh row, so rows always reflect the step's state at
 * drawing time.
 */
package layout.diagnostic;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bribevik.rwadiagnose.R;
import com.bribevik.rwadiagnose.io.bluetooth.connverification.IConnectionVerificationStep;
import com.bribevik.rwadiagnose.io.bluetooth.connverification.IOnResultListener;

import java.util.List;

public class BtConnectionVerificationAdapter extends BaseAdapter implements IOnResultListener {

    private final Activity hostActivity;
    private final List<IConnectionVerificationStep> verificationSteps;
    private final Context context;
    private final LayoutInflater inflater;

    /**
     * The sand clock stays for PENDING and IN_PROGRESS rows; FAILED and SUCCESSFUL replace it.
     */
    private final static int DEFAULT_ICON = R.drawable.ic_sandclock;

    public BtConnectionVerificationAdapter(final Activity hostActivity, List<IConnectionVerificationStep> verificationSteps){
        this.hostActivity = hostActivity;
        this.verificationSteps = verificationSteps;
        // The application context serves the inflater and string lookups; the activity itself is
        // used only for runOnUiThread.
        this.context = hostActivity.getApplicationContext();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for(IConnectionVerificationStep step : verificationSteps){
            step.addOnResultListener(this);
        }
    }

    @Override
    public void onResult(IConnectionVerificationStep result) {
        if(hostActivity != null){
            // runOnUiThread runs the change at once on the UI thread and otherwise posts it there,
            // so a step may report from any thread.
            hostActivity.runOnUiThread(new Runnable() {
                public void run() {
                    BtConnectionVerificationAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getCount() {
        return verificationSteps.size();
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        // A position past the end returns null rather than throwing; a negative position still
        // reaches get and throws.
        if(verificationSteps != null && position <= verificationSteps.size() - 1){
            item = verificationSteps.get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list of steps changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // An out-of-range position returns a null view.
        if(position <= verificationSteps.size() - 1) {
            IConnectionVerificationStep step = verificationSteps.get(position);
            // convertView is not reused; every call inflates a new row.
            view = inflater.inflate(R.layout.dialog_btconnverification_item, null);

            TextView txtDescription = (TextView) view.findViewById(R.id.verificationstep_listitem_textView);
            ImageView imgView = (ImageView) view.findViewById(R.id.verificationstep_listitem_imageView);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.verificationstep_listitem_progressindicator);

            int currImageResId = DEFAULT_ICON;

            // Each state picks its message resource and whether the image or the spinner shows;
            // IN_PROGRESS hides the image and shows the spinner.
            switch(step.getCurrentState()) {
                case PENDING:
                    txtDescription.setText(getTextOfResId(step.getPendingMessage()));
                    imgView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    break;
                case FAILED:
                    txtDescription.setText(getTextOfResId(step.getFailedMessage()));
                    imgView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    currImageResId = R.drawable.ic_close_cross;
                    break;
                case SUCCESSFUL:
                    txtDescription.setText(getTextOfResId(step.getSuccessfulMessage()));
                    imgView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    currImageResId = R.drawable.ic_done_checkmark;
                    break;
                case IN_PROGRESS:
                    txtDescription.setText(getTextOfResId(step.getInProgressMessage()));
                    imgView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
            }

            // Set after the switch, so an in-progress row still carries the sand clock behind its
            // hidden image view.
            imgView.setImageResource(currImageResId);
        }

        return view;
    }

    private String getTextOfResId(int keyResId){
        // A null context yields null text.
        return this.context != null ? this.context.getResources().getString(keyResId) : null;
    }



}
