/*
 * Reads a UPnP service description (SCPD) with an XmlPullParser into a ServiceDescription.
 * parseDescription walks the document's events and hands the actionList and serviceStateTable
 * subtrees to helper methods, each of which drives XmlParserUtils.parseChildren with a handler for
 * the tags it knows; a helper whose parse fails yields null and that entry is dropped. Actions and
 * state variables are stored only once an scpd start tag has created the builder, and a missing
 * scpd tag or unsupported spec version aborts with UnsupportedDescriptionException.
 */
package com.draratro.songpal.upnp.device;

import com.draratro.songpal.upnp.XmlParserUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class SDParser {
    /**
     * The parser must be fresh, since parseDescription requires it to sit at START_DOCUMENT.
     */
    static ServiceDescription parse(Reader xmlReader)
            throws UnsupportedDescriptionException, IOException, XmlPullParserException {
        XmlPullParser xpp = XmlParserUtils.newPullParser();
        xpp.setInput(xmlReader);
        return parseDescription(xpp);
    }

    static ServiceDescription parseDescription(XmlPullParser xpp)
            throws UnsupportedDescriptionException, IOException, XmlPullParserException {
        // Refuses a parser that has already been advanced.
        if (xpp.getEventType() != XmlPullParser.START_DOCUMENT) {
            throw new XmlPullParserException("Wrong XML format");
        }

        ServiceDescription.Builder builder = null;
        int type = xpp.getEventType();
        List<StateVariable> stateVariables;
        List<UpnpAction> actions;
        while (type != XmlPullParser.END_DOCUMENT) {
            // Only START_TAG events act; end tags and text are passed over by next().
            switch (type) {
            case XmlPullParser.START_TAG:
                switch (xpp.getName()) {
                case "specVersion":
                    // The version test is shared with DDParser so both description kinds accept
                    // the same versions.
                    if (DDParser.isUnsupportedSpecVersion(xpp)) {
                        throw new UnsupportedDescriptionException("Wrong UPnP Version");
                    }
                    break;
                case "actionList":
                    actions = parseActions(xpp);
                    // Lists found before any scpd tag are parsed and then discarded; a later list
                    // of the same kind replaces an earlier one.
                    if (builder != null) builder.setActions(actions);
                    break;
                case "serviceStateTable":
                    stateVariables = SDParser.parseStateVariables(xpp);
                    if (builder != null) builder.setStateVariables(stateVariables);
                    break;
                case "scpd":
                    // A second scpd tag would start a new builder and discard everything gathered
                    // so far.
                    builder = new ServiceDescription.Builder();
                    break;
                }
                break;
            }
            type = xpp.next();
        }
        // Null here means no scpd tag was seen anywhere in the document.
        if (builder == null) {
            throw new UnsupportedDescriptionException("Service Description tag not found");
        }
        return builder.build();
    }

    private static UpnpAction parseAction(XmlPullParser xpp) throws IOException, XmlPullParserException {
        final UpnpAction.Builder builder = new UpnpAction.Builder();
        // parseChildren is given the enclosing tag name and calls the handler per tag; a false
        // result makes this method return null, which parseActions leaves out.
        boolean ok = XmlParserUtils.parseChildren(xpp, "action", new XmlParserUtils.TagHandler() {
            @Override
            public void handleTag(String tagName, XmlPullParser xpp) throws IOException, XmlPullParserException {
                switch (tagName) {
                    case "name":
                        builder.setName(XmlParserUtils.getTextOrDefault(xpp, ""));
                        break;
                    case "argumentList":
                        // An argumentList tag starts a fresh empty list, so arguments added before
                        // it are dropped.
                        builder.setArguments(new ArrayList<UpnpAction.Argument>());
                        break;
                    case "argument":
                        UpnpAction.Argument argument = SDParser.parseArgument(xpp);
                        if (argument != null) builder.addArgument(argument);
                        break;
                }
            }
        });
        return (ok) ? builder.build() : null;
    }

    private static List<UpnpAction> parseActions(XmlPullParser xpp) throws IOException, XmlPullParserException {
        final List<UpnpAction> actions = new ArrayList<>();
        XmlParserUtils.parseChildren(xpp, "actionList", new XmlParserUtils.TagHandler() {
            @Override
            public void handleTag(String tagName, XmlPullParser xpp) throws IOException, XmlPullParserException {
                switch (tagName) {
                case "action":
                    UpnpAction action = SDParser.parseAction(xpp);
                    if (action != null) actions.add(action);
                    break;
                }
            }
        });
        return actions;
    }
    private static List<StateVariable> parseStateVariables(XmlPullParser xpp) throws IOException, XmlPullParserException {

        final List<StateVariable> stateVariables = new ArrayList<>();
        XmlParserUtils.parseChildren(xpp, "serviceStateTable", new XmlParserUtils.TagHandler() {
            @Override
            public void handleTag(String tagName, XmlPullParser xpp) throws IOException, XmlPullParserException {
                switch (tagName) {
                    case "stateVariable":
                        StateVariable stateVariable = SDParser.parseStateVariable(xpp);
                        if (stateVariable != null) stateVariables.add(stateVariable);
                        break;
                }
            }
        });

        return stateVariables;
    }

    private static StateVariable parseStateVariable(XmlPullParser xpp) throws IOException, XmlPullParserException {
        final StateVariable.Builder builder = new StateVariable.Builder();
        // The attribute is read before parseChildren moves the parser off the stateVariable start
        // tag; only the exact value "yes" gives true, so a missing attribute gives false.
        builder.setSendEvents("yes".equals(XmlParserUtils.getAttribute(xpp, "sendEvents")));
        boolean ok = XmlParserUtils.parseChildren(xpp, "stateVariable", new XmlParserUtils.TagHandler() {
            @Override
            public void handleTag(String tagName, XmlPullParser xpp) throws IOException, XmlPullParserException {
                switch (tagName) {
                    case "name":
                        builder.setName(XmlParserUtils.getTextOrDefault(xpp, ""));
                        break;
                    case "dataType":
                        // Unrecognised or empty type names become DataType.UNKNOWN rather than
                        // failing the parse.
                        builder.setDataType(StateVariable.DataType.fromTypeName(XmlParserUtils.getTextOrDefault(xpp, "")));
                        break;
                    case "allowedValueList":
                        // Resets the allowed values to a new list, so values seen before
                        // allowedValueList are discarded.
                        builder.setAllowedValues(new ArrayList<String>());
                        break;
                    case "allowedValue":
                        builder.addAllowedValue(XmlParserUtils.getTextOrDefault(xpp, ""));
                        break;
                }
            }
        });
        return (ok) ? builder.build() : null;
    }

    private static UpnpAction.Argument parseArgument(XmlPullParser xpp) throws IOException, XmlPullParserException {
        final UpnpAction.Argument.Builder builder = new UpnpAction.Argument.Builder();
        boolean ok = XmlParserUtils.parseChildren(xpp, "argument", new XmlParserUtils.TagHandler() {
            @Override
            public void handleTag(String tagName, XmlPullParser xpp) throws IOException, XmlPullParserException {
                switch (tagName) {
                    case "name":
                        builder.setName(XmlParserUtils.getTextOrDefault(xpp, ""));
                        break;
                    case "direction":
                        // Without a direction element this setter is never called and the builder
                        // keeps whatever it starts with.
                        builder.setDirection(UpnpAction.Direction.fromString(XmlParserUtils.getTextOrDefault(xpp, "")));
                        break;
                    case "relatedStateVariable":
                        builder.setRelatedStateVariable(XmlParserUtils.getTextOrDefault(xpp, ""));
                        break;
                }
            }
        });
        return (ok) ? builder.build() : null;
    }
}
