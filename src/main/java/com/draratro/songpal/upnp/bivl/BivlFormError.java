/*
 * Holds the text of an error element; parse reads it, and toItem writes it back, leaving the text
 * out when it is null.
 */
package com.draratro.songpal.upnp.bivl;

public class BivlFormError extends BivlFormItem {
    private String text;

    protected static BivlFormError parse(BivlItem item) {
        // Returns null for a missing item, the empty item, or a different element name.
        if (item == null || BivlItem.EMPTY.equals(item) || !"error".equals(item.getName())) {
            return null;
        }

        BivlFormError error = new BivlFormError();
        error.text = item.getText();
        return error;
    }

    @Override
    protected BivlItem toItem() {
        BivlItem root = new BivlItem();

        root.setName("error");
        if (text != null) {
            root.setText(text);
        }
        return root;
    }

    public String getText() {
        return text;
    }
}
