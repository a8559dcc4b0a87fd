/*
 * Gives the app a persistent 8-byte instance ID kept as hex in a private SharedPreferences file.
 * The constructor loads the stored ID or, when none is stored, generates a random one and writes
 * it back so later instances reuse it. The result is fixed for the object's life.
 */
package com.bribevik.rwadiagnose.providers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.quavaria.creditcodeconsumer.codeio.CodeFormatter;

import java.security.SecureRandom;

public class AppInstanceIdProviderImpl implements IAppInstanceIdProvider {
    private static final String SHARED_PREFS_FILE = "AppInstancePrefs";
    private static final String APP_INSTANCE_ID_IDENTIFIER = "app_instance_id_identifier";

    // The app instance id
    private final byte[] appInstanceId;

    public AppInstanceIdProviderImpl(final Activity activity){
        this.appInstanceId = initAppInstanceId(activity);
    }

    private byte[] initAppInstanceId(final Activity activity){
        byte[] bytes = null;

        final SharedPreferences sharedPref = activity.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);

        // Load
        String hexId = sharedPref.getString(APP_INSTANCE_ID_IDENTIFIER, "");
        if(hexId != ""){
            bytes = CodeFormatter.hexStringToByteArray(hexId);
            // A stored value that decodes to null or zero bytes leaves the ID null rather than
            // generating a new one.
            if(bytes == null || bytes.length <=0){
                return null;
            }
        }
        else{
            // Not found in shared prefs, so create
            bytes = generateAppInstanceId();

            // Store
            storeAppInstanceId(sharedPref, bytes);
        }

        return bytes;
    }

    private byte[] generateAppInstanceId(){
        SecureRandom random = new SecureRandom();
        // Eight bytes from SecureRandom, so 16 hex characters once stored.
        byte bytes[] = new byte[8];
        random.nextBytes(bytes);

        return bytes;
    }

    private void storeAppInstanceId(final SharedPreferences sharedPref, byte[] bytes){
        SharedPreferences.Editor editor = sharedPref.edit();

        String hexId = CodeFormatter.bytesToHex(bytes);
        if(!hexId.isEmpty()){
            editor.putString(APP_INSTANCE_ID_IDENTIFIER, hexId);
            // commit writes synchronously, so the ID is on disk before the constructor returns.
            editor.commit();
        }
    }

    @Override
    public byte[] getAppInstanceId() {
        return this.appInstanceId;
    }
}
