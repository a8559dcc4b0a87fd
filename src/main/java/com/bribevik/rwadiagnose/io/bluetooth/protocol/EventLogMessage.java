/*
 * Carries the history events of an event log message together with the index given at
 * construction, and renders both as multi-line text. The constructor hands the base class the ELM
 * type, the 1001 size constant and 1.
 */
package com.bribevik.rwadiagnose.io.bluetooth.protocol;

import com.bribevik.rwadiagnose.modules.eventhistory.domain.IHistoryEvent;

import java.util.List;

public class EventLogMessage extends AbstractComMessage {
	private final List<IHistoryEvent> logContent;
	private final int startIndex;
	/**
	 * The same 1001 is written literally in MessageHeader for ELM headers, so the two values must
	 * change together.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private static final int EXPECTED_DATA_SIZE_V1 = 1001;

	EventLogMessage(List<IHistoryEvent> logContent, int lastEntryIndex) {
		super(MessageType.ELM, EXPECTED_DATA_SIZE_V1, 1);
		this.logContent = logContent;
		this.startIndex = lastEntryIndex;
	}

	public List<IHistoryEvent> getLogContent() {
		return logContent;
	}

	public int getStartIndex() {
		return startIndex;
	}

	@Override
	public String getContentString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("Event Log Message:");
		strBuilder.append("Message Version: ").append(getMessageVersion()).append("\n");
		strBuilder.append("Last Entry Index: ").append(getStartIndex()).append("\n");
		strBuilder.append("Total Number of Log Events: ").append(logContent.size()).append("\n");
		// Numbering is 1-based in list order and not offset by startIndex, so the second event
		// prints as "Index : 2".
		int count = 1;
		for (IHistoryEvent evt : logContent) {
			strBuilder.append("Index : ").append(count).append(" - ").append(evt.toString()).append("\n");
			count++;
		}
		return strBuilder.toString();
	}
}
