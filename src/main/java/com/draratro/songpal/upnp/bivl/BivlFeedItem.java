/*
 * Holds one feed entry: its description, link, event id, and a list of image variants whose sizes
 * come from attribute names. parse reads these from an item element, and getLargestImage picks an
 * image by area. getAction builds the click action, and toItem writes the same attributes back.
 */
package com.draratro.songpal.upnp.bivl;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BivlFeedItem {
    public static class FeedImg {
        public int width;
        public int height;
        public String url;
    }

    private String description;
    private String href;
    private String eventId;
    private final List<FeedImg> images = new ArrayList<FeedImg>();

    protected static BivlFeedItem parse(BivlItem item) {
        if (BivlItem.EMPTY.equals(item) || !"item".equals(item.getName())) {
            return null;
        }
        BivlFeedItem feedItem = new BivlFeedItem();
        feedItem.description = item.getAttribute("desc");
        feedItem.href = item.getAttribute("href");
        feedItem.eventId = item.getAttribute("evid");
        String[] attributeNames = item.getAttributeNames();
        for (String name : attributeNames) {
            // Uses find, not matches, so any attribute name containing img_WxH counts; for
            // example, img_120x90 gives width 120 and height 90. A digit run beyond int range
            // makes parseInt throw.
            Pattern pattern = Pattern.compile("img_(\\d+)x(\\d+)");
            Matcher m = pattern.matcher(name);
            if (m.find()) {
                FeedImg feedImg = new FeedImg();
                feedImg.width = Integer.parseInt(m.group(1));
                feedImg.height = Integer.parseInt(m.group(2));
                feedImg.url = item.getAttribute(name);
                feedItem.images.add(feedImg);
            }
        }
        return feedItem;
    }

    public BivlAction getAction() {
        // A null event id becomes the text null through string concatenation.
        return BivlAction.create("feed,click:" + eventId);
    }

    public String getHref() {
        return href;
    }

    public FeedImg getLargestImage() {
        // Keeps the first image with the largest width times height, so ties keep the earlier
        // image; for example, 100x100 beats a later 200x50. If every area is zero, index 0 is
        // returned.
        int idx = 0;
        int size = 0;
        if (images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                FeedImg feedImg = images.get(i);
                int compareSize = feedImg.width * feedImg.height;
                if (compareSize > size) {
                    size = compareSize;
                    idx = i;
                }
            }
            return images.get(idx);
        }
        return null;
    }

    protected BivlItem toItem() {
        BivlItem root = new BivlItem();
        root.setName("item");
        root.setAttribute("desc", description);
        root.setAttribute("href", href);
        root.setAttribute("evid", eventId);
        for (FeedImg img : images) {
            root.setAttribute("img_" + img.width + "x" + img.height, img.url);
        }
        return root;
    }
}
