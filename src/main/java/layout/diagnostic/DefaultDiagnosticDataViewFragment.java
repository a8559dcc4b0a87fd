/*
 * Shows a caption and a list of diagnostic parameters, set through setCaption and setListAdapter
 * before the view is built. onCreateView reads both fields once, so later setter calls only affect
 * a newly created view. If the adapter reports support for additional information, tapping a row
 * opens a modal alert with that row's text.
 */
package layout.diagnostic;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevik.rwadiagnose.R;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticParameterAdapter;

public class DefaultDiagnosticDataViewFragment extends Fragment {
	
    /**
     * Placeholder shown when setCaption is never called.
     */
    protected String caption = "Caption";
    protected DiagnosticParameterAdapter adapter = null;
    
    
    public void setCaption(String caption) {
        this.caption = caption;
    }
    
    public void setListAdapter(DiagnosticParameterAdapter adapter) {
        this.adapter = adapter;
    }

    
    public ListAdapter getListAdapter() {
        return this.adapter;
    }
	
	 /**
     * Method is invoked when the calling activity wants to assemble its fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_diagnosticdata_listview, container, false);
        ((TextView) rootView.findViewById(R.id.diagnosticdata_caption)).setText(this.caption);
        // Without an adapter the list stays empty and its rows have no click handler.
        if (this.adapter != null) {
            ListView mainView = (ListView) rootView.findViewById(R.id.diagnosticdata_listview);
            mainView.setAdapter(this.adapter);
            
            if(this.adapter.supportsAdditionalInformation()){
            	mainView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    				@Override
    				public void onItemClick(AdapterView<?> parent, View view,
    						int position, long id) {
    					// show alert dialog with support text information ...
    					String suppInfo = adapter.getAdditionalInformation(position);
    					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    					// The dialog cannot be cancelled, so it closes only through OK, whose null
    					// listener just dismisses it.
    					builder.setMessage(suppInfo).setCancelable(
    							false).setPositiveButton("OK", null);
    			        AlertDialog alert = builder.create();
    			        alert.show();
    				}
            	});
            }

        }
        return rootView;
    }
}
