package com.bribevik.rwadiagnose.activations;

import android.os.AsyncTask;
import android.util.Log;

import com.quavaria.creditcodeconsumer.codeio.CreditCodeConsumer;
import com.quavaria.creditcodeconsumer.model.ResolvedVendorActivationCode;
import com.bribevik.rwadiagnose.MainActivity;
import com.bribevik.rwadiagnose.providers.IAppDataSettings;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * VendorStoreManager manages the vendor stores and encapsulates the VendorStoreCache.
 * Caches vendor store data available at the consumer.
 * The implementation maintains a persisted application's storage (persistor) used to save and restore the consumer's
 * vendor store data.
 *  SIDE EFFECT: One side effect of the constructor is the loading of the consumer's data from the provided persistor.
 *               If no vendor codes are provided by the persistor, new codes are generated and persisted.
 *               This is possibly not thread safe!
 */
public class VendorStoreManagerImpl implements
        IVendorStoreManager {

    /**
     * Stores created with this constant have a null expiration date, which is how the default
     * activation is created without expiration.
     */
    public static final Date DEFAULT_VENDOR_EXP_DATE = null;
    public static final int DEFAULT_VENDOR_ID = 0x00;
    public static final String DEFAULT_VENDOR_NAME = "defaultActivation";
    private static final String LOGTAG = "VendorStoreManager";
    private final VendorStoreAdapter vendorStoreAdapter;
    private final CreditCodeConsumer creditCodeConsumer;
    private final ActivationStorePersistor creditPersistor;
    private final VendorStoreCache vendorStoreCache = new VendorStoreCache();    // the cache holds the vendor store list and the current request codes
    /**
     * The adapter receives this same list instance, so every change made here must be followed by
     * notifyDataSetChanged to reach the UI.
     */
    private final List<VendorStoreImpl> vendorStoreList = vendorStoreCache.getStoreList();

    /**
     * Constructor
     *
     * @param mainActivity Reference to the main activity, handed to the UI adapter
     * @param creditPersistor the service for persisting and retrieving the vendor store data
     */
    public VendorStoreManagerImpl(MainActivity mainActivity, CreditCodeConsumer creditCodeConsumer,
                                  ActivationStorePersistor creditPersistor, IAppDataSettings appDataSettings) {

        this.creditCodeConsumer = creditCodeConsumer;
        this.creditPersistor = creditPersistor;

        // create an instance of the adapter for the UI
        vendorStoreAdapter = new VendorStoreAdapter(mainActivity, vendorStoreList, appDataSettings);

        // The constructor returns before loading finishes. Until onPostExecute runs, the list
        // holds no persisted stores and the request codes are not restored.
        Log.i(LOGTAG, "Loading vendor storage data into manager");
        // load the activations list form the storage (starts the AsyncTask)
        loadStorageData();
    }

    /**
     * Validate the presence of the default activation
     */
    private void validateDefaultActivationAvailable() {
        Log.i(LOGTAG, "Validating presence of default activation");
        // obtain default vendor reference
        VendorReference defaultVendor = isVendorAvailable(DEFAULT_VENDOR_ID);
        // isVendorAvailable returns null when no store matches the default ID.
        if (defaultVendor == null) {    // default activation is not in store
            Log.i(LOGTAG, "Default activation missing");
            addDefaultActivation();
        }
    }

    /**
     * Add a default vendor activation without expiration
     */
    private void addDefaultActivation() {
        Log.i(LOGTAG, "Adding default activation");
        // create a vendor activation with the default vendor
        VendorReference defaultVendor = new VendorReference(DEFAULT_VENDOR_NAME, DEFAULT_VENDOR_ID);
        VendorStoreImpl vendorActivation = new VendorStoreImpl(DEFAULT_VENDOR_EXP_DATE, defaultVendor);
        // add the default activation maintain sorted store by vendor's ID
        vendorStoreList.add(vendorActivation);
        // Integer.compare avoids the overflow that subtracting large IDs could cause. List.sort is
        // stable, so stores with equal IDs keep their relative order.
        vendorStoreList.sort(new Comparator<VendorStoreImpl>() {
            @Override
            public int compare(VendorStoreImpl vs1, VendorStoreImpl vs2) {
                return Integer.compare(vs1.getVendorId(), vs2.getVendorId());
            }
        });
        // commit the store
        persistCurrentData();
        // notify adapter of the added default activation
        vendorStoreAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the application's vendor store data from the storage persistence into the current instance.
     * This method is called on startup.
     */
    private void loadStorageData() {
        // execute the following task asynchronously
        new AsyncTask<Void, Void, VendorStoreCache>() {

            @Override
            protected VendorStoreCache doInBackground(Void... voids) {
                // This runs on a background thread and only reads from the persistor. The shared
                // list is changed only in onPostExecute.
                VendorStoreCache vendorStoreCache = null;
                // With no persistor the result is null, which onPostExecute handles like a first
                // start: the default activation is added and new codes are generated.
                if(creditPersistor != null) {
                    Log.i(LOGTAG, "Loading vendor storage data from persistor");
                    vendorStoreCache = creditPersistor.retrieve();
                }
                return vendorStoreCache;
            }

            @Override
            protected void onPostExecute(VendorStoreCache vendorStoreCache) {
                // onPostExecute runs on the UI thread, so the list and adapter change on the
                // thread that displays them. Persisted stores are added before the default check,
                // so an already stored default is not added a second time.
                Log.i(LOGTAG, "Vendor storage data loaded - post processing started");

                // if not empty list data available from the persistor
                if (vendorStoreCache != null && vendorStoreCache.getStoreList() != null) {
                    // add and display the persisted vendor stores into the store manager
                    vendorStoreList.addAll(vendorStoreCache.getStoreList());
                    vendorStoreAdapter.notifyDataSetChanged();
                }
                // check whether the default activation is present
                validateDefaultActivationAvailable();
                // transfer keys from store
                setVendorActivationCodes(vendorStoreCache);
            }

            // Code and number are restored only as a pair. If either is null, both are
            // regenerated, because the code is derived from the number.
            private void setVendorActivationCodes(VendorStoreCache vendorStoreCache) {
                // set the current vendor activation codes
                if (vendorStoreCache != null && vendorStoreCache.getCurrentVendorActivationRequestCode() != null &&
                        vendorStoreCache.getCurrentVendorActivationRequestNumber() != null) {
                    // use previously persisted vendor codes
                    VendorStoreManagerImpl.this.vendorStoreCache
                            .setCurrentVendorActivationRequestCode(vendorStoreCache.getCurrentVendorActivationRequestCode());
                    VendorStoreManagerImpl.this.vendorStoreCache
                            .setCurrentVendorActivationRequestNumber(vendorStoreCache.getCurrentVendorActivationRequestNumber());
                } else {
                    // initial startup (keys not persisted yet) - generate new codes and persist
                    generateNewVendorCodes();
                    // The new pair is persisted so the next start reuses it instead of generating
                    // another.
                    persistCurrentData();
                }
            }

        }.execute();
    }

    /**
     * Persist the vendor store cache
     */
    private void persistCurrentData() {

        // task is executed async. of the UI
        new AsyncTask<VendorStoreCache, Void, Void>() {

            // The cache object handed to execute is persisted from a background thread.
            @Override
            protected Void doInBackground(VendorStoreCache... vendorCaches) {
                // check the presences of a persistor and valid vendor cache data to persist
                if(creditPersistor != null && vendorCaches != null && vendorCaches.length > 0)
                    creditPersistor.persist(vendorCaches[0]);

                return null;
            }

        }.execute(vendorStoreCache);
    }


    @Override
    public VendorStoreAdapter getAdapter() {
        return vendorStoreAdapter;
    }

    @Override
    public void addActivation(Date currentDate, ResolvedVendorActivationCode vendorActivationCode)
    {
        // A null code changes nothing: no store is updated, no codes are regenerated and nothing
        // is persisted.
        if(vendorActivationCode == null) // valid parameter ?
            return;

        // check whether vendor already registered in the store
        VendorReference vendorReference = isVendorAvailable(vendorActivationCode.getVendorId());

        // increment/add vendor activation in store as per remaining duration
        // re-calculate the activation duration (months of 30 days) in milliseconds
        long activationDuration = vendorActivationCode.getActivationDuration() * 30 * 24 * 60 * 60 * 1000L;

        // Months count as 30 days, so one month is 2,592,000,000 ms. For example, a duration of 3
        // gives 7,776,000,000 ms (90 days).
        if (vendorReference != null) {

            // get vendor store or update it
            IVendorStore vendorStore = getVendorStore(vendorReference);
            // check whether expired
            if (!vendorStore.isExpired(currentDate))
                vendorStore.increment(activationDuration);

            // if expired overwrite duration with activation padding with activationDate
            else {
                // An expired store restarts from currentDate, so the lapsed time is not credited.
                // An unexpired store is extended from its current expiration.
                Date expirationDate = new Date(currentDate.getTime() + activationDuration);
                vendorStore.setExpirationDate(expirationDate);
            }

        } else {
            // vendor not found in store - the vendor store is new (this is the initial vendor activation)
            long durationInMilliseconds = currentDate.getTime() + activationDuration;
            Date expirationDate = new Date(durationInMilliseconds);
            VendorReference vendor = new VendorReference(vendorActivationCode.getVendorAbbreviation(),
                                                         vendorActivationCode.getVendorId());
            VendorStoreImpl vendorStore = new VendorStoreImpl(new Date(currentDate.getTime() + activationDuration), vendor);
            // The new store is appended at the end. The list is only sorted when the default
            // activation is added.
            vendorStoreList.add(vendorStore);
        }

        // generate a new vendor activation request code and number
        generateNewVendorCodes();

        // store the vendor codes and the vendor stores instantaneously
        persistCurrentData();

        // notify adapter of modified vendor stores
        vendorStoreAdapter.notifyDataSetChanged();
    }

    // generate new vendor codes
    private void generateNewVendorCodes() {

        // The number must be set first because the code is generated from it. Every accepted
        // activation replaces both values.
        vendorStoreCache.setCurrentVendorActivationRequestNumber(creditCodeConsumer.createNewRequestNumber());
        vendorStoreCache.setCurrentVendorActivationRequestCode(creditCodeConsumer
                .generateActivationRequestCode(vendorStoreCache.getCurrentVendorActivationRequestNumber()));

    }


    /**
     * Returns whether the vendor is available in the store. If available returns the
     * vendor reference, or null otherwise.
     */
    @Override
    public VendorReference isVendorAvailable(int vendorId) {
        VendorReference vendorReference = null;
        // construct a vendor reference for the vendor ID
        final VendorReference vendorRef = new VendorReference(vendorId);
        for (IVendorStore vendorStore : vendorStoreList) {
            // Matches through VendorReference.equals against a reference built from the ID alone.
            // The first match wins, and the stored reference is returned. Null is returned when
            // nothing matches.
            if (vendorStore.getVendorReference().equals(vendorRef)) {
                vendorReference = vendorStore.getVendorReference();
                break;
            }
        }
        return vendorReference;
    }


    @Override
    public IVendorStore getVendorStore(VendorReference vendorReference) {
        IVendorStore vendorStore = null;
        for (VendorStoreImpl vs : vendorStoreList) {
            // Returns the first matching store, or null when none matches.
            if (vs.getVendorReference().equals(vendorReference)) {
                vendorStore = vs;
                break;
            }
        }
        return vendorStore;
    }

    @Override
    public byte[] getCurrentVendorActivationRequestCode() {
        return vendorStoreCache.getCurrentVendorActivationRequestCode();
    }

    @Override
    public byte[] getCurrentVendorActivationRequestNumber() {
        return vendorStoreCache.getCurrentVendorActivationRequestNumber();
    }


    @Override
    public CreditCodeConsumer getCreditCodeConsumer() {
        return creditCodeConsumer;
    }

    /**
     * Returns a fixed-size collection view of a snapshot of all vendors in the store.
     */
    @Override
    public Collection<IVendorStore> getAllVendors() {
        // This is a snapshot. Later additions to the store list do not appear in it, and it cannot
        // grow or shrink.
        return Arrays.asList(vendorStoreList.toArray(new IVendorStore[vendorStoreList.size()]));
    }

    @Override
    public Optional<String> getResolvedName(VendorReference vendorReference) {

        // get the vendor's vendor store
        IVendorStore vendorStore = getVendorStore(vendorReference);
        // if the vendor is found return the resolved name otherwise no name is available (resolved)
        return (vendorStore != null) ? Optional.of(vendorStoreAdapter.getVendorName(vendorStore)) : Optional.empty();
    }
}
