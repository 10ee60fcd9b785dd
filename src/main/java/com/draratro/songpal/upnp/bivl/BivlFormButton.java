/*
 * Models a form button whose type string selects submit, encrypted submit with a numeric index,
 * abort, cancel or reset. parse reads the attributes and, for encrypted submits, the index.
 * BivlForm.buildSubmitQuery uses the type's plain value and the index, and toItem rebuilds the
 * type string. Two stock buttons are parsed from fixed XML when the class loads.
 */
package com.draratro.songpal.upnp.bivl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BivlFormButton extends BivlFormItem {

    public enum Type {
        SUBMIT("submit"),
        SUBMIT_ENC("submit_enc(\\d+)"),
        ABORT("abort"),
        CANCEL("cancel"),
        RESET("reset");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        /**
         * Each value is a regex tested with matches, in declaration order; submit_enc needs
         * decimal digits after it, as in submit_enc12. A value that matches none gives SUBMIT. A
         * null text throws, which parse avoids by checking first.
         */
        public static Type fromValue(String text) {
            for (Type type : Type.values()) {
                if (text.matches(type.value)) {
                    return type;
                }
            }
            return SUBMIT;
        }

        public String toValue() {
            // Drops the regex suffix, so the query and toItem use the bare submit_enc.
            if (this == SUBMIT_ENC) {
                return "submit_enc";
            } else {
                return value;
            }
        }
    }

    public static final BivlFormButton SUBMIT_BUTTON = BivlFormButton.parse(BivlXMLParser.parse("<button type=\"submit\" title=\"Submit\" />"));
    public static final BivlFormButton ABORT_BUTTON = BivlFormButton.parse(BivlXMLParser.parse("<button type=\"abort\" title=\"Abort\" />"));
    private int encryptionIndex;
    private Type type = Type.SUBMIT;
    private String name;
    private String title;
    private String value;

    protected static BivlFormButton parse(BivlItem item) {
        if (item == null || BivlItem.EMPTY.equals(item) || !"button".equals(item.getName())) {
            return null;
        }

        BivlFormButton button = new BivlFormButton();
        // A missing type attribute means SUBMIT.
        button.type = item.getAttribute("type") == null ? Type.SUBMIT : Type.fromValue(item.getAttribute("type"));
        button.name = item.getAttribute("name");
        button.title = item.getAttribute("title");
        button.value = item.getAttribute("value");
        if (button.type == Type.SUBMIT_ENC) {
            button.encryptionIndex = parseEncryptionIndex(item.getAttribute("type"));
        }
        return button;
    }

    /**
     * Reads the digits as hex, so submit_enc12 gives 18. No match, or a value too large for an int
     * such as submit_enc99999999, gives -1.
     */
    private static int parseEncryptionIndex(String type) {
        Pattern pattern = Pattern.compile("submit_enc(\\d+)");
        Matcher matcher = pattern.matcher(type);
        if (matcher.matches()) {
            try {
                String numStr = matcher.group(1);
                return Integer.parseInt(numStr, 16);
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    @Override
    protected BivlItem toItem() {
        BivlItem root = new BivlItem();

        root.setName("button");
        if (type == Type.SUBMIT_ENC) {
            // The index is appended in hex here, as parseEncryptionIndex reads the digits
            // as hex.
            root.setAttribute("type", type.toValue() + Integer.toHexString(encryptionIndex));
        } else if (type != null) {
            root.setAttribute("type", type.toValue());
        }
        // Null attributes are left out, so attributes that a parsed button lacked are not written
        // back.
        if (name != null) {
            root.setAttribute("name", name);
        }
        if (title != null) {
            root.setAttribute("title", title);
        }
        if (value != null) {
            root.setAttribute("value", value);
        }
        return root;
    }

    public int getEncryptionIndex() {
        return encryptionIndex;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public Type getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
