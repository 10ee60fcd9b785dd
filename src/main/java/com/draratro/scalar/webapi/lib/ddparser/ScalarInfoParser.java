package com.draratro.scalar.webapi.lib.ddparser;

/**
 * Shared template: checks the root, lets the subtype read services, then reads optional device
 * fields and icons.
 */
abstract class ScalarInfoParser {

    /**
     * Parses the root element of the tree built from Device Description XML.
     *
     * @param root The root of the tree.
     * @param source Source XML document.
     * @return DescriptionContent object build from the given XML document.
     * @throws UnsupportedDescriptionException when the given XML is not Scalar WebAPI Device Description.
     */
    final DescriptionContent parse(XmlElement root, String source) throws UnsupportedDescriptionException {
        // Matches the bare name "root", so a prefixed root element is rejected.
        if (!"root".equals(root.getName())) {
            throw new UnsupportedDescriptionException("This is not XML root element.");
        }
        final DescriptionContent.Builder builder = new DescriptionContent.Builder(source);
        // A missing device or required service element becomes UnsupportedDescriptionException,
        // which lets DescriptionParser try the next type.
        try {
            final XmlElement device = root.getChild("device");
            // Services are read first, so a description of the other type fails before any
            // optional field is read.
            parseServices(device, builder);
            // optional elements
            if (device.hasChild("UDN")) {
                final XmlElement udn = device.getChild("UDN");
                builder.setUdn(udn.getText());
            }
            if (device.hasChild("friendlyName")) {
                final XmlElement fn = device.getChild("friendlyName");
                builder.setFriendlyName(fn.getText());
            }
            if (device.hasChild("modelName")) {
                final XmlElement mn = device.getChild("modelName");
                builder.setModelName(mn.getText());
            }
            // iconlist
            if (device.hasChild("iconList")) {
                final XmlElement iconList = device.getChild("iconList");
                // An icon missing any of its five children, or with a non-integer size such as an
                // empty width, is skipped; the other icons are kept.
                for (XmlElement icon : iconList.getChildren("icon")) {
                    try {
                        final String url = icon.getChild("url").getText();
                        final String mimetype = icon.getChild("mimetype").getText();
                        final int width = Integer.parseInt(icon.getChild("width").getText());
                        final int height = Integer.parseInt(icon.getChild("height").getText());
                        final int depth = Integer.parseInt(icon.getChild("depth").getText());
                        builder.addIcon(new IconInfo(mimetype, url, width, height, depth));
                    } catch (NotFoundException e) {
                        DpLogger.log("Skip invalid item");
                    } catch (NumberFormatException e) {
                        DpLogger.log("Skip invalid item");
                    }
                }
            }
        } catch (NotFoundException e) {
            /*
             * If any of the logical sub-trees is not found, consider it a different configuration.
             */
            throw new UnsupportedDescriptionException(e.getMessage());
        }
        return builder.build();
    }

    /*
     * Type A and B use different XML subtrees to describe the services they provide.
     * This method confirms that the device subtree meets expectations and adds its services to the builder.
     */
    abstract void parseServices(XmlElement device, DescriptionContent.Builder builder) throws NotFoundException, UnsupportedDescriptionException;
}
