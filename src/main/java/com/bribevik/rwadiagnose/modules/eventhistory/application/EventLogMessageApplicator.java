package com.bribevik.rwadiagnose.modules.eventhistory.application;

import com.bribevik.rwadiagnose.io.bluetooth.IMessageDispatcher;
import com.bribevik.rwadiagnose.io.bluetooth.protocol.AbstractComMessage;
import com.bribevik.rwadiagnose.io.bluetooth.protocol.EventLogMessage;
import com.bribevik.rwadiagnose.modules.eventhistory.domain.IEventHistoryStorage;
import com.bribevik.rwadiagnose.modules.eventhistory.domain.IHistoryEvent;

import java.util.LinkedList;
import java.util.List;

/**
 * Rotates the decoded list so the entry at startIndex comes first, then replaces the storage
 * contents with it.
 */
public class EventLogMessageApplicator implements IMessageDispatcher.MessageDispatcherReceiver<EventLogMessage> {

    private final IEventHistoryStorage storage;

    public EventLogMessageApplicator(IEventHistoryStorage storage) {
        this.storage = storage;
    }

    @Override
    public void receive(EventLogMessage message) {
        // Determine the correct order of the list -- use the startIndex as composite separator
        LinkedList<IHistoryEvent> toProcess = new LinkedList<>();

        List<IHistoryEvent> logContent = message.getLogContent();
        // The index is clamped to [0, size]. For example, [A,B,C,D,E] with a start of 2 becomes
        // [C,D,E,A,B]. A start of 7 clamps to 5 and leaves the order unchanged.
        int startIndex = Math.max(0, Math.min(message.getStartIndex(), logContent.size()));

        // Add all list entries between startIndex and the end of the list
        toProcess.addAll(logContent.subList(startIndex, logContent.size()));
        // Add all existing list entries before startIndex (if non-zero)
        if (startIndex!=0) {
            toProcess.addAll(logContent.subList(0, startIndex));
        }

        // Apply calculated collection contents to storage
        storage.set(toProcess);
    }

    /**
     * Accepts only EventLogMessage instances, matching the type that receive expects.
     */
    @Override
    public boolean apply(AbstractComMessage msg) {
        // Only apply for EventLogMessage subclasses
        return msg instanceof EventLogMessage;
    }
}
