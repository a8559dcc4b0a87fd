package com.bribevik.rwadiagnose.modules.eventhistory.adapters;

import android.support.v4.widget.SwipeRefreshLayout;

import com.bribevik.rwadiagnose.io.bluetooth.BtProtocolController;
import com.bribevik.rwadiagnose.modules.eventhistory.domain.IEventHistoryStorage;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Listener for the swipe-down on display refresh - after each swipe event, a new record of detected errors is requested from the 
 * connected remote reference device.
 */

public class EventLogRefreshListener implements SwipeRefreshLayout.OnRefreshListener, IEventHistoryStorage.IEventHistoryStorageObserver {

    private final SwipeRefreshLayout refreshLayout;

    private final BtProtocolController btProtocolController;

    /**
     * Allows at most one event log request from swipes at a time. Only a storage change clears the
     * flag.
     */
    private final AtomicBoolean isRefreshPending;

    public EventLogRefreshListener(SwipeRefreshLayout refreshLayout, BtProtocolController btProtocolController) {
        this.refreshLayout = refreshLayout;
        this.btProtocolController = btProtocolController;

        this.isRefreshPending = new AtomicBoolean(false);

        // Set this instance as listener implementation
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Handle swipe-down -- initiates a new EventLog entry request
     */
    @Override
    public void onRefresh() {
        // While a request is pending, further swipes send nothing. If no storage update arrives,
        // swiping never requests again.
        if (!isRefreshPending.get()) {
            // Mark refresh as pending
            isRefreshPending.set(true);

            // Request eventlog update
            btProtocolController.requestEventLog();
        }
        // If refresh is pending, nothing is performed here (Tasks will be handled by storage data changed methods)
    }

    /**
     * On resolved storage update, unmark a possible pending request & disable the refresh icon.
     */
    @Override
    public void onStorageDataChanged() {
        isRefreshPending.set(false);
        // Ends the spinner on any storage change, including ones not started by a swipe.
        refreshLayout.setRefreshing(false);
    }
}
