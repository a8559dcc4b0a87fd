package com.bribevik.rwadiagnose.activations;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.bribevik.rwadiagnose.credits.CreditStore;
import com.bribevik.rwadiagnose.credits.CreditStoreCache;
import com.bribevik.rwadiagnose.providers.IAppDataSettings;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Keeps the vendor activation list as one JSON text file in app-private storage. The format
 * version lives in shared preferences under STORAGE_VERSION_KEY.
 */
public class ActivationStorePersistor
{

    private static final String STORAGE_FILE = "chhsdDSzu58nns.so";
    private static final String STORAGE_VERSION_KEY = "STORAGE_VERSION_KEY";
    private static final String LOGTAG = "ActStorePersistor";
    /**
     * 30 * 1000 * 60 * 60 * 24 = 2,592,000,000 ms. The long suffixes matter: this exceeds
     * Integer.MAX_VALUE (2,147,483,647).
     */
    private static final long DURATION_AFTER_MIGRATION = 30L * 1000L * 60L * 60L * 24L; // 30 days in ms
    /**
     * Any other stored version makes initiate call migrateStorage. Raising this needs a matching
     * conversion there.
     */
    private static final int CURRENT_STORAGE_VERSION = 2;

    private final Context context;
    private final IAppDataSettings appDataSettings;

    public ActivationStorePersistor(Context context, IAppDataSettings appDataSettings)
    {
        this.context = context;
        this.appDataSettings = appDataSettings;
    }

    /**
     * Must run before retrieve or persist. Returns false only when version and file disagree: the
     * version is current but the file is missing, or there is no version but the file exists.
     */
    public boolean initiate()
    {
        // null means no version was ever written, which is treated as a first run.
        Integer version = readStorageVersion();
        if (version != null) // Version can be read - so looks not like first app run - information present in shared prefs
        {
            Log.i(LOGTAG, "Storage version read: "+ version);
            if (!version.equals(CURRENT_STORAGE_VERSION)) // Version on device different to current (source code)
            {
                Log.i(LOGTAG, "Storage version on device different to current storage version ("
                        + CURRENT_STORAGE_VERSION + "). Migration of data required.");
                // Every differing version, higher or lower, goes through the same conversion from
                // the CreditStoreCache format.
                migrateStorage(version);
            }
            else
            {
                Log.i(LOGTAG, "Verifying existance of storage file...");
                if (isStorageFilePresent())
                {
                    Log.i(LOGTAG, "Everything ok - storage file present");
                }
                else // Should not occur
                {
                    Log.e(LOGTAG, "Error occured, storage file not present. This situation should never occur!");
                    return false;
                }
            }
        }
        else // No version on device - seems like first run
        {
            Log.i(LOGTAG, "Storage version could not be read, checking availability of storage file...");
            if (!isStorageFilePresent())
            {
                Log.i(LOGTAG, "Confirming that storage file is not present. Situation as expected. " +
                        "Initiating storage version and blank storage file.");
                writeStorageVersion(CURRENT_STORAGE_VERSION);
                // An empty file stands for a store with no entries; load returns null for it.
                writeToStorageFile("");
            }
            else
            {
                Log.e(LOGTAG, "Storage file is present! This situation should never occur!");
                return false;
            }
        }
        return true;

    }

    /**
     * Converts the stored data from the old storage format to the current one
     * and updates the stored storage version.
     *
     * @param version storage version found on the device
     */

    private void migrateStorage(int version)
    {
        // Migrated entries get an expiration date of DURATION_AFTER_MIGRATION from now.

        if (isStorageFilePresent()) // There should be always a file present
        {
            // An empty or unreadable file gives null here.
            CreditStoreCache cache = loadOld();
            if(cache != null && !cache.getStoreList().isEmpty()) // If there is something stored in internal storage
            {
                // Fresh cache, so the request code and number start as null. Only the converted
                // stores are carried over.
                VendorStoreCache vendorCache = new VendorStoreCache();
                List<VendorStoreImpl> storeList = vendorCache.getStoreList();

                // Iterates the old CreditStore files
                for (CreditStore store: cache.getStoreList())
                {
                    // Old vendor IDs are two-byte arrays, so they are converted in the following order:

                    // 1. Create a ByteBuffer wrapping the vendorId padded with two leading 0s
                    ByteBuffer bb = ByteBuffer.wrap(ArrayUtils.addAll(new byte[]{0, 0}, store.getVendorReference().getId()[0], store.getVendorReference().getId()[1]));
                    // 2. Inform ByteBuffer, that data is in BigEndian order.
                    bb.order(ByteOrder.BIG_ENDIAN);
                    // 3. Get Integer
                    int convertedVendorInt = bb.getInt();
                    Log.i(LOGTAG, "Converted vendorId to:" +convertedVendorInt);
                    // 4. Create VendorReference
                    VendorReference vendorReference = new VendorReference(store.getVendorReference().getName(), convertedVendorInt);
                    // 5. Create VendorStore
                    VendorStoreImpl vendorStore = new VendorStoreImpl(this.appDataSettings.getCurrentDate(), vendorReference);
                    // 6. Increment expiration date by predefined constant.
                    vendorStore.increment(DURATION_AFTER_MIGRATION);
                    // 7. Add to new vendor list.
                    storeList.add(vendorStore);
                }
                // Overwrites the old file with the new JSON format.
                store(vendorCache); // Rewrite the old to new storage
            }
            else // Should never happen
            {
                // An old file that is empty or lists no stores is replaced by an empty one.
                writeToStorageFile("");
            }
        }
        else // Should never happen
        {
            writeToStorageFile("");
        }
        // Written only after the file has been rewritten, so the version never claims the new
        // format before the file holds it.
        writeStorageVersion(CURRENT_STORAGE_VERSION); // Update storage version to current version
    }

