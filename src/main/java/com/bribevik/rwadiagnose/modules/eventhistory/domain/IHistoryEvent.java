/*
 * Defines the read side of a history event and two shared comparators that order events by hour of
 * occurrence.
 */
package com.bribevik.rwadiagnose.modules.eventhistory.domain;

import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticErrorCode;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Represents an event that is to be stored as a part of the history.
 * May be immutable.
 */
public interface IHistoryEvent {

    UUID getUuid();

    long getHourOfOccurance();

    List<DiagnosticErrorCode> getEventType();

    Comparator<IHistoryEvent> ASCENDING_COMPARATOR = new EventComparator();
    /**
     * setReversed flips the factor on this new instance and returns it, making a separate
     * descending comparator.
     */
    Comparator<IHistoryEvent> DESCENDING_COMPARATOR = new EventComparator().setReversed();

    class EventComparator implements Comparator<IHistoryEvent> {

        int reverseFactor;

        public EventComparator() {
            reverseFactor = 1;
        }

        Comparator<IHistoryEvent> setReversed() {
            reverseFactor = -1;
            return this;
        }

        @Override
        public int compare(IHistoryEvent e1, IHistoryEvent e2) {
            // Example: hours 5 and 8 give 5 - 8 = -3, so ascending puts 5 first, and the factor -1
            // makes it 3.
            return reverseFactor * (int) (e1.getHourOfOccurance() - e2.getHourOfOccurance());
        }

    }
}
