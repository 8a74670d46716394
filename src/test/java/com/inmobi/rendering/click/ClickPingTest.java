/*
 * Runs three thread classes against one tracker and checks the requests it collects, that setting
 * b_2.a().current.g to true leaves the list empty, and that with a null tracker the event list
 * grows by exactly one, a NullPointerException.
 */
package com.inmobi.rendering.click;

import static org.junit.Assert.*;

import com.inmobi.commons.core.configs.b_2;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class ClickPingTest {
    /** Runs c_2$1, c_2$2 and c_2$3 for the tracker, one after another. */
    private static void ping(c_2 tracker) throws InterruptedException {
        // Each thread is started and joined before the next, so the requests arrive in the order
        // u1, u2, u3 that the assertions index as 0, 1 and 2.
        for (Thread t : new Thread[] {new c_2$1(tracker, "u1", true),
                new c_2$2(tracker, "u2", Collections.singletonMap("k", "v")), new c_2$3(tracker, "u3", false)}) {
            t.start();
            t.join();
        }
    }

    @After
    public void pingingOn() {
        // Resets the flag after every test, so the true set by theSwitchTurnsEveryPingOff does not
        // carry into the next test.
        b_2.a().current.g = false;
    }

    @Test
    public void eachThreadHandsItsRequestToTheTracker() throws Exception {
        c_2 tracker = new c_2();
        ping(tracker);
        List<a_2> r = tracker.requests;
        assertEquals(3, r.size());
        assertEquals("u1 true false", r.get(0).b + " " + r.get(0).d + " " + r.get(0).e);
        assertEquals("u2 {k=v} true", r.get(1).b + " " + r.get(1).c + " " + r.get(1).e);
        assertEquals("u3 false true", r.get(2).b + " " + r.get(2).d + " " + r.get(2).e);
    }

    @Test
    public void theSwitchTurnsEveryPingOff() throws Exception {
        b_2.a().current.g = true;
        c_2 tracker = new c_2();
        ping(tracker);
        assertTrue(tracker.requests.isEmpty());
    }

    @Test
    public void onlyTheMapPingReportsAFailure() throws Exception {
        List<com.inmobi.commons.core.e.a_2> events = com.inmobi.commons.core.a.a_2.a().events;
        // The event list is shared and may already hold entries from other tests, so only growth
        // past this size is counted.
        int before = events.size();
        ping(null);
        assertEquals(before + 1, events.size());
        assertTrue(events.get(before).a instanceof NullPointerException);
    }
}