    /**
     * Replaces the whole file (MODE_PRIVATE, no append), using the platform default charset.
     * Errors are only logged; callers are not told.
     */
    private void writeToStorageFile(String data)
    {
        FileOutputStream outputStream = null;
        try {
            outputStream = this.context.openFileOutput(STORAGE_FILE, Context.MODE_PRIVATE);

            outputStream.write(data.getBytes());

            outputStream.close();
        } catch (IOException ex)
        {
            Log.e(LOGTAG, "Exception occured when writing the storage file! Ex: " + ex);
        }
        finally
        {
            try {
                if (outputStream != null)
                {
                    outputStream.close();
                }
            } catch (IOException ex)
            {
                Log.e(LOGTAG, "Exception occured when closing the storage file writer! Ex: " + ex);
            }

        }
    }

    /**
     * Returns "" if the file cannot be opened or read. Lines are joined without separators, which
     * is enough for single-line JSON as Gson writes it by default.
     */
    private String readStorageFile()
    {
        String str = "";

        BufferedReader in = null;
        try {
            FileInputStream fis = this.context.openFileInput(STORAGE_FILE);
            InputStreamReader isr = new InputStreamReader(fis);
            in = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();
            String line;

            while ((line = in.readLine()) != null) {
                sb.append(line);
            }

            str = sb.toString();

        } catch (IOException ex)
        {
            Log.e(LOGTAG, "Exception occured when reading the storage file! Ex: " + ex);
        }
        finally
        {
            try {
                if (in != null)
                {
                    in.close();
                }
            } catch (IOException ex) {
                Log.e(LOGTAG, "Exception occured when closing the storage file reader streams! Ex: " + ex);
            }

        }
        return str;
    }

    private boolean isStorageFilePresent()
    {
        boolean fileIstPresent = false;
        // Checks the app's private files directory listing by exact name.
        for (String file: this.context.fileList())
        {
            if (file.equals(STORAGE_FILE))
            {
                fileIstPresent = true;
                break;
            }
        }
        return fileIstPresent;
    }

    private Integer readStorageVersion()
    {
        Log.i(LOGTAG, "Reading storage version from shared preferences.");
        SharedPreferences prefs = this.context.getSharedPreferences(STORAGE_VERSION_KEY, Context.MODE_PRIVATE);
        // -1 is the default when the key is absent. A stored -1 would therefore read as no
        // version.
        int storageVersion = prefs.getInt(STORAGE_VERSION_KEY, -1);
        if(storageVersion != -1) // -1 means no version stored yet
        {
            return storageVersion;
        }
        else
        {
            return null;
        }
    }

    private void writeStorageVersion(int version)
    {
        Log.i(LOGTAG, "Write storage version to shared preferences. Version: "+ version);
        SharedPreferences prefs = this.context.getSharedPreferences(STORAGE_VERSION_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(STORAGE_VERSION_KEY, version);
        // commit rather than apply, so the version is on disk before initiate returns.
        editor.commit(); //Synchronously
    }

    public void persist(VendorStoreCache credits)
    {
        store(credits);
    }

    private void store(VendorStoreCache credits)
    {
        // Gson writes the fields of the cache, including storeList and both request byte arrays.
        String json = new Gson().toJson(credits);
        writeToStorageFile(json);
    }

    /**
     * Returns null when the file is empty or unreadable.
     */
    public VendorStoreCache retrieve()
    {
        return load();
    }

    /**
     * This method assumes that storage was migrated, ie it assumes that storage version is current.
     * The application must therefore first call the initate method.
     *
     * @return the stored cache, or null if the storage file is empty
     */
    private VendorStoreCache load()
    {
        String json = readStorageFile();
        VendorStoreCache cache = null;

        if(!json.isEmpty())
        {
            cache = new Gson().fromJson(json, VendorStoreCache.class);
        }

        return cache;
    }

    // This loading method is only to be used for migration from the old storage format
    private CreditStoreCache loadOld()
    {
        String json = readStorageFile();
        CreditStoreCache cache = null;

        if(!json.isEmpty())
        {
            cache = new Gson().fromJson(json, CreditStoreCache.class);
        }

        return cache;
    }

}
