/*
 * Holds an hour, a list of error codes and a random UUID drawn at construction; equality and
 * hashing rest on the UUID alone.
 */
package com.bribevik.rwadiagnose.modules.eventhistory.domain;

import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticErrorCode;

import java.util.List;
import java.util.UUID;

public class HistoryEventImpl implements IHistoryEvent {
    private final UUID uuid;
    private final long hourOfOccurance;
    private final List<DiagnosticErrorCode> eventType;

    public HistoryEventImpl(long hourOfOccurance, List<DiagnosticErrorCode> eventType) {
        this.hourOfOccurance = hourOfOccurance;
        // The list reference is kept as given, so later changes to that list show through
        // getEventType.
        this.eventType = eventType;
        this.uuid = UUID.randomUUID();
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    @Override
    public long getHourOfOccurance() {
        return hourOfOccurance;
    }

    @Override
    public List<DiagnosticErrorCode> getEventType() {
        return eventType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check keeps subclass instances unequal, and two events with the same
        // hour and codes but different UUIDs are unequal too.
        if (o == null || getClass() != o.getClass()) return false;
        HistoryEventImpl that = (HistoryEventImpl) o;
        if (!uuid.equals(that.uuid)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("HistoryEventImpl{");
        sb.append("uuid=").append(uuid);
        sb.append(", hourOfOccurance=").append(hourOfOccurance);
        sb.append(", eventType=").append(eventType);
        sb.append('}');
        return sb.toString();
    }
}
