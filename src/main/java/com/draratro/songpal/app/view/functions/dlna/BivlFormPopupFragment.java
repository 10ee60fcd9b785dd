/*
 * Rebuilds the form from its XML in onCreate and lays out one view per form item in a vertical
 * layout inside a scroll view. Each input that is shown gets an EditText kept in inputViews, and a
 * click on any button reads those fields back. The answered flag, set by a click, is what
 * onDestroy checks before it reports a dismissal. The listener is a plain field, not saved in the
 * arguments.
 */
package com.draratro.songpal.app.view.functions.dlna;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draratro.songpal.upnp.bivl.BivlForm;
import com.draratro.songpal.upnp.bivl.BivlFormButton;
import com.draratro.songpal.upnp.bivl.BivlFormDescription;
import com.draratro.songpal.upnp.bivl.BivlFormError;
import com.draratro.songpal.upnp.bivl.BivlFormInput;
import com.draratro.songpal.upnp.bivl.BivlFormItem;
import com.draratro.songpal.upnp.bivl.BivlFormLink;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Popup showing a BIVL form: its title, descriptions, errors, links, inputs and buttons, in the
 * order of the form. The form travels through the argument bundle as XML, like the feed of
 * BivlFeedPopupFragment. A button click writes the typed values into the form's inputs before the
 * listener hears it; a popup removed without any button click counts as dismissed.
 */
public class BivlFormPopupFragment extends Fragment {

    public interface EventListener {
        void onFormDismiss(BivlForm form);

        void onButtonClicked(BivlFormButton button, BivlForm form, String objectId);
    }

    private static final String KEY_FORM_XML = "bivlFormXml";
    private static final String KEY_OBJECT_ID = "bivlObjectId";

    /**
     * Null when the arguments carry no XML; the view is then an empty scroll view and no dismissal
     * is reported.
     */
    private BivlForm form = null;

    private String objectId = null;

    private EventListener listener = null;

    /**
     * Set by the first button click and never cleared.
     */
    private boolean answered = false;

    /**
     * LinkedHashMap keeps the inputs in form order; only shown inputs are recorded, so hidden ones
     * keep their own value.
     */
    private final Map<BivlFormInput, EditText> inputViews = new LinkedHashMap<>();

    public void setEventListener(final EventListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the form as XML and the id of the object the form belongs to. The form must be
     * non-null.
     */
    public static Bundle createArguments(final BivlForm form, final String objectId) {
        final Bundle bundle = new Bundle();
        bundle.putString(KEY_FORM_XML, form.toXml());
        bundle.putString(KEY_OBJECT_ID, objectId);
        return bundle;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            final String xml = args.getString(KEY_FORM_XML);
            if (xml != null) {
                // The form is parsed anew for each fragment instance, and this object is the one
                // later handed to the listener with the typed values written in.
                form = BivlForm.parseXml(xml);
            }
            objectId = args.getString(KEY_OBJECT_ID);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final ScrollView scrollView = new ScrollView(getActivity());
        final LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(layout);
        // onCreateView can run again after the view is destroyed; without this, stale EditTexts
        // would still be read on click.
        inputViews.clear();
        if (form == null) {
            return scrollView;
        }

        // The title is optional; without it the first item heads the list.
        if (form.getTitle() != null) {
            final TextView title = new TextView(getActivity());
            title.setText(form.getTitle());
            layout.addView(title);
        }
        // Each known item type becomes views in form order; an item of any other type is skipped.
        for (final BivlFormItem item : form.getItems()) {
            if (item instanceof BivlFormDescription) {
                final TextView text = new TextView(getActivity());
                text.setText(((BivlFormDescription) item).getText());
                layout.addView(text);
            } else if (item instanceof BivlFormError) {
                final TextView text = new TextView(getActivity());
                text.setText(((BivlFormError) item).getText());
                layout.addView(text);
            } else if (item instanceof BivlFormLink) {
                final BivlFormLink link = (BivlFormLink) item;
                final TextView text = new TextView(getActivity());
                text.setText(link.getText());
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the link's href with whatever app handles ACTION_VIEW for that
                        // URI.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getHref())));
                    }
                });
                layout.addView(text);
            } else if (item instanceof BivlFormInput) {
                addInput(layout, (BivlFormInput) item);
            } else if (item instanceof BivlFormButton) {
                addButton(layout, (BivlFormButton) item);
            }
        }
        return scrollView;
    }

    private void addInput(final LinearLayout layout, final BivlFormInput input) {
        // Hidden inputs are sent with the value they came with.
        if (input.getType() == BivlFormInput.Type.HIDDEN) {
            return;
        }
        if (input.getTitle() != null) {
            final TextView title = new TextView(getActivity());
            title.setText(input.getTitle());
            layout.addView(title);
        }
        final EditText editText = new EditText(getActivity());
        // The type picks the keyboard: PASSWORD gives masked text, NUMERIC digits, PIN masked
        // digits, and any other shown type plain text.
        switch (input.getType()) {
            case PASSWORD:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case NUMERIC:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case PIN:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                break;
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
        // Zero or a negative length means no limit. The filter is set before setText, so a
        // starting value longer than the limit, e.g. 6 characters with a limit of 4, is cut to 4.
        if (input.getMaxLength() > 0) {
            editText.setFilters(new android.text.InputFilter[]{
                    new android.text.InputFilter.LengthFilter(input.getMaxLength())});
        }
        editText.setText(input.getValue());
        inputViews.put(input, editText);
        layout.addView(editText);
    }

    private void addButton(final LinearLayout layout, final BivlFormButton formButton) {
        final Button button = new Button(getActivity());
        button.setText(formButton.getTitle());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies every shown field's text into its form input before the listener runs, so
                // the form handed on carries the typed values.
                for (Map.Entry<BivlFormInput, EditText> entry : inputViews.entrySet()) {
                    entry.getKey().setValue(entry.getValue().getText().toString());
                }
                // Set before the listener runs, so if the listener removes this fragment its
                // onDestroy does not also report a dismissal.
                answered = true;
                if (listener != null) {
                    listener.onButtonClicked(formButton, form, objectId);
                }
            }
        });
        layout.addView(button);
    }

    @Override
    public void onDestroy() {
        // Only a removal counts, not a re-creation of the screen.
        if (!answered && isRemoving() && listener != null && form != null) {
            listener.onFormDismiss(form);
        }
        super.onDestroy();
    }
}
