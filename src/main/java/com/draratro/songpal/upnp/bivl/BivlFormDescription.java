/*
 * Holds a description element's text and alignment; parse reads both and toItem writes them back.
 */
package com.draratro.songpal.upnp.bivl;

public class BivlFormDescription extends BivlFormItem {
    public enum Align {
        LEFT("left"),
        RIGHT("right"),
        CENTER("center");
        private final String value;

        Align(String value) {
            this.value = value;
        }

        /**
         * Uses an exact match; an unknown or missing value gives LEFT, so a parsed description
         * always has an alignment and toItem always writes align.
         */
        public static Align fromValue(String text) {
            for (Align type : Align.values()) {
                if (type.value.equals(text)) {
                    return type;
                }
            }
            return LEFT;
        }
    }

    private String text;
    private Align align;

    protected static BivlFormDescription parse(BivlItem item) {
        // Returns null for a missing item, the empty item, or any other element name.
        if (item == null || BivlItem.EMPTY.equals(item) || !"description".equals(item.getName())) {
            return null;
        }

        BivlFormDescription description = new BivlFormDescription();
        description.text = item.getText();
        description.align = Align.fromValue(item.getAttribute("align"));
        return description;
    }

    @Override
    protected BivlItem toItem() {
        BivlItem root = new BivlItem();

        root.setName("description");
        if (align != null) {
            root.setAttribute("align", align.value);
        }
        if (text != null) {
            root.setText(text);
        }
        return root;
    }

    public String getText() {
        return text;
    }
}
