package com.bribevik.rwadiagnose;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.bribevik.rwadiagnose.activations.IVendorStoreManager;
import com.bribevik.rwadiagnose.dialogs.activation.ActivationDialogWizard;
import com.bribevik.rwadiagnose.io.bluetooth.BtProtocolController;
import com.bribevik.rwadiagnose.io.bluetooth.MessageDispatcher;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticModel;
import com.bribevik.rwadiagnose.modules.ModuleManager;
import com.bribevik.rwadiagnose.providers.IAppDataSettings;

import java.util.Optional;

import layout.about.AboutFragment;
import layout.bootup.BootupFragment;
import layout.diagnostic.BtDeviceConnectFragment;
import layout.diagnostic.DiagnosticFragment;
import layout.manuals.ManualsFragment;

/**
 * The app's only activity. It starts on boot-up, then shows the main screens chosen in the action
 * bar, and hands the modules the dispatcher, menu and overlay they use.
 */
public class MainActivity extends FragmentActivity implements BootupFragment.IBootupListener {
    private static final int REQUEST_LOCATION_PERMISSION = 1;

    private final MessageDispatcher messageDispatcher = new MessageDispatcher();
    private ModuleManager moduleManager;
    private IAppDataSettings appDataSettings = null;
    private Menu optionsMenu = null;
    private MenuItem notificationsMenuItem = null;
    private View overlayMasterSlave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        overlayMasterSlave = findViewById(R.id.overlay_master_slave);

        moduleManager = ModuleManager.getInstance(this);

        // The GPS date source and Bluetooth discovery need the location permission, so boot-up
        // starts once it was asked for.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            showScreen(new BootupFragment());
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            showScreen(new BootupFragment());
        }
    }

    @Override
    protected void onDestroy() {
        moduleManager.shutdownAllModules();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The modules start once, when the menu exists, so an early app-version answer finds the
        // notifications badge.
        if (optionsMenu == null) {
            moduleManager.initAll();
        }
        optionsMenu = menu;
        notificationsMenuItem = menu.findItem(R.id.menu_notifications);
        // The main screens need the store manager, which exists once boot-up completed.
        menu.setGroupVisible(R.id.menu_group_screens, appDataSettings != null);
        moduleManager.performActivityLoaded();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_diagnose:
                showScreen(new BtDeviceConnectFragment());
                return true;
            case R.id.menu_activations:
                ListFragment activations = new ListFragment();
                activations.setListAdapter(getStoreManager().getAdapter());
                showScreen(activations);
                return true;
            case R.id.menu_manuals:
                showScreen(new ManualsFragment());
                return true;
            case R.id.menu_about:
                showScreen(new AboutFragment());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void notifyBootupCompleted(IAppDataSettings appDataSettings) {
        this.appDataSettings = appDataSettings;
        showScreen(new BtDeviceConnectFragment());
        // The menu is not built again, so the notifications badge keeps its state.
        if (optionsMenu != null) {
            optionsMenu.setGroupVisible(R.id.menu_group_screens, true);
        }
    }

    /**
     * Called once the connection was verified: the modules get the connection, then the
     * diagnostic pages are shown.
     */
    public void deviceConnectionEstablished(DiagnosticModel model, BtProtocolController btController) {
        moduleManager.performDeviceConnectUpdate(btController, model);
        DiagnosticFragment diagnosticFragment = new DiagnosticFragment();
        diagnosticFragment.setModel(model);
        diagnosticFragment.setBtController(btController);
        diagnosticFragment.setVendorStoreManager(getStoreManager());
        diagnosticFragment.setAppDataSetting(appDataSettings);
        showScreen(diagnosticFragment);
    }

    /**
     * Called when the controller is gone: back to the device search with fresh device modules.
     */
    public void deviceConnectionDestroyed() {
        showScreen(new BtDeviceConnectFragment());
        moduleManager.performDeviceReInit();
    }

    public void runActivationCodeWizard() {
        new ActivationDialogWizard(getStoreManager(), getFragmentManager(), appDataSettings).runWizard();
    }

    public MessageDispatcher getMessageDispatcher() {
        return messageDispatcher;
    }

    public IVendorStoreManager getStoreManager() {
        return appDataSettings.getStoreManager();
    }

    public IAppDataSettings getAppDataSettings() {
        return appDataSettings;
    }

    public View getOverlayMasterSlave() {
        return overlayMasterSlave;
    }

    public Optional<MenuItem> getNotificationsMenuItem() {
        return Optional.ofNullable(notificationsMenuItem);
    }

    private void showScreen(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, fragment)
                .commitAllowingStateLoss();
    }
}
