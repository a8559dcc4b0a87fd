/*
 * Robolectric tests of ActivationStorePersistor.initiate on app-private storage. One test writes a
 * version-1 store, a Gson-serialized CreditStoreCache in the persistor's file with version 1 in
 * the preferences, and checks it is converted into vendor stores; the other starts with nothing
 * written. Both end with storage version 2. Each test gets a fresh persistor whose AppDataSettings
 * date is fixed at NOW, so expiry dates can be compared exactly.
 */
package com.bribevik.rwadiagnose.activations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.bribevik.rwadiagnose.credits.CreditStore;
import com.bribevik.rwadiagnose.credits.CreditStoreCache;
import com.bribevik.rwadiagnose.credits.VendorReferenceOld;
import com.bribevik.rwadiagnose.providers.AppDataSettings;
import com.google.gson.Gson;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Storage versions: migration of the old credit store, and the first run.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationStorePersistorTest
{
    // The persistor's private file and preference names.
    private static final String STORAGE_FILE = "chhsdDSzu58nns.so";
    /**
     * Serves as both the preferences file name and the key inside it, as prefs() shows.
     */
    private static final String VERSION_KEY = "STORAGE_VERSION_KEY";
    /**
     * A fixed current date, so the expected expiry is exact rather than depending on the clock.
     */
    private static final Date NOW = new Date(1_700_000_000_000L);
    /**
     * Milliseconds in a day, 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Context context;
    private ActivationStorePersistor persistor;

    @Before
    public void setUp()
    {
        context = RuntimeEnvironment.getApplication();
        AppDataSettings settings = new AppDataSettings();
        settings.setCurrentDate(NOW);
        persistor = new ActivationStorePersistor(context, settings);
    }

    @Test
    public void versionOneCreditStoreBecomesVendorStoresForThirtyDays() throws IOException
    {
        CreditStoreCache old = new CreditStoreCache();
        // Each old store carries a vendor name and a two-byte id.
        old.getStoreList().add(new CreditStore(5, new VendorReferenceOld("LK", new byte[]{0x01, 0x02})));
        old.getStoreList().add(new CreditStore(0, new VendorReferenceOld("FM", new byte[]{0x00, (byte) 0xFE})));
        try (FileOutputStream out = context.openFileOutput(STORAGE_FILE, Context.MODE_PRIVATE))
        {
            // The file holds the old cache as UTF-8 JSON.
            out.write(new Gson().toJson(old).getBytes(StandardCharsets.UTF_8));
        }
        // commit writes synchronously, so initiate reads version 1.
        prefs().edit().putInt(VERSION_KEY, 1).commit();

        // initiate reports success after migrating.
        assertTrue(persistor.initiate());

        List<VendorStoreImpl> stores = persistor.retrieve().getStoreList();
        assertEquals(2, stores.size());
        // Big-endian: {0x01, 0x02} is 258, {0x00, 0xFE} is 254.
        assertEquals(258, stores.get(0).getVendorId());
        assertEquals("LK", stores.get(0).getVendorName());
        assertEquals(254, stores.get(1).getVendorId());
        for (VendorStoreImpl store : stores)
        {
            // Every store expires 30 days after NOW whatever its first constructor value (5 or 0):
            // 1,700,000,000,000 + 30 × 86,400,000 = 1,702,592,000,000.
            assertEquals(NOW.getTime() + 30 * DAY, store.getExpirationDate().getTime());
        }
        // After migration the stored version moves from 1 to 2.
        assertEquals(2, prefs().getInt(VERSION_KEY, -1));
    }

    @Test
    public void firstRunStartsEmptyWithVersionTwo()
    {
        assertTrue(persistor.initiate());

        // With nothing stored, retrieve gives null rather than an empty cache, so callers must
        // check for null.
        assertNull(persistor.retrieve());
        assertEquals(2, prefs().getInt(VERSION_KEY, -1));
    }

    private SharedPreferences prefs()
    {
        return context.getSharedPreferences(VERSION_KEY, Context.MODE_PRIVATE);
    }
}
