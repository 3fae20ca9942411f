/*
 * Checks FSMTransitionTable's dispatch: handle(state, event) runs the action of the first row
 * added for that pair, and isFinalState reports states marked final by any row.
 */
package com.pelsavio.directpass.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FSMTransitionTableTest {

    @Test
    public void theFirstRowOfAStateAndEventRunsAndAFinalRowMarksItsState() {
        List<String> ran = new ArrayList<>();
        // A null row is accepted and ignored by the table.
        FSMTransitionTable table = new FSMTransitionTable()
                .addTransition(new FSMTransition().setState("A").setEvent("check").setAction(action("first", ran)))
                .addTransition(new FSMTransition().setState("A").setEvent("check").setAction(action("second", ran)))
                .addTransition(new FSMTransition().setState("A").setEvent("stop").noAction())
                .addTransition(new FSMTransition().setState("B").setEvent("check").setAction(action("b", ran)).finalState())
                .addTransition(null);

        // Two rows share A/check; only the first added runs.
        table.handle("A", "check");
        table.handle("A", "stop");
        // Pairs with no row, an unknown event or an unknown state, do nothing and do not throw.
        table.handle("A", "unknown");
        table.handle("C", "check");

        // "second" is absent because of the first-row rule, and "b" because B is never handled.
        assertEquals(Arrays.asList("first"), ran);
        // B is final through its row, even though that row never ran.
        assertTrue(table.isFinalState("B"));
        assertFalse(table.isFinalState("A"));
    }

    private static FSMAction action(final String name, final List<String> ran) {
        // Each action records its own name when run, which lets the test check which rows ran and
        // in what order.
        return new FSMAction(RuntimeEnvironment.getApplication(), name) {
            @Override
            public void exec() {
                ran.add(getName());
            }
        };
    }
}
