/*
 * Runs the startup sequence. Once the activity exists it requests the current date from a
 * multi-source time provider and shows each status change on screen. On a successful time it
 * builds the activation components (persistor, app instance id, credit code consumer, vendor store
 * manager) into a shared AppDataSettings. If that succeeds it shows the continue button and starts
 * a three-second countdown, and either the button or the countdown's end hands the settings to the
 * host's IBootupListener. The host must implement that interface and must be MainActivity. A GPS
 * time source gets its own elapsed-seconds counter in the status line until a GPS result stops it.
 */
package layout.bootup;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavaria.creditcodeconsumer.codeio.CreditCodeConsumer;
import com.bribevik.rwadiagnose.MainActivity;
import com.bribevik.rwadiagnose.R;
import com.bribevik.rwadiagnose.activations.ActivationStorePersistor;
import com.bribevik.rwadiagnose.activations.VendorStoreManagerImpl;
import com.bribevik.rwadiagnose.providers.AppDataSettings;
import com.bribevik.rwadiagnose.providers.AppInstanceIdProviderImpl;
import com.bribevik.rwadiagnose.providers.IAppDataSettings;
import com.bribevik.rwadiagnose.providers.IAppInstanceIdProvider;
import com.bribevik.rwadiagnose.providers.time.ITimeRequester;
import com.bribevik.rwadiagnose.providers.time.MultiSourceTimerProvider;
import com.bribevik.rwadiagnose.utils.AsyncFixedTimeCounter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A simple {@link Fragment} subclass.
 */
public class BootupFragment extends Fragment implements ITimeRequester {

    /**
     * Length of the auto-forward countdown, and also the first number shown on the continue
     * button.
     */
    private static final int MAX_WAIT_TIME_TO_AUTOFORWARD_SEC = 3;
    private static final String LOGTAG = "BootupFragment";

    public BootupFragment() {
        // Required empty public constructor
    }

