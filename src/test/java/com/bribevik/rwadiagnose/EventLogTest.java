/*
 * Tests the event-log page, page 5 on firmware 1.2.6. Events are loaded with REQUEST_ELM and
 * listed newest first, counting from the controller's start index. Each row shows the hours and
 * code texts, and an info icon shows a code's description. Two swipes while a request is pending
 * send only one more request, and a page view made again keeps the same number of storage
 * observers. The helpers flatten rows to text, count REQUEST_ELM commands and read private fields
 * by reflection.
 */
package com.bribevik.rwadiagnose;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevik.rwadiagnose.stubs.SimulatedController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static com.bribevik.rwadiagnose.io.bluetooth.protocol.BluetoothCommands.REQUEST_ELM;
import static com.bribevik.rwadiagnose.model.diagnostic.DiagnosticErrorCode.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The event log page: the controller's events from its start index, swipe to refresh, info per event. */
@RunWith(RobolectricTestRunner.class)
public class EventLogTest {
    @After
    public void endLinks() {
        AppDriver.endLinks();
    }


    /** Each row as "hours: code text, code text". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The row starts with the hours text and a colon, for example "100:".
            StringBuilder text = new StringBuilder(((TextView) row.findViewById(R.id.eventlogTextView)).getText() + ":");
            ViewGroup codes = row.findViewById(R.id.eventlog_card_itemlinearview);
            for (int j = 0; j < codes.getChildCount(); j++) {
                // The first code follows after a space and each further one after ", ", for
                // example "100: Temperature limit, Reset pressed".
                text.append(j == 0 ? " " : ", ").append(((TextView) codes.getChildAt(j).findViewById(R.id.parameterNameTextView)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    private static long requests(SimulatedController c) {
        return c.commands().stream().filter(REQUEST_ELM::equals).count();
    }

    private static List<?> storageObservers(MainActivity activity) {
        ViewPager pager = AppDriver.diagnosticPager(activity);
        // For a position the pager already holds, instantiateItem returns the existing page
        // fragment, so this reaches the live page.
        Object page = pager.getAdapter().instantiateItem(pager, 5);
        // Reads the private fields eventHistoryStorageModel and observers by name, so renaming
        // either one breaks this helper.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(page, "eventHistoryStorageModel"), "observers");
    }

    @Test
    public void aPageViewMadeAgainReplacesTheOldOnesObservers() throws Exception {
        MainActivity activity = AppDriver.connectedTo(new SimulatedController(s -> s.firmware(1, 2, 6)).inRange());
        AppDriver.diagnosticPage(activity, 5);
        int observers = storageObservers(activity).size();
        // Leaving for page 0 and coming back rebuilds the page view, and the observer count must
        // stay the same.
        AppDriver.diagnosticPage(activity, 0); // far enough for the pager to drop the event log page
        AppDriver.diagnosticPage(activity, 5);
        assertEquals(observers, storageObservers(activity).size());
    }

    @Test
    public void listsTheEventsFromTheStartIndexRefreshesOnceWhilePendingAndDescribesEachCode() throws Exception {
        SimulatedController c = new SimulatedController(s -> {
            s.firmware(1, 2, 6);
            // Slots 0, 1 and 2 hold 300, 100 and 200 hours. Starting at slot 1 the order runs
            // oldest first as 100, 200, 300, which the page lists as 300, 200, 100.
            s.event(300, OUTTAGE).event(100, TEMPERATURE_LIMIT, RESET_PRESSED).event(200, CHECKSUM_MISMATCH);
            s.eventStartIndex = 1; // slot 1 holds the oldest event
        }).inRange();
        MainActivity activity = AppDriver.connectedTo(c);
        View page = AppDriver.diagnosticPage(activity, 5);
        ListView list = page.findViewById(R.id.diagnosticdata_eventlogview_listview);
        AppDriver.waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(List.of("300: Mains failure", "200: Checksum mismatch", "100: Temperature limit, Reset pressed"), rows(list));
        // The first load sent exactly one REQUEST_ELM.
        assertEquals(1, requests(c));

        // Row 2 is the 100-hour event, and its child 1 is its second code, RESET_PRESSED.
        ViewGroup codes = list.getAdapter().getView(2, null, list).findViewById(R.id.eventlog_card_itemlinearview);
        codes.getChildAt(1).findViewById(R.id.parameterAdditionalInfoIcon).performClick();
        assertEquals(activity.getString(R.string.reset_pressed_description), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The controller overwrites its oldest slot; two swipes before the answer ask once.
        c.update(s -> { s.events.set(1, new SimulatedController.Event(400, List.of(WATCHDOG_RUNTIME_ERROR))); s.eventStartIndex = 2; });
        // SwipeRefreshLayout keeps its listener in the private field mListener, which is read by
        // reflection to trigger refreshes directly.
        SwipeRefreshLayout.OnRefreshListener swipe = ReflectionHelpers.getField(page.findViewById(R.id.eventlog_swiperefresh), "mListener");
        swipe.onRefresh();
        swipe.onRefresh();
        AppDriver.waitUntil(() -> list.getAdapter().getCount() == 3 && rows(list).get(0).startsWith("400:"));
        assertEquals(List.of("400: Watchdog error", "300: Mains failure", "200: Checksum mismatch"), rows(list));
        // Two requests in all: the first load, and one for both swipes together.
        assertEquals(2, requests(c));
    }
}
