/*
 * Hosts a horizontally swiped pager of diagnostic pages. The setters must supply the model,
 * protocol controller, vendor store manager and settings before pages are built, because getItem
 * reads these fields to create and configure each page fragment. Positions 0 to 4 are device info,
 * resistors, error codes, special functions and times. Position 5, the event log, exists only when
 * the device feature module reports EVENT_HISTORY support. destroyItem unsubscribes the model from
 * a page's parameter adapter, and getCount computes the page total once and caches it.
 */
package layout.diagnostic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.bribevik.rwadiagnose.MainActivity;
import com.bribevik.rwadiagnose.R;
import com.bribevik.rwadiagnose.activations.IVendorStoreManager;
import com.bribevik.rwadiagnose.io.bluetooth.BtProtocolController;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticModel;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticParameterAdapter;
import com.bribevik.rwadiagnose.modules.ModuleManager;
import com.bribevik.rwadiagnose.modules.devicefeaturessupport.IDeviceFeatureModule;
import com.bribevik.rwadiagnose.modules.devicefeaturessupport.IDeviceVersionFeatureSupportObject;
import com.bribevik.rwadiagnose.modules.eventhistory.IEventHistoryModule;
import com.bribevik.rwadiagnose.providers.IAppDataSettings;

import java.util.concurrent.atomic.AtomicInteger;

    public class DiagnosticFragment extends Fragment{

        /**
         * Pages at positions 0 to 4; getCount may add one more for the event log.
         */
        private static final int NUMBER_OF_VIEWS = 5;

        /*
        The pager widget, which handles animation and allows swiping horizontally between
        the diagnostic pages.
         */
        private ViewPager mPager;

        //modeldata
        private DiagnosticModel model;
        private BtProtocolController btController;

        private IVendorStoreManager vendorStoreManager;

        private IAppDataSettings appDataSettings;

        public DiagnosticFragment(){
            Log.i("DiagnosticFragment","Ctor");
        }

        /*
        The pager adapter, which provides the pages to the view pager widget.
        */

        private PagerAdapter mPagerAdapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            Log.i("DiagnosticFragment","OnCreateView");

            // Inflate the layout resource that'll be returned
            View rootView = inflater.inflate(R.layout.diagnostic_viewpager, container, false);


            // Instantiate a ViewPager and a PagerAdapter.
            mPager = (ViewPager) rootView.findViewById(R.id.diagnosticviewpager);
            // The child fragment manager makes the page fragments children of this fragment rather
            // than of the activity.
            mPagerAdapter = new DiagnosticFragment.ScreenSlidePagerAdapter(getChildFragmentManager());
            mPager.setAdapter(mPagerAdapter);


            return rootView;
        }

        public void setModel(DiagnosticModel model){
            this.model = model;
        }

        public void setBtController(BtProtocolController btController){
            this.btController = btController;
        }

        /**
         * -1 means not yet computed. getCount fills it on first use and keeps it for this fragment
         * instance, so a later change in device features does not change the page count.
         */
        private int viewCount = -1;

        public void setVendorStoreManager(IVendorStoreManager vendorStoreManager){this.vendorStoreManager = vendorStoreManager;}

        public void setAppDataSetting(IAppDataSettings appDataSettings){this.appDataSettings = appDataSettings;}

        /*
     * A pager adapter that provides the diagnostic pages, with an extra event log page
     * when the device supports it.
     */
        private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
            public ScreenSlidePagerAdapter(FragmentManager fm) {
                super(fm);
            }

            @Override
            public Fragment getItem(int position) {

                // Without a model, this plain fragment is returned with no caption and no list
                // adapter. Positions 1 and 2 also use this base class, with a caption and adapter
                // set.
                DefaultDiagnosticDataViewFragment fragment = new DefaultDiagnosticDataViewFragment();

                DiagnosticParameterAdapter adapter = null;

                if(model != null) {

                    // Each case picks a page class, a caption and a parameter adapter; the casts
                    // reach setters that only the page subclasses have.
                    switch (position) {

                        case 0:

                            //general info
                            fragment = new DiagnosticDeviceInfoFragment();

                            ((DiagnosticDeviceInfoFragment) fragment).setBtProtocolController(btController);

                            ((DiagnosticDeviceInfoFragment) fragment).setVendorStoreManager(vendorStoreManager);

                            ((DiagnosticDeviceInfoFragment)fragment).setAppDataSettings(appDataSettings);

                            fragment.setCaption(getContext().getResources().getString(R.string.diagnostic_deviceinfo_caption));

                            adapter = model.getDeviceInfoAdapter(getActivity());

                            break;
                        case 1:

                            fragment.setCaption(getContext().getResources().getString(R.string.diagnostic_resistor_caption));

                            adapter = model.getResistorAdapter(getActivity());

                            break;
                        case 2:

                            fragment.setCaption(getContext().getResources().getString(R.string.diagnostic_errorcodes_caption));

                            adapter = model.getErrorCodeAdapter(getActivity());

                            break;

                        case 3:

                            //special functions
                            fragment = new DiagnosticSpecialFunctionsFragment();

                            fragment.setCaption(getContext().getResources().getString(R.string.diagnostic_dipswitches_caption));

                            ((DiagnosticSpecialFunctionsFragment) fragment).setBtProtocolController(btController);

                            adapter = model.getDipSwitchAdapter(getActivity());

                            break;
                        case 4:

                            //times
                            fragment = new DiagnosticTimesFragment();

                            fragment.setCaption(getContext().getResources().getString(R.string.diagnostic_times_caption));

                            ((DiagnosticTimesFragment) fragment).setBtProtocolController(btController);

                            (((DiagnosticTimesFragment) fragment)).setDiagnosticModel(model);

                            adapter = model.getTimesAdapter(getActivity());

                            break;

                        // Reached only when getCount returns 6. adapter stays null here, because
                        // the event log page builds its own adapter from the storage.
                        case 5:

                            //event log history
                            fragment = new DiagnosticEventLogFragment();

                            fragment.setCaption(getContext().getResources().getString(R.string.diagnostic_event_log_caption));

                            // The host activity must be a MainActivity, or this cast throws
                            // ClassCastException.
                            final MainActivity activity = (MainActivity) getActivity();

                            ((DiagnosticEventLogFragment)fragment).setEventHistoryStorageModel(
                                ModuleManager.getInstance(activity).<IEventHistoryModule>getModule(IEventHistoryModule.id).get().getStorage()
                            );

                            ((DiagnosticEventLogFragment)fragment).setBtProtocolController(btController);

                            ((DiagnosticEventLogFragment)fragment).setDiagnosticModel(model);

                            break;


                        default:


                            //do nothing

                    }
                    // Runs for every position once a model exists, passing null for the event log
                    // and default cases.
                    fragment.setListAdapter(adapter);

                }

                return fragment;
            }

            @Override
            public void destroyItem (ViewGroup container,int position, Object object){

                // Only pages whose list adapter is a DiagnosticParameterAdapter are unsubscribed.
                // instanceof is false for a null adapter, so such pages go straight to the base
                // removal.
                if(object instanceof DefaultDiagnosticDataViewFragment){

                    final ListAdapter adapter = ((DefaultDiagnosticDataViewFragment)object).getListAdapter();

                    if(adapter instanceof DiagnosticParameterAdapter){

                        if(model!= null){
                            model.unsubscribeFromAdapter((DiagnosticParameterAdapter) adapter);
                        }

                    }

                }

                // The FragmentStatePagerAdapter base removes the page fragment and keeps its saved
                // state for when the page returns.
                super.destroyItem(container,position,object);


            }

            @Override
            public int getCount() {

                if(viewCount == -1){

                    // An AtomicInteger is used because the lambdas below cannot assign a local
                    // int. Only one increment exists, so it ends at 0 or 1.
                    final AtomicInteger counter = new AtomicInteger();

                    final MainActivity activity = (MainActivity) getActivity();

                    // If the feature module or its support object is absent, counter stays 0 and
                    // only five pages are offered.
                    ModuleManager.getInstance(activity).<IDeviceFeatureModule>getModule(IDeviceFeatureModule.id).ifPresent(featureModule ->{
                        featureModule.getFeatureSupportObject().ifPresent(
                                featureSupportObject-> {
                                    if (featureSupportObject.isFeatureSupported(IDeviceVersionFeatureSupportObject.Features.EVENT_HISTORY)) {
                                        counter.getAndIncrement();
                                    }
                                }
                        );
                    });


                    // With EVENT_HISTORY supported, this is 5 + 1 = 6 pages, which makes position
                    // 5, the event log, reachable in getItem.
                    viewCount = NUMBER_OF_VIEWS + counter.get();
                }

                return viewCount;

            }
        }


    }