    /**
     * Set in onAttach; forwardToMainScreen hands the settings to it.
     */
    IBootupListener mCallback = null;
    /**
     * Created in onActivityCreated just before the time request, so every status callback finds it
     * non-null.
     */
    AppDataSettings appDataSettings = null;
    /**
     * Kept so the countdown can be cancelled; null when none has been started or after forwarding.
     */
    AsyncTask<Integer, Integer, Void> autoForwardTask = null;
    /**
     * Handle to the GPS elapsed-time counter, cleared again by stopGpsProgressCounter.
     */
    AsyncTask<Integer, Integer, Void> gpsProgressCounterTask = null;

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        try {
            // A host that does not implement IBootupListener fails here with a message naming the
            // context.
            mCallback = (IBootupListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IBootupListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bootup, container, false);

        Button thisButton = (Button) view.findViewById(R.id.continue_button);
        thisButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardToMainScreen();
            }
        });
        // The continue button stays disabled and GONE until data has loaded; only the success path
        // in onRequestStatusUpdate enables it.
        enableContinueButton(view, false);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        appDataSettings = new AppDataSettings();
        // The fragment passes itself as the ITimeRequester, so every status comes back through
        // onRequestStatusUpdate.
        MultiSourceTimerProvider.getTimeProvider(this).requestTime();
    }

    @Override
    public void onDestroy() {
        // A countdown still running would forward once more from a fragment that is gone.
        if (autoForwardTask != null)
            autoForwardTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onRequestStatusUpdate(RequestStatus status) {
        // Every status is shown first; only TIME_REQUEST_SUCCESS goes on to load data, and all
        // others just update the texts.
        updateStatusText(status);
        if(status.getStatus().equals(RequestStatus.Status.TIME_REQUEST_SUCCESS)){
            // The date must be stored before the components are built, because the persistor and
            // store manager receive this same settings object.
            appDataSettings.setCurrentDate(status.getDate());
            boolean dataLoadSuccessful = initiateActivationComponents();
            if(dataLoadSuccessful) {
                // Data loaded
                updateStatusText(new RequestStatus(RequestStatus.Status.SUCCESS, status.getDate()));

                // Enable buttons
                enableContinueButton(getView(), true);

                // The countdown starts only after the button is visible, so its second-by-second
                // label lands on a shown button.
                startAutoForward();
            }
            else{
                // Error occurred
                updateStatusText(new RequestStatus(RequestStatus.Status.DATA_LOAD_REQUEST_FAILED, status.getDate()));
            }
        }
    }

    /**
     * Obtain current app instance id and create vendor store with date.
     * @return true if the store manager could be created
     */
    private boolean initiateActivationComponents(){
        // Stays false unless the whole try block completes.
        boolean dataLoadSuccess = false;

        // Replaces the time-success text that updateStatusText has just set.
        setStatusText(getResources().getString(R.string.loading_data));

        FragmentActivity activeActivity = getActivity();
        // The persistor uses the application context and is initiated before the store manager
        // receives it.
        ActivationStorePersistor persistor = new ActivationStorePersistor(activeActivity.getApplicationContext(), appDataSettings);
        persistor.initiate();

        IAppInstanceIdProvider appInstanceIdProvider = new AppInstanceIdProviderImpl(activeActivity);
        // The same id provider goes into the settings and keys the consumer below.
        appDataSettings.setAppInstanceIdProvider(appInstanceIdProvider);

        try {
            // If the consumer cannot be built, the InstantiationException is logged and false is
            // returned, so the caller shows DATA_LOAD_REQUEST_FAILED and the continue button stays
            // hidden.
            CreditCodeConsumer consumer = new CreditCodeConsumer(appInstanceIdProvider.getAppInstanceId());
            // The MainActivity cast throws for any other host, and this is rethrown instead of
            // being turned into false.
            VendorStoreManagerImpl storeManager = new VendorStoreManagerImpl((MainActivity) activeActivity, consumer, persistor, appDataSettings);
            appDataSettings.setStoreManager(storeManager);
            dataLoadSuccess = true;
        }
        catch (java.lang.InstantiationException e) {
            Log.e(LOGTAG, "Instanciation Exception occured when creating CreditCodeConsumer: " + e.getMessage());
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activeActivity.toString() + " must be the MainActivity!");
        }

        return dataLoadSuccess;
    }

    /**
     * Notifies callback to go to the main app screen.
     */
    private void forwardToMainScreen(){
        // The button and the countdown's end both arrive here. An unfinished countdown is
        // cancelled, and the field is cleared in both cases, so a later call goes straight to the
        // callback.
        if(autoForwardTask != null){
            if(!autoForwardTask.getStatus().equals(AsyncTask.Status.FINISHED)){
                autoForwardTask.cancel(true);
            }
            autoForwardTask = null;
        }

        // Without an attached listener, forwarding does nothing.
        if(mCallback != null)
            mCallback.notifyBootupCompleted(appDataSettings);
    }

    private void updateStatusText(RequestStatus status){

        // GPS_SUCCESS and GPS_FAILED only stop the counter and leave both texts as they are; any
        // status not listed only clears the hint.
        switch (status.getStatus()){
            case USING_GPS_TIME:
                setStatusText(getResources().getString(R.string.loading_date_gps_signal));
                setHintText(getResources().getString(R.string.date_loading_gps_hint));
                // Counts elapsed seconds for up to 300 s unless a GPS result stops it earlier;
                // after 42 s the status reads the GPS text plus " (42s)".
                startProgressCounter(300);
                break;
            case USING_NTP_TIME:
                setStatusText(getResources().getString(R.string.loading_date_ntp_server));
                break;
            case USING_PREFERENCES_TIME:
                setStatusText(getResources().getString(R.string.loading_date_local_device));
                break;
            case DATA_LOAD_REQUEST_FAILED:
                setStatusText(getResources().getString(R.string.loading_data_failed));
                // Clears any GPS or failure hint left from an earlier status.
                setHintText("");
                break;
            case SUCCESS:
                setStatusText(getResources().getString(R.string.loading_data_success));
                setHintText("");
                break;
            case TIME_REQUEST_FAILED:
                setStatusText(getResources().getString(R.string.loading_date_failed));
                setHintText(getResources().getString(R.string.loading_date_failed_hint));
                break;
            case TIME_REQUEST_SUCCESS:
                setStatusText(getResources().getString(R.string.loading_date_success));
                setHintText("");
                break;
            case GPS_SUCCESS:
            case GPS_FAILED:
                stopGpsProgressCounter();
                break;
            default:
                setHintText("");
                break;
        }
    }

    private void startAutoForward() {
        autoForwardTask = AsyncFixedTimeCounter.getCounterInstance(
                new AsyncFixedTimeCounter.Listener() {
                    @Override
                    public void onProgressUpdate(int millisPassed) {
                        // Ticks every 1000 ms over 3000 ms. At 1000 ms the label shows (2), and at
                        // 2000 ms it shows (1); integer division floors, so 1500 ms still shows
                        // (2).
                        setContinueButtonTimeLeft(MAX_WAIT_TIME_TO_AUTOFORWARD_SEC - (millisPassed / 1000));
                    }

                    @Override
                    public void onPostExecute() {
                        // Reaching the end forwards exactly as pressing the button does.
                        forwardToMainScreen();
                    }
                },
                1000, MAX_WAIT_TIME_TO_AUTOFORWARD_SEC * 1000);
        autoForwardTask.execute(MAX_WAIT_TIME_TO_AUTOFORWARD_SEC);
    }

    private void startProgressCounter(int progressDurationInSeconds){
        gpsProgressCounterTask = AsyncFixedTimeCounter.getCounterInstance(
                new AsyncFixedTimeCounter.Listener() {
                    @Override
                    public void onProgressUpdate(int millisPassed) {
                        // Overwrites the status text each tick with the whole seconds elapsed.
                        setGpsStatusCount((millisPassed / 1000));
                    }

                    @Override
                    public void onPostExecute() {
                    }
                },
                1000, (progressDurationInSeconds * 1000));
        // A dedicated single-thread pool keeps this long counter off the serial executor used by
        // execute(), so the auto-forward countdown is not queued behind it.
        // The pool is shut down at once: it runs the counter to its end and then lets its thread go.
        ExecutorService counterExecutor = Executors.newFixedThreadPool(1);
        gpsProgressCounterTask.executeOnExecutor(counterExecutor, progressDurationInSeconds);
        counterExecutor.shutdown();
    }

    private void stopGpsProgressCounter(){
        if(gpsProgressCounterTask != null) {
            // Same cancel-then-clear pattern as forwardToMainScreen, so a GPS result arriving
            // after the counter has ended only clears the field.
            if (!gpsProgressCounterTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                gpsProgressCounterTask.cancel(true);
            }
            gpsProgressCounterTask = null;
        }
    }

    /**
     * Takes the view as a parameter because onCreateView calls it before getView() returns the new
     * view.
     */
    private void enableContinueButton(View view, boolean enable){
        Button continueButton = (Button) view.findViewById(R.id.continue_button);
        continueButton.setEnabled(enable);
        if(enable){
            continueButton.setVisibility(View.VISIBLE);
        }
        else{
            continueButton.setVisibility(View.GONE);
        }
    }

    private void setHintText(String hintText){
        // This setter and the ones below drop the update when the view no longer exists, so late
        // callbacks do not throw.
        View view = getView();
        if(view != null){
            TextView hintTextView = (TextView) view.findViewById(R.id.hint_text_view);
            hintTextView.setText(hintText);
        }
    }

    private void setGpsStatusCount(int progress){
        View view = getView();
        if(view != null){
            TextView statusTextView = (TextView) view.findViewById(R.id.status_text_view);
            // The GPS status resource text is rebuilt each time, with the seconds appended in
            // parentheses.
            statusTextView.setText(getResources().getString(R.string.loading_date_gps_signal) + " (" + progress + "s)");
        }
    }

    private void setStatusText(String statusText){
        View view = getView();
        if(view != null){
            TextView statusTextView = (TextView) view.findViewById(R.id.status_text_view);
            statusTextView.setText(statusText);
        }
    }

    private void setContinueButtonTimeLeft(int timeLeftSeconds){
        View view = getView();
        if(view != null){
            Button continueButton = (Button) view.findViewById(R.id.continue_button);
            // The label becomes the forward text with the remaining seconds, for example "(2)".
            continueButton.setText(getResources().getString(R.string.forward_button_text) + " (" + timeLeftSeconds + ")");
        }
    }

    /**
     * The host must implement this; it receives the filled settings once, when bootup completes.
     */
    public interface IBootupListener {
        public void notifyBootupCompleted(IAppDataSettings appDataSettings);
    }
}
