/*
 * Serializes a flat map of DIDL keys and values into a DIDL-Lite document with one item element. A
 * key names an element ("dc:title"), an element attribute ("res@size") or an item attribute
 * ("@id"). An element name may carry an index suffix ("upnp:artist-1") that is dropped from the
 * written tag. buildDidlXml first reorders the keys, putting item attributes first and each
 * element before its own attributes. It then walks them with one open tag whose text is held back
 * until the tag closes. Values are cut or skipped by byte limits, and image items get a slide-show
 * flag and optional BGM entries.
 */
package com.draratro.songpal.upnp.meta;

import com.draratro.songpal.upnp.XmlParserUtils;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.Utf8;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class MetaGenerator {
    private static final String TAG = MetaGenerator.class.getSimpleName();

    /**
     * Matched case-insensitively by isTruncatableKey. Values under these keys, and under dc:title
     * and upnp:class, are cut to 256 UTF-8 bytes.
     */
    private static String[] exemptKeys = new String[]{
            "dc:creator",
            "upnp:album",
            "upnp:genre",
            "dc:date",
            "res@duration",
            "res@resolution",
            "res@size",
            "@childCount",
            "upnp:channelName",
            "upnp:channelNr",
    };

    /**
     * Kept by reference and only read, so each buildDidlXml call sees the map's contents at that
     * moment.
     */
    private final Map<String, String> properties;

    public MetaGenerator(Map<String, String> propertites) {
        this.properties = propertites;
    }

    /**
     * Remove index of DIDL(e.g. upnp:artist-1 -> upnp:artist), keep attribute(e,g, @resolution)
     *
     * @param keyWithIndex key with index
     * @return key without index
     */
    private static String stripIndexSuffix(String keyWithIndex) {
        // "upnp:artist-1" splits on "-1" to "upnp:artist", and "upnp:artist-12" also gives
        // "upnp:artist". "a-b" or "a-0" stays whole, since the pattern needs a digit 1 to 9.
        if (keyWithIndex.indexOf('-') < 0) return keyWithIndex;
        String[] items = keyWithIndex.split("-[1-9]");

        return items[0];
    }

    private String[] getKeys() {
        // The copy lets groupByElement null out and move entries without touching the map.
        return new ArrayList<String>(properties.keySet()).toArray(new String[properties.keySet().size()]);
    }

    /**
     * Remove attribute of DIDL (e.g. res@size -> res), keep index(upnp:artist-1 -> upnp:artist-1)
     *
     * @param keyWithAttribute Key with attribute, e.g res@size
     * @return Key without attribute, e.g. res
     */
    private static String stripAttributeSuffix(String keyWithAttribute) {
        int i = keyWithAttribute.indexOf('@');
        if (i == -1) return keyWithAttribute;
        // A leading '@' marks an attribute of the item itself, so "@id" and "@parentID" share the
        // empty element name that groupByElement's first pass collects.
        if (i == 0) return "";

        String onlyKey = keyWithAttribute.substring(0, i);
        return onlyKey;
    }

    private String getValue(String key) {
        return properties.get(key);
    }

    private int getUtf8Length(String value) {
        int len = 0;
        // This measures the escaped form, so each non-ASCII char counts as its numeric reference:
        // 'é' becomes "&#233;", 6 bytes instead of 2.
        value = escapeXml(value);
        if (value != null) {
            len = Utf8.encode(value).length;
        }
        return len;
    }

    private boolean isTruncatableKey(String key) {
        if (key.equalsIgnoreCase("dc:title")) {
            return true;
        } else if (key.equalsIgnoreCase("upnp:class")) {
            return true;
        }

        for (String k : exemptKeys) {
            if (k.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    private String[] groupByElement(String[] keys) {
        String[] reordered = new String[keys.length];
        // Keys are moved into reordered grouped by element; the remaining keys are compacted to the front
        int noneElementNum = 0;
        int keyNum = keys.length;
        String pastKey = "";
        // Find element-with-suffix which is equal to the past element-without-suffix
        // and integrate element-with-suffix with element-without-suffix
        while (keyNum - noneElementNum > 0) {
            int remaining = keyNum - noneElementNum;
            for (int i = 0; i < remaining; i++) {
                // On the first pass pastKey is "", which matches only item attributes. Matching
                // ignores case, so "Res@size" joins the "res" group.
                if (keys[i] != null && pastKey != null && pastKey.equalsIgnoreCase(stripAttributeSuffix(keys[i]))){
                    reordered[noneElementNum] = keys[i];
                    noneElementNum++;
                    keys[i] = null;
                }
            }
            // pastKey becomes the element of the first remaining key.
            pastKey = null;
            // Compacts the survivors to the front and takes the first one's element as the next
            // group. Later passes scan only the compacted part, since remaining shrinks by the
            // number placed.
            for (int i = 0; i < remaining; i++) {
                if (keys[i] == null) {
                    for (int j = i + 1; j < remaining; j++) {
                        if (keys[j] != null) {
                            if (pastKey == null) pastKey = stripAttributeSuffix(keys[j]);
                            keys[i] = keys[j];
                            keys[j] = null;
                            break;
                        }
                    }
                } else {
                    if (pastKey == null) pastKey = stripAttributeSuffix(keys[i]);
                }
            }
        }
        return arrangeAttributeGroups(reordered);
    }

    /**
     * Within each contiguous group, moves the key without '@' to the group's first slot.
     * "res@size", "res", "res@duration" gives "res", "res@size", "res@duration": "res" shifts
     * "res@size" from slot 0 to 1 and takes slot 0.
     */
    private String[] arrangeAttributeGroups(String[] keys){
        String[] arrangedKeys = new String[keys.length];
        String tmpKey = "";
        // plainIndex is the first slot of the current group. It stays -1 while keys match the
        // initial empty tmpKey, the item-attribute group.
        int plainIndex = -1;
        int nextIndex = 0;
        for (int i = 0; i < keys.length; i++) {
            String key = stripAttributeSuffix(keys[i]);
            if (tmpKey.equalsIgnoreCase(key)) {
                if (keys[i].indexOf('@') == -1) {
                    // Shifts slots plainIndex through nextIndex - 1 one place right, and nextIndex
                    // - plainIndex is that count.
                    System.arraycopy(arrangedKeys, plainIndex, arrangedKeys, plainIndex + 1, nextIndex - plainIndex);
                    arrangedKeys[plainIndex] = keys[i];
                    nextIndex++;
                } else {
                    arrangedKeys[nextIndex] = keys[i];
                    nextIndex++;
                }
            } else {
                if (keys[i].indexOf('@') == -1) {
                    arrangedKeys[nextIndex] = keys[i];
                    nextIndex++;
                } else {
                    // the element itself, if it comes later, is inserted before the attribute
                    arrangedKeys[nextIndex] = keys[i];
                    nextIndex++;
                }
                plainIndex = nextIndex - 1;
                tmpKey = key;
            }
        }
        return arrangedKeys;
    }

    private static String escapeXml(String str) {
        if (str == null) return null;

        StringBuffer result = new StringBuffer();

        boolean changed = false;
        for (int i = 0; i < str.length() ; i++) {
            char c = str.charAt(i);
            // Replaces '<', '&', '>', every char above 0x7e and every control char below space
            // with a decimal reference, one per UTF-16 unit, so "a<b" becomes "a&#60;b".
            if ((c == '<' || c == '&' || c == '>' || c > 0x7e || c < ' ')) {
                result.append("&#" + (int) c + ";");
                changed = true;
            } else {
                result.append(c);
            }
        }

        if (changed) {
            return result.toString();
        } else {
            return str;
        }
    }

    private static String truncateUtf8(String input, int length) {
        int count = 0;

        // Sums each char's UTF-8 size and cuts just before the char that would pass length, so no
        // sequence is split. 255 ASCII chars then 'é' reach 257 at the 'é', giving the first 255
        // chars.
        for (int offset = 0; offset < input.length(); offset++) {
            int code = input.charAt(offset);
            if (code <= 0x7f) {
                count += 1;
            } else if (code <= 0x07ff) {
                count += 2;
            } else if (code <= 0xffff) {
                if (code < 0xd800 || code > 0xdfff) {
                    count += 3;
                } else {
                    // A surrogate counts 4 bytes for the pair and skips its partner, so a pair is
                    // kept or dropped whole. This check keeps count within length, so the check
                    // below never cuts between the two units.
                    if (count + 4 > length) return input.substring(0, offset);
                    offset++;
                    count += 4;
                }
            }
            if (count > length) {
                return input.substring(0, offset);
            }
        }

        return input;
    }

    /**
     * If invalid properties are included, return null.
     *
     * @param bgmUriInfo array of BGM, pairs of URI and protocol info
     * @return DIDL-Lite XML, or null on failure
     */
    public String buildDidlXml(String[] bgmUriInfo) {
        XmlSerializer serializer = XmlParserUtils.newSerializer();
        final StringWriter writer = new StringWriter();


        // openedTag is the key whose element is open, and contextBuffer is the text written when
        // it closes. isInResTag marks a seen plain "res" key awaiting its first attribute. isImage
        // records an image upnp:class.
        boolean isInResTag = false;
        String openedTag = null;
        String contextBuffer = null;
        boolean isImage = false;
        try {
            serializer.setOutput(writer);
            serializer.startTag("", "DIDL-Lite");
            // Elements are later started with an empty namespace and prefixed names like
            // "dc:title", so the prefixes are declared here as plain attributes.
            serializer.attribute("", "xmlns", "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/");
            serializer.attribute("", "xmlns:dc", "http://purl.org/dc/elements/1.1/");
            serializer.attribute("", "xmlns:upnp", "urn:schemas-upnp-org:metadata-1-0/upnp/");
            serializer.attribute("", "xmlns:dlna", "urn:schemas-dlna-org:metadata-1-0/");
            serializer.attribute("", "xmlns:arib", "urn:schemas-arib-or-jp:elements-1-0/");
            serializer.attribute("", "xmlns:av", "urn:schemas-sony-com:av");

            serializer.startTag("", "item");

            String[] keys = getKeys();
            keys = groupByElement(keys);

            //generate meta contents
            for (String key : keys) {
                if (key.equalsIgnoreCase("_num_")) continue;

                String value = getValue(key);

                if (value == null) continue;

                //limit of 256byte applies to (some)property, EXCEPT for res
                if (isTruncatableKey(key)) {
                    // The check is on UTF-8 size, so a value longer than 256 bytes is truncated.
                    if (Utf8.encode(value).length > 256) {
                        // The cut falls on a char boundary, so the result may be a few bytes under
                        // 256.
                        value = truncateUtf8(value, 256);
                        SpLog.warn(TAG, "DLNA [7.3.17.3], [7.3.17.4] truncate this property: " + key + " : " + value);
                    }
                }

                // Checked on the escaped size, after any truncation above.
                if (getUtf8Length(value) > 1024) {
                    SpLog.warn(TAG, "DLNA [7.3.17.1] Ignore this property: " + key + " : " + value);
                    continue;
                }

                if (key.equalsIgnoreCase("@restricted")) {
                    // Longer values collapse to "0" or "1" by numeric value, so "00" becomes "0"
                    // and "12" becomes "1". A non-numeric value throws NumberFormatException, an
                    // IllegalArgumentException, so the call returns null.
                    if (value.length() > 1) {
                        if (Integer.valueOf(value) == 0) {
                            value = "0";
                        } else {
                            value = "1";
                        }
                        SpLog.warn(TAG, "DLNA [7.3.17.2] truncate this property: " + key + " : " + value);
                    }

                } else if (key.equalsIgnoreCase("upnp:channelNr")) {
                    if (value.length() > 11) {
                        SpLog.warn(TAG, "DLNA [7.3.17.2] Ignore this property: " + key + " : " + value);
                        continue;
                    }
                }
                // A plain "res" key writes nothing yet. Its element opens at the first "res@" key,
                // with the res value buffered as text, because XmlSerializer accepts attributes
                // only before content.
                if (!isInResTag) {
                    if (key.equalsIgnoreCase("res")) {
                        isInResTag = true;
                        continue;
                    }
                } else if (key.startsWith("res@")) {
                    if (openedTag != null) {  //close the last opened tag.
                        if (contextBuffer != null) {
                            serializer.text(contextBuffer);
                        }
                        serializer.endTag("", stripIndexSuffix(openedTag));
                    }

                    // With res open and isInResTag cleared, this key and later "res@" keys reach
                    // the attribute branch below and attach to res.
                    serializer.startTag("", "res");
                    contextBuffer = getValue("res");
                    openedTag = "res";
                    isInResTag = false;
                }
                if (key.indexOf('@') >= 0) {
                    String[] splited = key.split("@");

                    // An item attribute goes on whatever element is open, which is item only
                    // before any child tag starts; groupByElement's ordering ensures that.
                    if (splited[0].length() == 0) {
                        splited[0] = "item";
                        serializer.attribute("", splited[1], value);
                    } else {
                        // An attribute whose element is not open opens that element itself, after
                        // closing the previous one. An element opened this way gets no text.
                        if (openedTag == null) {
                            openedTag = splited[0];
                            serializer.startTag("", stripIndexSuffix(openedTag));
                        } else if (!openedTag.equalsIgnoreCase(splited[0])) {
                            if (contextBuffer != null) {
                                serializer.text(contextBuffer);
                                contextBuffer = null;
                            }
                            serializer.endTag("", stripIndexSuffix(openedTag));
                            openedTag = splited[0];
                            serializer.startTag("", stripIndexSuffix(openedTag));
                        }

                        serializer.attribute("", splited[1], value);
                    }
                } else {
                    // The value is buffered rather than written so that attribute keys that follow
                    // can still attach to this element.
                    if (openedTag != null) {
                        if (contextBuffer != null) {
                            serializer.text(contextBuffer);
                        }
                        serializer.endTag("", stripIndexSuffix(openedTag));
                    }

                    serializer.startTag("", stripIndexSuffix(key));

                    if (key.equalsIgnoreCase("upnp:class") && value.startsWith("object.item.imageItem")) {
                        isImage = true;
                        contextBuffer = value;
                        openedTag = key;
                    } else {
                        contextBuffer = value;
                        openedTag = key;
                    }
                }
            }

            if (openedTag != null) {
                if (contextBuffer != null) {
                    serializer.text(contextBuffer);
                }
                serializer.endTag("", stripIndexSuffix(openedTag));
            }

            // Generate BGM
            if (isImage) {
                serializer.startTag("", "av:slideShow");
                serializer.text("1");
                serializer.endTag("", "av:slideShow");

                if (bgmUriInfo != null && bgmUriInfo.length >= 2) {
					// Rounds down to an even count: length 5 gives 4, writing pairs (0,1) and
					// (2,3) and ignoring index 4. An even index is the URI text, and the odd index
					// after it is its protocolInfo.
					int counter = (bgmUriInfo.length) / 2 * 2; // Avoid Index out of bounds Exception
                    for (int i = 0; i < counter; i += 2) {
                        serializer.startTag("", "av:bgmURI");
                        serializer.attribute("", "av:protocolInfo", bgmUriInfo[i + 1]);
                        serializer.text(bgmUriInfo[i]);
                        serializer.endTag("", "av:bgmURI");
                    }
                }
            }

            serializer.endTag("", "item");
            serializer.endTag("", "DIDL-Lite");
            serializer.endDocument();
        } catch (IllegalArgumentException e) {
            SpLog.logException(TAG, e);
            return null;
        } catch (IllegalStateException e) {
            SpLog.logException(TAG, e);
            return null;
        } catch (IOException e) {
            SpLog.logException(TAG, e);
            return null;
        }

        return writer.toString();
    }
}
