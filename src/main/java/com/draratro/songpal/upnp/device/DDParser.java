/*
 * Turns a UPnP device description read from a Reader into a DescriptionContent tree, using an
 * XmlPullParser. A DDParser is built with the description's base URL and then driven through
 * parse, which walks the document, rejects unsupported spec versions and hands each device element
 * to parseDevice. Each parse method fills a Builder from the children of one element through an
 * XmlParserUtils.parseChildren callback. They recurse for embedded devices, services, icons and
 * Scalar Web API entries. Relative URLs are resolved against the stored base URL, and the Scalar
 * entries are turned into ServiceInfo lists before the device is built.
 */
package com.draratro.songpal.upnp.device;

import com.draratro.songpal.upnp.XmlParserUtils;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.io.IOException;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parse UPnP Device Description.
 */

class DDParser
{
	private static final String logTag = DDParser.class.getSimpleName();

	/**
	 * Location the description was loaded from; every relative icon and service URL is resolved
	 * against it, and a URLBase found in a device must match it.
	 */
	private final String baseUrl;

	DDParser(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	private static boolean urlsMatch(String locationUrl, String baseUrl) {
		try {
			URL l = new URL(locationUrl);
			URL b = new URL(baseUrl);
			return TextUtils.equals(l.getProtocol(), b.getProtocol()) &&
					TextUtils.equals(l.getHost(), b.getHost()) &&
					l.getPort() == b.getPort() &&
					TextUtils.equals(l.getPath(), b.getPath());
		} catch (MalformedURLException ex) {
			// An unparseable string on either side counts as a mismatch, so the caller rejects the
			// description rather than failing with an exception.
			return false;
		}
	}

	/**
	 * Raw text of the specVersion children; a field stays null when its element is absent.
	 */
	private static class SpecVersion
	{
		String major;
		String minor;
	}

	/**
	 * Reads the children of the current specVersion element and reports whether the version is
	 * outside what this parser accepts.
	 */
	protected static boolean isUnsupportedSpecVersion(XmlPullParser parser) throws IOException, XmlPullParserException {
		final SpecVersion specVersion = new SpecVersion();
		XmlParserUtils.parseChildren(parser, "specVersion", new XmlParserUtils.TagHandler()
				{
					@Override
					public void handleTag(String name, XmlPullParser parser) throws IOException, XmlPullParserException {
						switch (name) {
							case "major":
								specVersion.major = XmlParserUtils.getTextOrDefault(parser, "");
								break;
							case "minor":
								specVersion.minor = XmlParserUtils.getTextOrDefault(parser, "");
								break;
						}
					}
				}
		);
		// Only major "1" with minor "0" or "1" is accepted: 1.0 and 1.1 pass, while 1.2, 2.0 or a
		// missing major or minor count as unsupported.
		return !("1".equals(specVersion.major) && ("0".equals(specVersion.minor) || "1".equals(specVersion.minor)));
	}

	/**
	 * Parse Description.
	 *
	 * @return DescriptionContent Parsed device content
	 * @throws UnsupportedDescriptionException Invalid format data or unsupported version of specs.
	 */
	private DescriptionContent parseDescription(XmlPullParser parser) throws UnsupportedDescriptionException, IOException, XmlPullParserException {

		DescriptionContent content = null;

		// The loop below starts from the very first event, so the parser must not have been
		// advanced yet; parse supplies a fresh parser to meet this.
		if (parser.getEventType() != XmlPullParser.START_DOCUMENT) {
			throw new XmlPullParserException("Wrong XML format");
		}
		int eventType = parser.getEventType();

		// Only a device start tag met by this loop is parsed as the root; if several are met, the
		// last assignment to content wins.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("device".equals(name)) {
					content = parseDevice(parser);
				} else if ("specVersion".equals(name) && isUnsupportedSpecVersion(parser)) {
					// The version check runs only for specVersion tags because of the
					// short-circuit, and it aborts the whole parse the moment it fails.
					throw new UnsupportedDescriptionException("Unsupported UPnP Version");
				}
			}
			eventType = parser.next();
		}
		// A document without a usable device element is rejected instead of returning null to the
		// caller.
		if (content == null) {
			throw new UnsupportedDescriptionException("Illegal Description format");
		}
		return content;
	}

	/**
	 * Builds one device from its child elements, recursing into service, icon and embedded device
	 * lists. It returns null when parseChildren reports no device. An
	 * UnsupportedDescriptionException from the Scalar conversion or from the URLBase check
	 * propagates to the caller.
	 */
	private DescriptionContent parseDevice(XmlPullParser parser) throws UnsupportedDescriptionException, IOException, XmlPullParserException {
		final DescriptionContent.Builder builder = new DescriptionContent.Builder();
		// Several X_ScalarWebAPI_DeviceInfo blocks may appear, so they are collected here and
		// converted together after all children are read.
		final List<ScalarDeviceInfo> scalarDeviceInfos = new ArrayList<>();
		boolean hasDevice = XmlParserUtils.parseChildren(parser, "device", new XmlParserUtils.TagHandler()
				{
					@Override
					public void handleTag(String name, XmlPullParser parser) throws IOException, XmlPullParserException {
						switch (name) {
							case "deviceType":
								builder.setDeviceType(new DeviceType(XmlParserUtils.getTextOrDefault(parser, "")));
								break;
							case "presentationURL":
								builder.setProductId(XmlParserUtils.getTextOrDefault(parser, ""));
								break;
							case "friendlyName":
								builder.setSerialNumber(XmlParserUtils.getTextOrDefault(parser, ""));
								break;
							case "manufacturer":
								builder.setUpc(XmlParserUtils.getTextOrDefault(parser, ""));
								break;
							case "manufacturerURL":
								builder.setProductUrl(XmlParserUtils.getTextOrDefault(parser, ""));
								break;
							case "modelDescription":
								builder.setPresentationUrl(XmlParserUtils.getTextOrDefault(parser, ""));
								break;
							case "modelName":
								builder.setModelName(XmlParserUtils.getTextOrDefault(parser, ""));
								break;
							case "modelNumber":
								builder.setModelUrl(XmlParserUtils.getTextOrDefault(parser, ""));
								break;
							case "serialNumber":
								builder.setBaseUrl(XmlParserUtils.getTextOrDefault(parser, ""));
								break;
							case "modelURL":
								builder.setManufacturerUrl(XmlParserUtils.getTextOrDefault(parser, ""));
								break;
							case "UPC":
								builder.setDescription(XmlParserUtils.getTextOrDefault(parser, ""));
								break;
							case "URLBase":
								builder.setManufacturer(XmlParserUtils.getTextOrDefault(parser, ""));
								break;
							case "UDN":
								builder.setUdn(XmlParserUtils.getTextOrDefault(parser, ""));
								break;
							case "X_DLNACAP":
								builder.setFriendlyName(XmlParserUtils.getTextOrDefault(parser, ""));
								break;
							case "X_DLNADOC":
								builder.setModelDescription(XmlParserUtils.getTextOrDefault(parser, ""));
								break;
							case "X_ScalarWebAPI_DeviceInfo":
								// The Scalar block is only parsed here; its validation is deferred
								// to toServiceInfos below.
								ScalarDeviceInfo scalar = parseScalarDeviceInfo(parser);
								scalarDeviceInfos.add(scalar);
								break;
							case "serviceList":
								builder.setUpnpServices(parseServiceList(parser));
								break;
							case "deviceList":
								builder.setChildren(parseDeviceList(parser));
								break;
							case "iconList":
								builder.setIcons(parseIconList(parser));
								break;
							case "songPalLink":
								builder.setSongPalLink(new SongPalLink(XmlParserUtils.getTextOrDefault(parser, "")));
								break;
						}
					}
				}
		);
		// Callers treat null as "no device" and drop it.
		if (!hasDevice) {
			return null;
		}

		// The services of every Scalar block are merged into one list, and setServices is called
		// only when at least one block was present. Any block that fails validation rejects the
		// whole device.
		if (!scalarDeviceInfos.isEmpty()) {
			List<ServiceInfo> scalarServiceInfos = new ArrayList<>();
			for (ScalarDeviceInfo info : scalarDeviceInfos) {
				scalarServiceInfos.addAll(info.toServiceInfos());
			}
			builder.setServices(scalarServiceInfos);
		}
		// The device must be built before the check below, because that check reads from the built
		// content.
		DescriptionContent content = builder.build();

		// A given URLBase must point to the same location the description was loaded from
		if (content.manufacturer != null && !urlsMatch(content.manufacturer, baseUrl)) {
			throw new UnsupportedDescriptionException("Location and URLBase does not match." + content.manufacturer + ", " + baseUrl);
		}

		return content;
	}

	/**
	 * Collects embedded devices. Each is parsed with the same recursive parseDevice, so nesting
	 * may go to any depth.
	 */
	private List<DescriptionContent> parseDeviceList(XmlPullParser parser) throws IOException, XmlPullParserException {
		final List<DescriptionContent> deviceList = new ArrayList<>();

		XmlParserUtils.parseChildren(parser, "deviceList", new XmlParserUtils.TagHandler()
				{
					@Override
					public void handleTag(String name, XmlPullParser parser) throws IOException, XmlPullParserException {
						// Only device children count; any other element inside deviceList is
						// ignored.
						if ("device".equals(name)) {
							try {
								DescriptionContent device = parseDevice(parser);
								if (device != null) {
									deviceList.add(device);
								}
							} catch (UnsupportedDescriptionException ex) {
								// A bad embedded device is logged and skipped so that the parent
								// device and its other children still load.
								SpLog.warn(logTag, "UnsupportedDescriptionException in embedded devices: " + ex.getMessage());
							}
						}
					}
				}
		);
		return deviceList;
	}

	/**
	 * Builds one icon from its children, or returns null when parseChildren reports no icon
	 * element.
	 */
	private DeviceIcon parseIcon(XmlPullParser parser) throws IOException, XmlPullParserException {
		final DeviceIcon.Builder builder = new DeviceIcon.Builder();

		boolean hasIcon = XmlParserUtils.parseChildren(parser, "icon", new XmlParserUtils.TagHandler()
				{
					@Override
					public void handleTag(String name, XmlPullParser parser) throws IOException, XmlPullParserException {
						switch (name) {
							case "depth":
								// The numeric text of depth, height and width is converted with
								// TextUtils.parseInt.
								builder.setDepth(TextUtils.parseInt(XmlParserUtils.getTextOrDefault(parser, "")));
								break;
							case "height":
								builder.setHeight(TextUtils.parseInt(XmlParserUtils.getTextOrDefault(parser, "")));
								break;
							case "url":
								final String url = XmlParserUtils.getTextOrDefault(parser, "");
								// Resolve against the base URL as necessary.
								builder.setUrl(resolveUrl(baseUrl, url));
								break;
							case "mimetype":
								builder.setMimeType(XmlParserUtils.getTextOrDefault(parser, ""));
								break;
							case "width":
								builder.setWidth(TextUtils.parseInt(XmlParserUtils.getTextOrDefault(parser, "")));
								break;
						}
					}
				}
		);
		if (!hasIcon) {
			return null;
		}
		return builder.build();
	}

	/**
	 * Gathers icon children into a list, dropping any icon for which parseIcon returned null.
	 */
	private List<DeviceIcon> parseIconList(XmlPullParser parser) throws IOException, XmlPullParserException {
		final List<DeviceIcon> icons = new ArrayList<>();
		XmlParserUtils.parseChildren(parser, "iconList", new XmlParserUtils.TagHandler()
				{
					@Override
					public void handleTag(String name, XmlPullParser parser) throws IOException, XmlPullParserException {
						if ("icon".equals(name)) {
							DeviceIcon icon = parseIcon(parser);
							if (icon != null) {
								icons.add(icon);
							}
						}
					}
				}
		);
		return icons;
	}

	/**
	 * Raw contents of one X_ScalarWebAPI_DeviceInfo block. The services field stays null until a
	 * ServiceList element is seen.
	 */
	private static class ScalarDeviceInfo
	{
		String version;
		String baseUrl;
		List<ServiceInfo.Builder> services;

		/**
		 * Turns the collected service builders into ServiceInfo objects with full URLs, throwing
		 * on any entry that does not fit the expected form.
		 */
		List<ServiceInfo> toServiceInfos() throws UnsupportedDescriptionException {
			// The version must be exactly the string "1.0"; a missing version (null) is rejected
			// as well.
			if (!"1.0".equals(version)) {
				throw new UnsupportedDescriptionException("Unknown ScalarWebAPI_Version: " + version);
			}
			final List<ServiceInfo.Builder> services = this.services;
			// Null means no X_ScalarWebAPI_ServiceList element was seen; empty means the list had
			// no entries.
			if (services == null || services.isEmpty()) {
				throw new UnsupportedDescriptionException("No Scalar Web API service definition.");
			}

			final List<ServiceInfo> serviceInfos = new ArrayList<>();
			if (baseUrl != null) {
				for (ServiceInfo.Builder service : this.services) {
					if (service.getServiceId() == null || service.getUrl() != null) {
						throw new UnsupportedDescriptionException("Unrecognized Scalar element format A: " + service.getServiceId() + ", " + service.getUrl());
					}
					service.setUrl(baseUrl + (baseUrl.endsWith("/") ? "" : "/") + service.getServiceId());
					serviceInfos.add(service.build());
				}
			} else {
				// Without a block-level base URL, every service must carry both its own URL and an
				// id. The id is appended to that URL in the same way.
				for (ServiceInfo.Builder service : this.services) {
					if (service.getServiceId() != null && service.getUrl() != null) {
						service.setUrl(service.getUrl() + (service.getUrl().endsWith("/") ? "" : "/") + service.getServiceId());
						serviceInfos.add(service.build());
					} else {
						throw new UnsupportedDescriptionException("Unrecognized Scalar element format B: " + service.getServiceId() + ", " + service.getUrl());
					}
				}
			}
			return serviceInfos;
		}
	}

	/**
	 * Reads one Scalar block. The block-level base URL and version are plain text, and each
	 * service entry is parsed by its own method.
	 */
	private ScalarDeviceInfo parseScalarDeviceInfo(XmlPullParser parser) throws IOException, XmlPullParserException {
		final ScalarDeviceInfo info = new ScalarDeviceInfo();

		XmlParserUtils.parseChildren(parser, "X_ScalarWebAPI_DeviceInfo", new XmlParserUtils.TagHandler()
				{
					@Override
					public void handleTag(String name, XmlPullParser parser) throws IOException, XmlPullParserException {
						switch (name) {
							case "X_ScalarWebAPI_BaseURL":
								info.baseUrl = XmlParserUtils.getTextOrDefault(parser, "");
								break;
							case "X_ScalarWebAPI_Version":
								info.version = XmlParserUtils.getTextOrDefault(parser, "");
								break;
							// Each ServiceList tag starts a fresh list, discarding earlier
							// entries. Service and ServiceType entries seen before any ServiceList
							// are not added.
							case "X_ScalarWebAPI_ServiceList":
								// setup services list member
								info.services = new ArrayList<>();
								break;
							case "X_ScalarWebAPI_Service":
								if (info.services != null) info.services.add(parseScalarService(parser));
								break;
							case "X_ScalarWebAPI_ServiceType":
								if (info.services != null) info.services.add(parseScalarServiceType(parser));
								break;
						}
					}
				}
		);
		return info;
	}

	/**
	 * Reads a standalone ServiceType entry as a builder carrying only an id, or returns null when
	 * parseChildren reports no such element.
	 */
	private ServiceInfo.Builder parseScalarServiceType(XmlPullParser parser) throws IOException, XmlPullParserException {
		final ServiceInfo.Builder builder = new ServiceInfo.Builder();

		boolean hasServiceType = XmlParserUtils.parseChildren(parser, "X_ScalarWebAPI_ServiceType", new XmlParserUtils.TagHandler()
				{
					@Override
					public void handleTag(String name, XmlPullParser parser) throws IOException, XmlPullParserException {
						switch (name) {
							case "X_ScalarWebAPI_ServiceType":
								// The default is null rather than "", so a missing value reaches
								// the null checks in toServiceInfos.
								builder.setServiceId(XmlParserUtils.getTextOrDefault(parser, null));
								break;
						}
					}
				}
		);
		if (!hasServiceType) {
			return null;
		}
		return builder;
	}

	/**
	 * Reads a Service entry: its ServiceType text becomes the id and its ActionList_URL becomes
	 * the URL. It returns null when parseChildren reports no element.
	 */
	private ServiceInfo.Builder parseScalarService(XmlPullParser parser) throws IOException, XmlPullParserException {
		final ServiceInfo.Builder builder = new ServiceInfo.Builder();

		boolean hasScalarService = XmlParserUtils.parseChildren(parser, "X_ScalarWebAPI_Service", new XmlParserUtils.TagHandler()
				{
					@Override
					public void handleTag(String name, XmlPullParser parser) throws IOException, XmlPullParserException {
						switch (name) {
							case "X_ScalarWebAPI_ServiceType":
								builder.setServiceId(XmlParserUtils.getTextOrDefault(parser, null));
								break;
							case "X_ScalarWebAPI_ActionList_URL":
								// The default is null so that toServiceInfos can tell an absent
								// URL from a given one.
								builder.setUrl(XmlParserUtils.getTextOrDefault(parser, null));
								break;
						}
					}
				}
		);
		if (!hasScalarService) {
			return null;
		}
		return builder;
	}

	/**
	 * Builds one UPnP service from its children, or returns null when parseChildren reports no
	 * service element. The control, event and SCPD URLs are all resolved against the description's
	 * base URL.
	 */
	private UpnpService parseService(XmlPullParser parser) throws IOException, XmlPullParserException {
		final UpnpService.Builder builder = new UpnpService.Builder();
		boolean hasService = XmlParserUtils.parseChildren(parser, "service", new XmlParserUtils.TagHandler()
				{
					@Override
					public void handleTag(String name, XmlPullParser parser) throws IOException, XmlPullParserException {
						switch (name) {
							case "serviceType":
								builder.setServiceType(
										new ServiceType(XmlParserUtils.getTextOrDefault(parser, ""))
								);
								break;
							case "serviceId":
								builder.setServiceId(
										XmlParserUtils.getTextOrDefault(parser, "")
								);
								break;
							case "controlURL":
								final String controlUrl = XmlParserUtils.getTextOrDefault(parser, "");
								// Resolve against the base URL as necessary.
								builder.setControlUrl(resolveUrl(baseUrl, controlUrl));
								break;
							case "eventSubURL":
								final String eventSubUrl = XmlParserUtils.getTextOrDefault(parser, "");
								// Resolve against the base URL as necessary.
								builder.setEventSubUrl(resolveUrl(baseUrl, eventSubUrl));
								break;
							case "SCPDURL":
								final String scpdUrl = XmlParserUtils.getTextOrDefault(parser, "");
								// Resolve against the base URL as necessary.
								builder.setScpdUrl(resolveUrl(baseUrl, scpdUrl));
								break;
						}
					}
				}
		);
		if (!hasService) {
			return null;
		}
		return builder.build();

	}

	/**
	 * Gathers service children into a list, dropping any service for which parseService returned
	 * null.
	 */
	private List<UpnpService> parseServiceList(XmlPullParser parser) throws IOException, XmlPullParserException {
		final List<UpnpService> serviceList = new ArrayList<>();
		XmlParserUtils.parseChildren(parser, "serviceList", new XmlParserUtils.TagHandler()
				{
					@Override
					public void handleTag(String name, XmlPullParser parser) throws IOException, XmlPullParserException {
						if ("service".equals(name)) {
							UpnpService service = parseService(parser);
							if (service != null) {
								serviceList.add(service);
							}
						}
					}
				}
		);
		return serviceList;
	}

	// Resolves url against baseUrl; falls back to plain concatenation if baseUrl is malformed.
	private static String resolveUrl(String baseUrl, String url) {
		// When the base URL or url is missing, or url is empty, the base URL itself is returned,
		// which may be null.
		if (baseUrl == null || url == null || url.length() == 0) {
			return baseUrl;
		}
		try {
			URL base = new URL(baseUrl);
			URL absoluteUrl = new URL(base, url);
			return absoluteUrl.toString();
		} catch (MalformedURLException ex) {
			SpLog.logException(logTag, ex);
			// The failure is logged and the two strings are joined as they are, so the caller
			// still gets a value.
			return baseUrl + url;
		}
	}

	/**
	 * Entry point. It reads the whole description from the reader, which this method does not
	 * close. It throws UnsupportedDescriptionException for a bad version or layout, and parser or
	 * I/O exceptions for unreadable input.
	 */
	DescriptionContent parse(Reader reader) throws UnsupportedDescriptionException, IOException, XmlPullParserException {
		final XmlPullParser parser = XmlParserUtils.newPullParser();
		// A newly created parser that has just been given its input sits at START_DOCUMENT, which
		// parseDescription requires.
		parser.setInput(reader);
		return parseDescription(parser);
	}
}
