/*
 * Models a form: its title, its cache flag, an optional last action, and an ordered list of
 * inputs, buttons, descriptions, links, errors and backgrounds. parseXml unescapes doubly escaped
 * text when needed, parses it and calls parse. The UI fills in the input values, and
 * buildSubmitQuery turns the form and the pressed button into a query, encrypted when the button
 * asks for it. toItem writes the same attributes and children back out.
 */
package com.draratro.songpal.upnp.bivl;

import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BivlForm {
    private static final String LOG_TAG = BivlForm.class.getSimpleName();

    private String title;
    private boolean cached;
    private final List<BivlFormItem> items = new ArrayList<BivlFormItem>();
    private BivlAction lastAction = null;

    public static BivlForm parse(BivlItem item) {
        if (BivlItem.EMPTY.equals(item) || !"form".equals(item.getName())) {
            return null;
        }

        BivlForm form = new BivlForm();

        form.title = item.getAttribute("title");
        // Only the exact lower-case text true sets the flag.
        form.cached = "true".equals(item.getAttribute("cache"));
        if (!TextUtils.isEmpty(item.getAttribute("last_action"))) {
            form.lastAction = new BivlAction(item.getAttribute("last_action"));
        }

        // Children are dispatched by element name and kept in document order; elements with
        // unknown names are dropped.
        for (BivlItem child : item.getChildren()) {
            String name = child.getName();
            if ("input".equals(name)) {
                form.items.add(BivlFormInput.parse(child));
            } else if ("button".equals(name)) {
                form.items.add(BivlFormButton.parse(child));
            } else if ("description".equals(name)) {
                form.items.add(BivlFormDescription.parse(child));
            } else if ("link".equals(name)) {
                form.items.add(BivlFormLink.parse(child));
            } else if ("error".equals(name)) {
                form.items.add(BivlFormError.parse(child));
            } else if ("background".equals(name)) {
                form.items.add(BivlFormBackground.parse(child));
            }
        }
        return form;
    }

    public static BivlForm parseXml(String xml) {
        if (xml != null) {
            xml = xml.replace("\n", " ");
            // Unescapes only when the whole document arrives escaped once, meaning it starts with
            // "&lt;".
            if (xml.startsWith("&lt;")) {
                xml = BivlItem.unescapeXml(xml);
            }
        }
        BivlItem item = BivlXMLParser.parse(xml);
        if (!BivlItem.EMPTY.equals(item)) {
            return parse(item);
        }
        return null;
    }

    public boolean isCached() {
        return cached;
    }

    public List<BivlFormItem> getItems() {
        return items;
    }


    public String buildSubmitQuery(BivlFormButton button) {
        StringBuffer sb = new StringBuffer();
        // Without a last action the query starts with the default av:BIVL@ prefix; with one, it
        // starts with the action string and a comma.
        if (lastAction == null) {
            sb.append("av:BIVL@");
        } else {
            sb.append(lastAction.getActionString() + ",");
        }
        sb.append(button.getType().toValue() + ":");

        if (!TextUtils.isEmpty(button.getName())) {
            sb.append(button.getName() + "=" + button.getValue() + "&");
        }
        // Only input items contribute, and only those with a name; each value is URL-encoded in
        // UTF-8 and must be non-null, since it goes straight to URLEncoder.encode. For example,
        // with no last action, a submit button b=1 and an input user=a b, the query is
        // av:BIVL@submit:b=1&user=a+b.
        for (BivlFormItem item : items) {
            if (item instanceof BivlFormInput) {
                BivlFormInput formInput = (BivlFormInput) item;
                String value = formInput.getValue();
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    SpLog.logException(LOG_TAG, e);
                }
                if (!TextUtils.isEmpty(((BivlFormInput) item).getName())) {
                    sb.append(((BivlFormInput) item).getName() + "=" + value + "&");
                }

            }
        }
        // Drops the trailing separator left by the last pair; a query with no pairs ends in a
        // colon and is left as is.
        if (sb.charAt(sb.length() - 1) == '&') {
            sb.deleteCharAt(sb.length() - 1);
        }

        // For submit_enc buttons, the finished query, prefix included, is replaced by its
        // encrypted form, using the button's index.
        if (button.getType() == BivlFormButton.Type.SUBMIT_ENC) {
            return BivlEncryptor.getInstance().encryptForm(button.getEncryptionIndex(), sb.toString());
        }
        return sb.toString();
    }

    public String getTitle() {
        return title;
    }

    public boolean hasLastAction() {
        return lastAction != null;
    }

    public void setLastAction(BivlAction action) {
        this.lastAction = action;
    }

    protected BivlItem toItem() {
        BivlItem root = new BivlItem();
        root.setName("form");
        root.setAttribute("title", title);
        root.setAttribute("cache", String.valueOf(cached));
        // Written only when set, which matches parse: it reads last_action back only when that
        // attribute is non-empty.
        if (lastAction != null) {
            root.setAttribute("last_action", lastAction.getActionString());
        }
        for (BivlFormItem item : items) {
            root.addChild(item.toItem());
        }
        return root;
    }

    public String toXml() {
        return toItem().toXml();
    }
}
