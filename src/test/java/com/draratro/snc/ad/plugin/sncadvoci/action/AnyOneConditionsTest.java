/*
 * Tests AnyOneConditions with stub conditions and processes. Each process appends its name to the
 * ran list when it is asked isShown, so the list shows which processes ran and in what order. The
 * tests check the settings returned for a satisfied case, an unsatisfied case with a process that
 * is not ready, and a first condition that is already locked.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A questionnaire condition of the form "any one of": the first condition that decides picks the
 * processes that run, and a process that hides or is not ready stops the rest.
 */
public class AnyOneConditionsTest {

    /**
     * Filled in call order by the stubs' isShown, so it records both which processes ran and in
     * what order.
     */
    private final List<String> ran = new ArrayList<>();

    /**
     * isShown logs the name before it answers; isReady logs nothing.
     */
    private VisibilityProvider process(String name, boolean shown, boolean ready) {
        return new VisibilityProvider() {
            @Override
            public boolean isShown() {
                ran.add(name);
                return shown;
            }

            @Override
            public boolean isReady() {
                return ready;
            }
        };
    }

    /**
     * A condition whose settings are fixed at creation to satisfied or not.
     */
    private static SettingsProvider2 condition(boolean satisfied) {
        return () -> new Settings2(satisfied);
    }

    @Test
    public void firstSatisfiedConditionRunsSatisfyProcessesUntilOneHides() {
        Settings2 set = new AnyOneConditions(
                Arrays.asList(condition(false), condition(true), condition(false)),
                Arrays.asList(process("s1", true, true), process("s2", false, true), process("s3", true, true)),
                Collections.singletonList(process("u1", true, true))).getSettings();

        assertTrue(set.isSatisfied());
        assertTrue(set.isFinished());
        // Trace: the first condition is false and the second true, so the satisfy processes run.
        // s1 is shown, s2 hides and stops the list, so s3 and u1 never run.
        assertEquals(Arrays.asList("s1", "s2"), ran);
    }

    @Test
    public void unsatisfiedRunsOtherProcessesAndNotReadyLocksAfterOneRun() {
        Settings2 set = new AnyOneConditions(
                Arrays.asList(condition(false), condition(false)),
                Collections.singletonList(process("s1", true, true)),
                Arrays.asList(process("u1", true, false), process("u2", true, true))).getSettings();

        assertFalse(set.isSatisfied());
        // Trace: no condition is satisfied, so the other list runs. u1 is shown but not ready,
        // which locks the result after that one run and leaves u2 unrun.
        assertTrue(set.isLocked());
        assertFalse(set.isFinished());
        assertEquals(Collections.singletonList("u1"), ran);

        // a condition that is already locked decides at once and runs nothing
        Settings2 locked = new Settings2();
        locked.setLocked(true);
        // assertSame shows the locked settings object itself is returned, even though a later
        // condition would be satisfied.
        assertSame(locked, new AnyOneConditions(Arrays.asList(() -> locked, condition(true)),
                Collections.singletonList(process("s1", true, true)), Collections.emptyList()).getSettings());
        // The list still holds only u1 from before, so the locked case ran no process.
        assertEquals(Collections.singletonList("u1"), ran);
    }
}
