/*
 * Models a form input field with its type, name, title, maximum length and value. Only parse
 * creates instances, through the private constructor. The UI sets the value,
 * BivlForm.buildSubmitQuery URL-encodes it next to the name, and toItem writes the field back as
 * an input element.
 */
package com.draratro.songpal.upnp.bivl;

import com.draratro.songpal.util.TextUtils;

public class BivlFormInput extends BivlFormItem {
    public enum Type {
        TEXT("text"),
        PASSWORD("password"),
        NUMERIC("numeric"),
        PIN("pin"),
        HIDDEN("hidden");

        String value;

        Type(String value) {
            this.value = value;
        }

        /**
         * The values are plain words, so matches acts as equality here. An unknown value gives
         * TEXT, and so does a null text.
         */
        public static Type fromValue(String text) {
            for (Type type : Type.values()) {
                if (text != null && text.matches(type.value)) {
                    return type;
                }
            }
            return TEXT;
        }
    }

    private Type type;
    private String name;
    private String title;
    private int maxLength;
    private String value;

    private BivlFormInput() {
    }

    protected static BivlFormInput parse(BivlItem item) {
        // Returns null for a missing item, the empty item, or any element other than input.
        if (item == null || BivlItem.EMPTY.equals(item) || !"input".equals(item.getName())) {
            return null;
        }

        BivlFormInput input = new BivlFormInput();
        input.type = Type.fromValue(item.getAttribute("type"));
        input.name = item.getAttribute("name");
        input.title = item.getAttribute("title");
        input.value = item.getAttribute("value");
        // maxlength goes through TextUtils.parseInt; toItem writes it back only when it is above
        // zero, so zero or negative values are dropped.
        input.maxLength = TextUtils.parseInt(item.getAttribute("maxlength"));
        return input;
    }

    @Override
    protected BivlItem toItem() {
        BivlItem root = new BivlItem();

        root.setName("input");
        // Each attribute is written only when present, so a missing name or value stays missing.
        if (type != null) {
            root.setAttribute("type", type.value);
        }
        if (name != null) {
            root.setAttribute("name", name);
        }
        if (title != null) {
            root.setAttribute("title", title);
        }
        if (maxLength > 0) {
            root.setAttribute("maxlength", String.valueOf(maxLength));
        }
        if (value != null) {
            root.setAttribute("value", value);
        }
        return root;
    }


    public int getMaxLength() {
        return maxLength;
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

    /**
     * Sets the value that buildSubmitQuery sends; it must not be null there, because
     * buildSubmitQuery URL-encodes it without a check.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
