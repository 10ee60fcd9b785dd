package com.draratro.songpal.upnp.client.avt.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for protocolInfo strings of the form protocol:network:contentFormat:additionalInfo.
 * Fields are counted from one after splitting on ':'.
 */
public class ProtocolInfoUtil {

    private static final String[] propertyNames = new String[]{"duration", "bitrate",
            "sampleFrequency", "bitsPerSample", "nrAudioChannels"};

    private static final String LOCALURI_STRING = "local://";

    /**
     * Extract a well-formed UUID from a pseudo-UUID of the form sony.com:uuid:audio|video|image:localRender
     *
     * @return the well-formed UUID or null if given uuid argument has the wrong format
     */
    public static String extractUuid(String string) {

        // The whole string must fit. Group 1 is greedy and may contain colons, so a middle part
        // "ab:cd" before ":audio:localRender" becomes "uuid:ab:cd".
        Pattern pattern = Pattern.compile("draratro.com:(.+):(audio|video|image):localRender");
        Matcher matcher = pattern.matcher(string);

        if (matcher.matches()) {
            return "uuid:" + matcher.group(1);
        } else return null;
    }


    /**
     * Return the protocol-info DLNA_ORG_CI field value.
     *
     * @param fourthField The 4th field in the protocol-info
     */
    protected static String getDlnaOrgCi(String fourthField) {
        if (null == fourthField) {
            return null;
        }
        // Each subfield must be exactly one name=value pair, or it is skipped. The name is
        // compared ignoring case and the first DLNA.ORG_CI found wins. For example,
        // "DLNA.ORG_PN=LPCM;DLNA.ORG_CI=1" gives "1".
        final String[] subfields = fourthField.split(";");
        String result = null;

        for (int i = 0; i < subfields.length; i++) {
            final String[] subentries = subfields[i].split("=");
            if (subentries.length != 2) {
                continue;
            }
            if (subentries[0].equalsIgnoreCase("DLNA.ORG_CI")) {
                result = subentries[1];
                break;
            }
        }

        return result;
    }

    protected static String getFourthField(String sinfo) {
        // Only the text up to the next ':' is returned. Trailing empty fields are dropped by
        // split, so "http-get:*:audio/mpeg:" has three fields and gives null.
        final String[] info = sinfo.split(":");
        if (info.length < 4) {
            return null;
        }

        return info[3];
    }

    protected static String getThirdField(String sinfo) {
        final String[] info = sinfo.split(":");
        if (info.length < 3) {
            return null;
        }

        return info[2];
    }

    /**
     * Keeps the entries whose third field equals thirdInfo exactly and case-sensitively. thirdInfo
     * must be non-null.
     */
    private static List<String> findMatchingEntries(String thirdInfo, String[] uris) {
        final List<String> result = new ArrayList<String>(5);
        for (int i = 0; i < uris.length; i++) {
            final String protocol = getThirdField(uris[i]);
            if (thirdInfo.equals(protocol)) {
                result.add(uris[i]);
            }
        }
        return result;
    }

    /**
     * Returns the upper-cased DLNA.ORG_PN subfield of the protocol-info's fourth field, or null if there is none.
     */
    private static String getDlnaProfileName(String protocolInfo) {

        // Without a fourth field there is no profile name.
        final String fourthField = getFourthField(protocolInfo);
        if (fourthField == null) {
            return null;
        }
        final String[] dlnaSubfields = fourthField.split(";");
        String dlnaProfileName = null;

        for (int i = 0; i < dlnaSubfields.length; i++) {
            final String dlnaProfileNamePrefix = "DLNA.ORG_PN";
            // This is a prefix test on the whole subfield. The result keeps its value, e.g.
            // "DLNA.ORG_PN=LPCM".
            if (dlnaSubfields[i].toUpperCase(Locale.ENGLISH).startsWith(dlnaProfileNamePrefix.toUpperCase(Locale.ENGLISH))) {
                dlnaProfileName = dlnaSubfields[i].toUpperCase(Locale.ENGLISH);
                break;
            }
        }

        return dlnaProfileName;
    }

