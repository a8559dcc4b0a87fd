package com.bribevik.rwadiagnose.modules.eventhistory.domain;

import com.android.internal.util.Predicate;

import java.util.List;
import java.util.UUID;

/**
 * Store of history events addressed by uuid, with observers for changes.
 */
public interface IEventHistoryStorage {


    /**
     * Retrieves all stored events
     */
    List<IHistoryEvent> getAllEvents();

    /**
     * Retrieves all stored events that are yielding true to the given filter.
     */
    List<IHistoryEvent> getAllEvents(Predicate<IHistoryEvent> filter);

    /**
     * Overwrites any previous storage with the provided event data
     */
    void set(List<IHistoryEvent> events);

    /**
     * Removes the events identified by the given uuid
     *
     * @return The Event that has been removed if any
     */
    IHistoryEvent delete(UUID uuid);

    /**
     * Retrieves the events identified by the given uuid
     */
    IHistoryEvent get(UUID uuid);

    /**
     * Change callback; EventHistoryStorageImpl calls it on the UI thread after set.
     */
    interface IEventHistoryStorageObserver {
        void onStorageDataChanged();
    }

    /**
     * Adds the supplied observer
     *
     * @param observer the instance that shall be notified about storage changes
     */
    void addObserver(IEventHistoryStorageObserver observer);

    /**
     * Removes the supplied observer so it will no longer be notified about storage changes
     */
    void removeObserver(IEventHistoryStorageObserver observer);
}
