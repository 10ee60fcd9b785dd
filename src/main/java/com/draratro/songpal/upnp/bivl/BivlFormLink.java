/*
 * Holds a link element's href and text; parse reads both, and toItem writes back only the non-null
 * ones.
 */
package com.draratro.songpal.upnp.bivl;

public class BivlFormLink extends BivlFormItem {
    private String href;
    /**
     * The Link default lasts only for objects not built by parse, which always overwrites it with
     * the element text.
     */
    private String text = "Link";

    protected static BivlFormLink parse(BivlItem item) {
        if (item == null || BivlItem.EMPTY.equals(item) || !"link".equals(item.getName())) {
            return null;
        }

        BivlFormLink link = new BivlFormLink();
        link.href = item.getAttribute("href");
        link.text = item.getText();
        return link;
    }

    @Override
    protected BivlItem toItem() {
        BivlItem root = new BivlItem();

        root.setName("link");
        if (href != null) {
            root.setAttribute("href", href);
        }
        if (text != null) {
            root.setText(text);
        }
        return root;
    }

    public String getHref() {
        return href;
    }

    public String getText() {
        return text;
    }
}