    /**
     * Selects the best url according to the best protocol.
     *
     * @param content      URLs
     * @param protocolInfo Information whether these URLs are available or not
     */
    public static String selectBestUrl(Map<String, String> content, List<ProtocolInfo> protocolInfo) {
        // Unwraps the entries in order into plain strings for selectBestResource.
        final String[] protocolInfoStrings = new String[protocolInfo.size()];
        for (int i = 0; i < protocolInfo.size(); i++) {
            protocolInfoStrings[i] = protocolInfo.get(i).value;
        }

        return selectBestResource(content, protocolInfoStrings);
    }



    /**
     * Selects a URL from the given protocol-info to URL map. Only http-get entries are considered.
     * <br>
     * 1. In case a resourceInfo argument is passed:
     *   a. A local URL whose protocol-info is contained in resourceInfo is returned at once.
     *   b. For those URLs which have DLNA.ORG_PN defined, match them against the DLNA profiles in resourceInfo.
     *   c. Other URLs are matched only against the content format field (ex: audio/L16 etc...)
     * 2. If no resourceInfo param is passed then look for URLs with DLNA.ORG_CI=0. Otherwise only the "*" fourth
     *   field is accepted.
     * <br>
     * A matching URL without conversion (DLNA.ORG_CI absent or 0 in 1.b, 0 in 2) is preferred over the first
     * matching URL.
     */
    public static String selectBestResource(Map<String, String> deviceDesc, String[] resourceInfo) {

        // These are the candidates by priority: a local match, then a URL without conversion, then
        // the first plain match. They are resolved after the loop.
        String deviceDescUrl = null;
        String deviceDescUrlDlna = null;
        String deviceDescUrlNoDlna = null;

        Iterator<Map.Entry<String, String>> it = deviceDesc.entrySet().iterator();
        while (it.hasNext()) {

            Map.Entry<String, String> pairs = it.next();

            String mediaFormatTypeProtocolInfo = pairs.getKey();
            String url = pairs.getValue();

            // Only entries whose protocol is http-get, in any case, are considered.
            if (!isHttpGet(getFirstField(mediaFormatTypeProtocolInfo))) {
                continue;
            }

            // content format, e.g. audio/L16;rate=44100;channels=2
            final String thirdField = getThirdField(mediaFormatTypeProtocolInfo);

            // additional info, e.g. DLNA.ORG_PN=LPCM
            final String fourthField = getFourthField(mediaFormatTypeProtocolInfo);

            // In case we have an array of resource info
            if (resourceInfo != null) {
                // Check if the device-desc is pointing to a local uri
                boolean isLocalResourceFor = isLocalResourceFor(url, mediaFormatTypeProtocolInfo, resourceInfo);

                // a.
                if (isLocalResourceFor) {
                    // A local match ends the search at once. Later entries are never examined.
                    deviceDescUrl = url;
                    break;

                } else {
                    // b.
                    final String dlnaProfileName = getDlnaProfileName(mediaFormatTypeProtocolInfo);
                    if (dlnaProfileName != null) {
                        if (matchesProfile(mediaFormatTypeProtocolInfo, resourceInfo)) {
                            final String dlnaOrgCi = getDlnaOrgCi(fourthField);
                            // Only the first profile match is kept as the fallback.
                            if (deviceDescUrlDlna == null) {
                                deviceDescUrlDlna = url;
                            }
                            // prefer entries without conversion (DLNA.ORG_CI absent or 0)
                            if ((dlnaOrgCi == null) || dlnaOrgCi.equals("0")) {
                                // This is overwritten on each hit, so the last non-converting
                                // match wins.
                                deviceDescUrlNoDlna = url;
                            }

                        }
                        continue;
                    } else {
                        // c.
                        // look for the mediaFormat type
                        final List<String> matchingEntries = findMatchingEntries(thirdField, resourceInfo);
                        final int matchingCount = matchingEntries.size();
                        if (matchingCount == 0) {
                            continue;
                        }

                        if (deviceDescUrlDlna == null) {
                            deviceDescUrlDlna = url;
                        }
                    }
                }
            } else {
                // prefer entries without conversion (DLNA.ORG_CI = 0)
                final String dlnaOrgCi = getDlnaOrgCi(fourthField);
                // CI=0 overwrites on each hit, so the last such entry is returned.
                if (dlnaOrgCi != null && dlnaOrgCi.equals("0")) {
                    deviceDescUrlNoDlna = url;
                    continue;
                } else {
                    // Only an additional-info field of exactly "*" qualifies, and the first such
                    // entry is kept.
                    if ("*".equals(fourthField)) {
                        if (deviceDescUrlDlna == null) {
                            deviceDescUrlDlna = url;
                        }
                    }
                }
            }
        }
        // The order of these checks fixes the priority described above.
        if (deviceDescUrl != null) {
            return deviceDescUrl;
        }
        if (deviceDescUrlNoDlna != null) {
            return deviceDescUrlNoDlna;
        }
        if (deviceDescUrlDlna != null) {
            return deviceDescUrlDlna;
        }
        return null;
    }


