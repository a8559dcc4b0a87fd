/*
 * Collects an hour and a list of error codes through chained setters and turns them into a new
 * event; each create call yields a fresh random UUID.
 */
package com.bribevik.rwadiagnose.modules.eventhistory.domain;

import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticErrorCode;

import java.util.List;

public class HistoryEventBuilder {
    private long hourOfOccurance;
    private List<DiagnosticErrorCode> eventType;

    public HistoryEventBuilder() {
    }

    public HistoryEventBuilder setHourOfOccurance(long hourOfOccurance) {
        this.hourOfOccurance = hourOfOccurance;
        return this;
    }

    public HistoryEventBuilder setEventType(List<DiagnosticErrorCode> eventType) {
        this.eventType = eventType;
        return this;
    }

    /**
     * Setters not called leave 0 and null to pass through.
     */
    public IHistoryEvent createIHistoryEvent() {
        return new HistoryEventImpl(hourOfOccurance, eventType);
    }
}
