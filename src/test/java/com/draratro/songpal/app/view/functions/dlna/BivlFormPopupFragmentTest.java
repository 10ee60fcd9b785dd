/*
 * Tests the form popup fragment under Robolectric, plus the form parser on its own. setUp parses
 * FORM_XML and packs it with object id "obj-7" into the fragment's arguments. It then sets a
 * listener that appends each callback's name to events and keeps the last button, form and object
 * id. Finally it adds the fragment to a bare activity. The UI tests type into the first EditText
 * and click the first Button that find meets in the fragment's view, or remove the fragment. They
 * then check which callbacks fired and what the listener received.
 */
package com.draratro.songpal.app.view.functions.dlna;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.draratro.songpal.upnp.bivl.BivlForm;
import com.draratro.songpal.upnp.bivl.BivlFormButton;
import com.draratro.songpal.upnp.bivl.BivlFormInput;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BivlFormPopupFragmentTest {

    /**
     * A form with one description, one text input named user and one submit button whose pair is
     * ok=1.
     */
    private static final String FORM_XML = "<form title=\"Sign in\">"
            + "<description text=\"Enter your name\" />"
            + "<input type=\"text\" name=\"user\" title=\"User\" />"
            + "<button type=\"submit\" name=\"ok\" value=\"1\" title=\"OK\" />"
            + "</form>";

    private FragmentActivity activity;
    private BivlFormPopupFragment fragment;
    /**
     * Shared by every setUp call, so the removal test clears it before calling setUp a second
     * time.
     */
    private final List<String> events = new ArrayList<>();
    private BivlFormButton clickedButton;
    private BivlForm reportedForm;
    private String reportedObjectId;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new BivlFormPopupFragment();
        // The object id given here is the one the listener must get back from onButtonClicked.
        fragment.setArguments(BivlFormPopupFragment.createArguments(BivlForm.parseXml(FORM_XML), "obj-7"));
        // The listener is set before the fragment is added, so callbacks fired while it is
        // attached or removed are recorded.
        fragment.setEventListener(new BivlFormPopupFragment.EventListener() {
            @Override
            public void onFormDismiss(BivlForm form) {
                events.add("dismiss");
                reportedForm = form;
            }

            @Override
            public void onButtonClicked(BivlFormButton button, BivlForm form, String objectId) {
                events.add("click");
                clickedButton = button;
                reportedForm = form;
                reportedObjectId = objectId;
            }
        });
        // commitNow runs the transaction at once, so fragment.getView() already holds the inflated
        // form when each test starts.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
    }

    @Test
    public void submitCarriesTypedValueAndObjectId() {
        // The space in "a b" shows up as "+" in the submit query checked below.
        this.<EditText>find(fragment.getView(), EditText.class).setText("a b");
        this.<Button>find(fragment.getView(), Button.class).performClick();

        assertEquals("[click]", events.toString());
        assertEquals("obj-7", reportedObjectId);
        assertEquals(BivlFormButton.Type.SUBMIT, clickedButton.getType());
        // The expected query is the prefix "av:BIVL@submit:", then the button's ok=1, then the
        // input's user=a+b, joined by "&".
        assertEquals("av:BIVL@submit:ok=1&user=a+b", reportedForm.buildSubmitQuery(clickedButton));
    }

    @Test
    public void removalWithoutAnswerIsDismissOnlyOnce() {
        // Removing the popup before any button is clicked must report onFormDismiss exactly once.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertEquals("[dismiss]", events.toString());

        // After an answer, removing the popup reports nothing more.
        events.clear();
        // Builds a fresh activity and fragment with a new listener that writes into the same, now
        // empty, events list.
        setUp();
        this.<Button>find(fragment.getView(), Button.class).performClick();
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertEquals("[click]", events.toString());
    }

    /** The popup carries its form as XML: an encrypted submit keeps its key, 0x12 for "submit_enc12". */
    @Test
    public void encryptedSubmitKeepsItsKeyIndex() {
        BivlForm form = BivlForm.parseXml("<form><button type=\"submit_enc12\" name=\"ok\" title=\"OK\" /></form>");

        // Round-trips the form through toXml and parseXml; index 0 is the button, the form's only
        // item.
        BivlFormButton button = (BivlFormButton) BivlForm.parseXml(form.toXml()).getItems().get(0);
        assertEquals(BivlFormButton.Type.SUBMIT_ENC, button.getType());
        assertEquals(0x12, button.getEncryptionIndex());
    }

    /** An input or a button without a type is a text input and a submit button. */
    @Test
    public void itemsWithoutATypeTakeTheDefaults() {
        BivlForm form = BivlForm.parseXml("<form><input name=\"user\" /><button name=\"ok\" /></form>");

        assertEquals(BivlFormInput.Type.TEXT, ((BivlFormInput) form.getItems().get(0)).getType());
        assertEquals(BivlFormButton.Type.SUBMIT, ((BivlFormButton) form.getItems().get(1)).getType());
    }

    /**
     * Depth-first search that checks the view itself first, then each child in order. It returns
     * the first view of the type, or null if there is none. The cast is unchecked but guarded by
     * isInstance.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
