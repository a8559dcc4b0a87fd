/*
 * Keeps an ordered in-memory list of history events, with lookup by UUID, filtered copies,
 * whole-list replacement and removal, plus a list of change observers. Reads return new lists, so
 * a caller can change what it gets without touching the store. set replaces all contents and then
 * hands the observer loop to the activity's runOnUiThread, so each observer's callback runs on the
 * UI thread.
 */
package com.bribevik.rwadiagnose.modules.eventhistory.domain;

import android.app.Activity;
import android.util.Log;

import com.android.internal.util.Predicate;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class EventHistoryStorageImpl implements IEventHistoryStorage {
    private static final String LOG_TAG = "EventHistoryStorage";
    private final Activity context;
    /**
     * Holds events in the order the last set call gave them; reads and lookups walk that order
     * front to back.
     */
    private final LinkedList<IHistoryEvent> eventStore = new LinkedList<>();
    private final LinkedList<IEventHistoryStorageObserver> observers = new LinkedList<>();

    public EventHistoryStorageImpl(Activity context) {
        this.context = context;
    }


    @Override
    public List<IHistoryEvent> getAllEvents() {
        // Copies only the list; the event objects in it are the same ones the store holds.
        return new LinkedList<>(eventStore);
    }

    @Override
    public List<IHistoryEvent> getAllEvents(Predicate<IHistoryEvent> filter
    ) {
        // Matches keep their store order; for example, a filter for hour above 10 over hours 5, 12
        // and 20 returns the 12 and 20 events.
        LinkedList<IHistoryEvent> toReturn = new LinkedList<>();
        for (IHistoryEvent event : eventStore) {
            if (filter.apply(event)) {
                toReturn.add(event);
            }
        }
        return toReturn;
    }

    @Override
    public void set(List<IHistoryEvent> events) {
        eventStore.clear();
        eventStore.addAll(events);
        // notify
        notifyObserversOnUiThread();
    }

    @Override
    public IHistoryEvent delete(UUID uuid) {
        if (uuid == null) {
            return null;
        }

        // Removes just the first event whose UUID matches and returns it; null means no event
        // matched.
        Iterator<IHistoryEvent> it = eventStore.iterator();
        while (it.hasNext()) {
            IHistoryEvent event = it.next();
            if (event.getUuid().equals(uuid)) {
                it.remove();
                return event;
            }
        }

        return null;
    }

    @Override
    public IHistoryEvent get(UUID uuid) {
        if (uuid == null) {
            return null;
        }

        Iterator<IHistoryEvent> it = eventStore.iterator();
        while (it.hasNext()) {
            IHistoryEvent event = it.next();
            if (event.getUuid().equals(uuid)) {
                return event;
            }
        }

        return null;
    }

    private void notifyObserversOnUiThread() {
        // runOnUiThread runs the loop at once when called on the UI thread and otherwise posts it.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (IEventHistoryStorageObserver o : observers) {
                    o.onStorageDataChanged();
                }
            }
        });
    }

    @Override
    public void addObserver(IEventHistoryStorageObserver observer) {
        Log.i(LOG_TAG, "Number of existing observers: " + observers.size());
        // Equal observers are kept once, so registering twice still gives one callback per change.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void removeObserver(IEventHistoryStorageObserver observer) {
        if (observers.contains(observer)) {
            observers.remove(observer);
        }
    }
}
