/*
 * Robolectric tests of VendorStoreManagerImpl.addActivation. Each resolved code for VENDOR_ID
 * creates or extends that vendor's store by its months, replaces the request number and code, and
 * is persisted, so a new ActivationStorePersistor reads the same values back. setUp runs the
 * manager's AsyncTasks inline and initiates the persistor on empty storage. It then builds the
 * manager, registers an observer that flags adapter changes, and idles the main looper so the
 * first load and its notification finish before any test runs. activate() wraps each activation
 * with these checks, and expiration() reads the vendor's current expiry.
 */
package com.bribevik.rwadiagnose.activations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Looper;

import com.bribevik.rwadiagnose.MainActivity;
import com.bribevik.rwadiagnose.providers.AppDataSettings;
import com.quavaria.creditcodeconsumer.codeio.CreditCodeConsumer;
import com.quavaria.creditcodeconsumer.model.ResolvedVendorActivationCode;

import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * addActivation with codes as ActivationDialogWizard hands them over once they resolved; the
 * decryption check itself is not passed here.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorStoreManagerImplTest
{
    /**
     * Used both for the CreditCodeConsumer and as the second field of each resolved code, so the
     * two agree.
     */
    private static final byte[] INSTANCE_ID = {1, 2, 3, 4, 5, 6, 7, 8};
    private static final Date NOW = new Date(1_700_000_000_000L);
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final int VENDOR_ID = 7;

    private Context context;
    private AppDataSettings settings;
    private VendorStoreManagerImpl manager;
    /**
     * Set by the observer registered in setUp when the adapter reports a change.
     */
    private boolean adapterNotified;

    @Before
    @SuppressWarnings("deprecation") // AsyncTask, which the manager uses, is deprecated itself
    public void setUp() throws InstantiationException
    {
        // The manager loads and persists in AsyncTasks: run them on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Settings and persistor share the fixed date NOW, so expiry sums are exact.
        context = RuntimeEnvironment.getApplication();
        settings = new AppDataSettings();
        settings.setCurrentDate(NOW);
        ActivationStorePersistor persistor = new ActivationStorePersistor(context, settings);
        // Run before the manager reads storage; with nothing stored this is a first start.
        persistor.initiate();
        // The constructor only needs the activity for the adapter's layout inflater.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        // The settings object is shared with the persistor, so both see the same current date.
        manager = new VendorStoreManagerImpl(activity, new CreditCodeConsumer(INSTANCE_ID), persistor, settings);
        manager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                adapterNotified = true;
            }
        });
        // Lets results posted to the main thread, such as the first load's adapter update, arrive
        // before the tests check them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartShowsTheDefaultActivation()
    {
        // setUp is a first start: nothing was persisted, so loading adds the default activation.
        assertEquals(1, manager.getAllVendors().size());
        // Shows the first load notified the adapter, not just filled the list.
        assertTrue(adapterNotified);
    }

    @Test
    public void nullCodeChangesNothing()
    {
        byte[] code = manager.getCurrentVendorActivationRequestCode();
        int vendors = manager.getAllVendors().size();

        manager.addActivation(NOW, null);

        // assertSame checks that the very same array is kept, so a null code neither generated nor
        // stored a new request code.
        assertSame(code, manager.getCurrentVendorActivationRequestCode());
        assertEquals(vendors, manager.getAllVendors().size());
    }

    @Test
    public void newVendorExpiresAfterTheMonthsGiven()
    {
        // 3 months give 90 days, so a month counts as 30 days.
        activate(NOW, 3);

        IVendorStore store = manager.getVendorStore(new VendorReference(VENDOR_ID));
        assertEquals("ABC", store.getVendorName());
        assertEquals(NOW.getTime() + 90 * DAY, store.getExpirationDate().getTime());
    }

    @Test
    public void unexpiredVendorIsExtendedAndExpiredOneRestartsFromCurrentDate()
    {
        activate(NOW, 3);
        // At day 10 the store, expiring at day 90, is still valid, so 2 months (60 days) are added
        // to its expiry: 90 + 60 = 150, not 10 + 60 = 70.
        activate(new Date(NOW.getTime() + 10 * DAY), 2);
        assertEquals(NOW.getTime() + 150 * DAY, expiration());

        Date afterExpiry = new Date(NOW.getTime() + 200 * DAY);
        // At day 200 the store had expired at day 150, so one month counts from day 200, ending at
        // day 230.
        activate(afterExpiry, 1);
        assertEquals(afterExpiry.getTime() + 30 * DAY, expiration());
    }

    /**
     * Adds an activation of VENDOR_ID and checks that a new request number and code replaced the
     * old ones and that a new persistor reads back what the manager holds.
     */
    private void activate(Date currentDate, int months)
    {
        // The code's third field carries the current request number, as a resolved code from the
        // wizard would.
        byte[] oldNumber = manager.getCurrentVendorActivationRequestNumber();
        byte[] oldCode = manager.getCurrentVendorActivationRequestCode();

        manager.addActivation(currentDate, new ResolvedVendorActivationCode(null, INSTANCE_ID,
                oldNumber, VENDOR_ID, "ABC", months));

        assertFalse(Arrays.equals(oldNumber, manager.getCurrentVendorActivationRequestNumber()));
        assertFalse(Arrays.equals(oldCode, manager.getCurrentVendorActivationRequestCode()));
        // The replacement code is 16 bytes long.
        assertEquals(16, manager.getCurrentVendorActivationRequestCode().length);
        // A new persistor on the same context reads the stored data separately from the manager's
        // copy in memory.
        VendorStoreCache stored = new ActivationStorePersistor(context, settings).retrieve();
        assertArrayEquals(manager.getCurrentVendorActivationRequestCode(), stored.getCurrentVendorActivationRequestCode());
        assertArrayEquals(manager.getCurrentVendorActivationRequestNumber(), stored.getCurrentVendorActivationRequestNumber());
        // get() throws if the vendor was not persisted, failing the test.
        VendorStoreImpl storedVendor = stored.getStoreList().stream()
                .filter(store -> store.getVendorId() == VENDOR_ID).findFirst().get();
        assertEquals(expiration(), storedVendor.getExpirationDate().getTime());
    }

    private long expiration()
    {
        return manager.getVendorStore(new VendorReference(VENDOR_ID)).getExpirationDate().getTime();
    }
}
