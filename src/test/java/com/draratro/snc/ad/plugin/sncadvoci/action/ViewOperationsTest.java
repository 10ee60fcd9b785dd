/*
 * Runs each questionnaire operation type against a stub element that logs every call it receives
 * as a string, and against a stub question state that logs each question asked. isShown on an
 * operation applies it and reports whether it acted. The tests check that only known parameters
 * and matching action types act. Visibility reaches onLayoutUpdate, STATE reaches setChecked2,
 * CHECK reaches setActive, and mark and upload results come from the question state's answers.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draratro.snc.ad.plugin.sncadvoci.sizing.Ratio;
import com.draratro.snc.ad.plugin.sncadvoci.sizing.Size2;
import com.draratro.snc.ad.plugin.sncadvoci.view.AdTagBase;
import com.draratro.snc.ad.plugin.sncadvoci.view.ViewType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The operations a questionnaire's actions run on its elements: visibility and state, the check
 * of check boxes, the upload check of the answers and the marks taken from the question's state.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewOperationsTest {

    /** An element that records what the operations do to it. */
    private static class Element implements AdTagBase, LayoutUpdateListener, ToggleTarget, Switchable {
        /**
         * Each call made on the element, in order, as the tests compare them.
         */
        final List<String> done = new ArrayList<>();

        @Override public void onLayoutUpdate(ViewType.Visibility visibility) { done.add("layout " + visibility); }
        @Override public void setChecked2(boolean checked) { done.add("checked " + checked); }
        @Override public void setActive(boolean active) { done.add("active " + active); }
        @Override public String getOriginalTag() { return "e"; }
        @Override public Size2 getSpecifiedSize() { return null; }
        @Override public Ratio getSpecifiedRatio() { return null; }
        /**
         * The tag-lookup and copy methods exist only to satisfy AdTagBase and do nothing here.
         */
        @Override public AdTagBase self() { return this; }
        @Override public AdTagBase findByTag(String tag) { return null; }
        @Override public AdTagBase findByQid(String qid) { return null; }
        @Override public AdTagBase copy() { return this; }
        @Override public AdTagBase withTag(String tag) { return this; }
        @Override public AdTagBase withQid(String qid) { return this; }
    }

    @Test
    public void visibilityAndStateAreAppliedOnlyForKnownParameters() {
        Element a = new Element();
        Element b = new Element();
        // "Gone" is applied as GONE to every element in the list, and isShown reports true.
        assertTrue(new ViewAttributeOperation(ActionType.VISIBILITY, Arrays.asList(a, b), "Gone").isShown());
        assertEquals(Collections.singletonList("layout GONE"), a.done);
        assertEquals(Collections.singletonList("layout GONE"), b.done);

        assertTrue(new ViewAttributeOperation(ActionType.STATE, Collections.singletonList(a), "Enable").isShown());
        assertTrue(new ViewAttributeOperation(ActionType.STATE, Collections.singletonList(a), "Invisible").isShown());
        // STATE goes through setChecked2, not onLayoutUpdate: "Enable" sets true and "Invisible"
        // sets false.
        assertEquals(Arrays.asList("layout GONE", "checked true", "checked false"), a.done);

        // an unknown parameter or an action of another kind changes nothing
        assertFalse(new ViewAttributeOperation(ActionType.VISIBILITY, Collections.singletonList(b), "Hidden").isShown());
        assertFalse(new ViewAttributeOperation(ActionType.CLOSE, Collections.singletonList(b), "Gone").isShown());
        assertEquals(1, b.done.size());
    }

    @Test
    public void checkBoxesAreCheckedOnlyByTheCheckAction() {
        Element box = new Element();
        // CHECK goes through setActive: "Checked" gives true and "Unchecked" gives false.
        assertTrue(new CheckBoxOperation(ActionType.CHECK, Collections.singletonList(box), "Checked").isShown());
        assertTrue(new CheckBoxOperation(ActionType.CHECK, Collections.singletonList(box), "Unchecked").isShown());
        // A null parameter and a non-CHECK action both return false and leave the box's log
        // untouched.
        assertFalse(new CheckBoxOperation(ActionType.CHECK, Collections.singletonList(box), null).isShown());
        assertFalse(new CheckBoxOperation(ActionType.STATE, Collections.singletonList(box), "Checked").isShown());
        assertEquals(Arrays.asList("active true", "active false"), box.done);
    }

    @Test
    public void marksAndUploadFollowTheQuestionsState() {
        List<String> asked = new ArrayList<>();
        // Each answer method logs what it was asked, so the test can see which questions an
        // operation asks and in what order.
        QuestionState state = new QuestionState() {
            @Override public boolean hasOption(String v) { return false; }
            @Override public boolean isEmpty() { return false; }
            @Override public boolean isComplete() { asked.add("complete"); return true; }
            @Override public boolean containsAnswer(String v) { return false; }
            @Override public void reset() { }
            @Override public boolean validateAnswers(List<? extends AnswerItem> answers) { asked.add("validate " + answers.size()); return true; }
            @Override public boolean isRequired() { asked.add("required"); return false; }
            @Override public boolean isAnswered() { asked.add("answered"); return true; }
            @Override public boolean isSkipped() { asked.add("skipped"); return false; }
        };
        // Across these six calls the state is asked four questions, in the order checked below.
        // With a null state nothing can be asked, and the result is false.
        assertTrue(new MarkOperation(ActionType.LATER, state).isShown());
        assertFalse(new MarkOperation(ActionType.NEVER_DISPLAYED, state).isShown());
        assertTrue(new MarkOperation(ActionType.COMPLETE, state).isShown());
        assertFalse(new MarkOperation(ActionType.READ, state).isShown());
        assertFalse(new MarkOperation(ActionType.NEXT, state).isShown());
        assertFalse(new MarkOperation(ActionType.LATER, null).isShown());
        // The order here is the order in which the calls above asked their questions.
        assertEquals(Arrays.asList("answered", "skipped", "complete", "required"), asked);

        // elements that hold no answer are left out of the upload check
        asked.clear();
        // The stub element holds no answer, so validation sees an empty list ("validate 0") and
        // passes.
        assertTrue(new AnswerOperation(ActionType.UPLOAD, Collections.singletonList(new Element()), state).isShown());
        assertFalse(new AnswerOperation(ActionType.UPLOAD, Collections.singletonList(new Element()), null).isShown());
        // Only one question is logged for these three calls, so the null state and the non-UPLOAD
        // action return false without validating.
        assertFalse(new AnswerOperation(ActionType.COMPLETE, Collections.singletonList(new Element()), state).isShown());
        assertEquals(Collections.singletonList("validate 0"), asked);
    }
}