    /**
     * Gives null only when the string is nothing but ':' characters, because split then returns an
     * empty array.
     */
    protected static String getFirstField(String sinfo) {
        final String[] info = sinfo.split(":");
        if (info.length < 1) {
            return null;
        }

        return info[0];
    }

    private static boolean matchesProfile(String pProtocolInfo, String[] arrayInfo) {

        // Precondition: pProtocolInfo has a fourth field. The profile subfield is upper-cased to
        // match the upper-cased entries below.
        final String[] dlnaIncludes = getFourthField(pProtocolInfo).split(";");
        String dlnaProfile = null;

        for (int i = 0; i < dlnaIncludes.length; i++) {
            final String dlnaProfileNamePrefix = "DLNA.ORG_PN";
            if (dlnaIncludes[i].toUpperCase(Locale.ENGLISH).startsWith(dlnaProfileNamePrefix.toUpperCase(Locale.ENGLISH))) {
                dlnaProfile = dlnaIncludes[i].toUpperCase(Locale.ENGLISH);
                break;
            }
        }

        if (dlnaProfile != null) {
            for (int i = 0; i < arrayInfo.length; i++) {
                final String upperCaseString = arrayInfo[i].toUpperCase(Locale.ENGLISH);
                // This is a substring test, so DLNA.ORG_PN=MP3 also matches an entry containing
                // DLNA.ORG_PN=MP3X.
                final boolean contains = upperCaseString.contains(dlnaProfile);
                if (contains) {
                    return true;
                }
            }
        }

        return false;
    }


    public static boolean isLocalUri(String uri) {
        return uri.contains(LOCALURI_STRING);
    }

    /**
     * Checks whether the url is local and the protocol info matches with one at a given list
     *
     * @param uri             String to be tested.
     * @param protocolInfo    The protocol info of the parent node containing the uri.
     * @param protocolInfoArr The array on which the protocolInfo is looked for.
     * @return True if the uri is local and protocolInfo is at the arr.
     */
    public static boolean isLocalResourceFor(String uri, String protocolInfo, String[] protocolInfoArr) {

        // The protocolInfo must equal an entry exactly, and case counts.
        if (ProtocolInfoUtil.isLocalUri(uri)) {

            for (int i = 0; i < protocolInfoArr.length; i++) {
                if (protocolInfo.equals(protocolInfoArr[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static boolean isHttpGet(String string) {
        // string must be non-null.
        return string.equalsIgnoreCase("http-get");
    }
}
