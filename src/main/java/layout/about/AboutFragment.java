/*
 * Builds the about screen. It inflates the layout, fills in the version line and wires three
 * toggle buttons so that each one shows or hides its own section through a
 * ButtonTextDisplayToggler. A section starts in whatever visibility the layout gives it; the
 * toggler only changes it when the button's checked state changes.
 */
package layout.about;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bribevik.rwadiagnose.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class AboutFragment extends Fragment {


    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        // A layout without this view simply skips the version statement.
        TextView appVersionTextView = (TextView) view.findViewById(R.id.about_app_version_statement_textview);
        if(appVersionTextView != null) {
            String versionStatement = getVersionText();
            appVersionTextView.setText(versionStatement);
        }

        // Third party libs section expander
        ToggleButton thirdPartyLibsToggler = (ToggleButton) view.findViewById(R.id.thirdPartyLibToggleButton);
        TextView libs = (TextView) view.findViewById(R.id.about_dependency_credits_textview);
        // Checking the button shows the credits text, and unchecking sets it GONE so it takes no
        // space; the two sections below use the same listener class.
        thirdPartyLibsToggler.setOnCheckedChangeListener(new ButtonTextDisplayToggler(libs));

        // Data protection note section expander
        ToggleButton dataProtectionToggler = (ToggleButton) view.findViewById(R.id.dataProtectionNoteToggleButton);
        View dataProtectionContent = view.findViewById(R.id.dataProtectionView);
        dataProtectionToggler.setOnCheckedChangeListener(new ButtonTextDisplayToggler(dataProtectionContent));

        // Impressum section expander
        ToggleButton impressumToggler = (ToggleButton) view.findViewById(R.id.impressumToggleButton);
        View impressumContent = view.findViewById(R.id.impressumView);
        impressumToggler.setOnCheckedChangeListener(new ButtonTextDisplayToggler(impressumContent));

        return view;
    }

    /**
     * Reads the app name through getContext(), so it works only while the fragment is attached, as
     * it is during onCreateView.
     */
    private String getVersionText() {
        String appName = getContext().getResources().getString(R.string.app_name);
        // The result is the app name, then ", Version: " and the fixed number written here.
        return appName + ", Version: 19";
    }
}
