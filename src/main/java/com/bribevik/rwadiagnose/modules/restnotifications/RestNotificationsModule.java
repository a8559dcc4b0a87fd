package com.bribevik.rwadiagnose.modules.restnotifications;

import android.app.AlertDialog;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bribevik.rwadiagnose.MainActivity;
import com.bribevik.rwadiagnose.R;
import com.bribevik.rwadiagnose.io.rest.RestRequestManager;

import java.util.StringJoiner;

/**
 * Asks the notifications server for the latest released app version. Shows a badge and a click
 * dialog when that version is newer than 19.
 */
public class RestNotificationsModule implements IRestNotificationsModule {
    private static final String LOGTAG = RestNotificationsModule.class.getSimpleName();

    /**
     * Every request of this module carries this tag, so shutdown can cancel them all at once.
     */
    private final static String REST_REQUEST_TAG = LOGTAG;
    private static final String BASE_URL = System.getProperty("rwadiagnose.notifications.url", "https://notifications.example/");
    //URL to get the latest app version
    private static final String APP_VERSION_URL = BASE_URL + "wp-json/rwa_api/v1/appversion";

    /**
     * Stays null until a successful response arrives. postActivityLoaded checks it to decide
     * whether to reset the badge.
     */
    private AppVersionRequest appVersionRequest = null;

    private RestRequestManager restRequestManager;

    private MainActivity activity;

    public RestNotificationsModule() {
        //Do nothing
    }


    @Override
    public void preConnectInit(MainActivity activity) {
        this.activity = activity;
        // shutdown uses this field, so preConnectInit must run before shutdown.
        this.restRequestManager = RestRequestManager.getInstance(activity.getApplicationContext());

        //Request app version info
        requestAppVersionInfo();
    }

    @Override
    public void postActivityLoaded() {
        // Resets the badge only if no response has arrived yet, so a badge set by an earlier
        // response is kept.
        if(appVersionRequest == null){
            //By default, the notifications icon is not visible
            updateNotificationsBadge(false, "");
        }
    }

    @Override
    public void shutdown() {
        // Cancelled Volley requests deliver no response, so the listener cannot touch the activity
        // after shutdown.
        this.restRequestManager.getRequestQueue().cancelAll(REST_REQUEST_TAG);
    }



    /**
     * Sends a request for the latest released app version
     */
    private void requestAppVersionInfo() {
        Log.i(LOGTAG, "Sending request to retrieve latest app version information");

        //Send request to determine the latest app version
        RestRequestManager.getInstance(activity)
                .addToRequestQueue(
                        createAppVersionRequest().setTag(REST_REQUEST_TAG));
    }

    /**
     * Creates a JsonObjectRequset for getting the latest app versions as Json. Defines a specific
     * Listener and ErrorListener
     *
     * @return A JsonObjectRequest that can be sent using Volley
     */
    private JsonObjectRequest createAppVersionRequest() {
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                APP_VERSION_URL,
                null,
                response -> {
                    Log.i(LOGTAG,"App Version request completed successfully with response: " + response.toString());

                    // A missing or non-integer field gives -1, which is below the threshold, so no
                    // badge is shown.
                    int latestVersion = response.optInt("latestAppVersion", -1);
                    // Missing keys give empty strings rather than null, so the dialog text never
                    // contains "null".
                    String url = response.optString("url");
                    String note = response.optString("note");

                    appVersionRequest = new AppVersionRequest(latestVersion, url, note);

                    //Notify only if the released version is newer than version 19
                    if(appVersionRequest.getLatestAppVersion() > 19){
                        updateNotificationsBadge(true, "!");
                        // If the notifications menu item is not present, no click listener is
                        // attached.
                        activity.getNotificationsMenuItem().ifPresent(
                                item -> item
                                    .getActionView()
                                    .findViewById(R.id.badge_icon_button)
                                    .setOnClickListener(v ->
                                    {
                                        // The dialog is rebuilt on every click from the latest
                                        // stored response.
                                        AlertDialog dialog = createNotificationsDialog(appVersionRequest);
                                        // Must come before the message view lookup below, because
                                        // that view exists only once the dialog has been shown.
                                        dialog.show();
                                        //Makes links clickable in the dialog text box
                                        ((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
                                    }
                                )
                        );
                    }
                },
                error -> {
                    // Errors are only logged. The badge keeps whatever state postActivityLoaded
                    // gave it.
                    Log.i(LOGTAG,"App Version request completed with error: " + error.toString());
                }) ;

        return request;
    }

    /**
     * Creates the app version dialog, which is shown when the notifications icon is clicked
     * @param request request to get the notification text from
     * @return the wished AlertDialog
     */
    private AlertDialog createNotificationsDialog(AppVersionRequest request){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        //Set title
        builder.setTitle(R.string.notifications_dialog_title);

        //Set message and make links clickable
        SpannableString spanText = new SpannableString(
                buildAppVersionNotificationText(request)
        );
        // Turns the URL line into a clickable span. It reacts to taps only after
        // LinkMovementMethod is set on the shown dialog.
        Linkify.addLinks(spanText, Linkify.ALL);
        builder.setMessage(spanText);
        //Set positive button
        builder.setPositiveButton(R.string.dialog_button_ok, null);
        //Set cancelable
        builder.setCancelable(true);

        return builder.create();
    }

    /**
     * Builds the text used in the notification dialog after an app version request
     * @return A String according to the template used for notifications about new app versions
     * in this case, just from response
     */
    private String buildAppVersionNotificationText(AppVersionRequest request){
        // The title, note and URL each go on their own line, in that order.
        StringJoiner message = new StringJoiner("\n");

        //First line
        String firstLine = activity.getResources().getString(R.string.notification_new_version_title);
        message.add(firstLine);

        //From json response: notes
        message.add(request.getNote());
        //URL
        message.add(request.getRedirectUrl());

        return message.toString();
    }


    /**
     * Updates the visibility of the notifications badge icon and sets text in it
     * @param textVisibility whether the badge text is shown
     * @param text the text shown in the badge
     */
    private void updateNotificationsBadge(final boolean textVisibility, final String text){
        Log.i(LOGTAG, "Updating notification badge visibility and text to: " + textVisibility + ", " + text);

        // Does nothing if the notifications menu item is not available yet.
        activity.getNotificationsMenuItem().ifPresent(
                item -> {
                    TextView badgeTextView = item
                            .getActionView()
                            .findViewById(R.id.badge_textView);
                    //Sets the text visibility
                    if(textVisibility){
                        badgeTextView.setVisibility(View.VISIBLE);
                    }else{
                        // GONE also removes the text view from the layout, unlike INVISIBLE.
                        badgeTextView.setVisibility(View.GONE);
                    }

                    //Sets the text
                    badgeTextView.setText(text);
                }
        );
    }
}
