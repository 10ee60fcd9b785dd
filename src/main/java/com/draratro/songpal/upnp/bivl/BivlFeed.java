/*
 * Converts between a feed document and a list of BivlFeedItem entries. parseXml replaces newlines
 * with spaces, builds a BivlItem tree and calls parse, which walks feed, station and cm down to
 * the item elements. toItem rebuilds that same nesting, so toXml output has the shape that parse
 * reads.
 */
package com.draratro.songpal.upnp.bivl;

import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;

public class BivlFeed {
    private static final String LOG_TAG = BivlFeed.class.getSimpleName();

    private final List<BivlFeedItem> items = new ArrayList<BivlFeedItem>();

    protected static BivlFeed parse(BivlItem feedItem) {
        if (BivlItem.EMPTY.equals(feedItem) || !"feed".equals(feedItem.getName())) {
            return null;
        }
        // A feed wrapped in a second feed element is unwrapped by one level, so both shapes reach
        // the station lookup.
        if (!BivlItem.EMPTY.equals(feedItem.getChild("feed"))) {
            SpLog.debug(LOG_TAG, "Remove duplicate feed tag");
            feedItem = feedItem.getChild("feed");
        }
        BivlFeed feed = new BivlFeed();
        BivlItem feedCmItemsHolder = feedItem.getChild("station");
        feedCmItemsHolder = feedCmItemsHolder.getChild("cm");
        List<BivlItem> feedCmItems = feedCmItemsHolder.getChildrenByName("item");
        // Items are added in document order, and toItem later writes them back in that order.
        for (BivlItem cmItem : feedCmItems) {
            BivlFeedItem feedItemSingle = BivlFeedItem.parse(cmItem);
            feed.items.add(feedItemSingle);
        }
        return feed;
    }

    public static BivlFeed parseXml(String xml) {
        if (xml != null) {
            xml = xml.replace("\n", " ");
        }
        BivlItem feedItem = BivlXMLParser.parse(xml);
        if (!BivlItem.EMPTY.equals(feedItem)) {
            return parse(feedItem);
        }
        return null;
    }

    public List<BivlFeedItem> getItems() {
        return items;
    }

    /**
     * Only the item data is written; a parsed inner feed wrapper is not reproduced.
     */
    protected BivlItem toItem() {
        BivlItem root = new BivlItem();
        root.setName("feed");

        BivlItem feedCmItemsCovered = new BivlItem();
        feedCmItemsCovered.setName("cm");
        for (BivlFeedItem item : items) {
            BivlItem feedItem = item.toItem();
            feedCmItemsCovered.addChild(feedItem);
        }
        BivlItem feedCmItems = new BivlItem();
        feedCmItems.setName("station");
        feedCmItems.addChild(feedCmItemsCovered);

        root.addChild(feedCmItems);
        return root;
    }

    public String toXml() {
        return toItem().toXml();
    }
}
