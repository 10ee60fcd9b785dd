/*
 * Runs one update check as a chain of steps on the caller's thread. checkUpdate validates its
 * arguments, builds the information file URL and downloads it. readBody then checks the envelope,
 * base64-decodes the body, decrypts it through DecryptAction when the header says so, and verifies
 * it through DigestAction. readUpdateInformation turns the verified body into the result. Each
 * step fails by throwing InternalException, and checkUpdate maps it to an error-code result in one
 * place. The only state outside the arguments is the server system property.
 */
package com.draratro.songpal.automagic;

import android.util.Base64;

import com.draratro.songpal.util.SpLog;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the update server whether firmware for a device is available.
 *
 * The information file is fetched from {server}/{categoryId}/{serviceId}/info.xml, with the device's
 * model, firmware version, language, nation code, serial number and the app's language code as query
 * parameters. The server is named by the setting (system property) "songpal.fwupdate.server", read
 * at each check; without it the server on this machine is used.
 *
 * The information file:
 * <pre>
 * &lt;InformationFile&gt;
 *   &lt;Header Encrypted="false" DigestType="SHA1" Digest="(hex digest of the plain body)"/&gt;
 *   &lt;Body&gt;&lt;![CDATA[(base64 of the body; encrypted when Encrypted="true")]]&gt;&lt;/Body&gt;
 * &lt;/InformationFile&gt;
 * </pre>
 * The plain body:
 * <pre>
 * &lt;UpdateInformation ModelName="" UpdateType="" UpdateDate=""&gt;
 *   &lt;Binary Url="" Size="" Version="" ClientVersion="" DigestType="MD5" Digest=""/&gt; ...
 * &lt;/UpdateInformation&gt;
 * </pre>
 */
public final class AutoMagicClient {
    private static final String TAG = AutoMagicClient.class.getSimpleName();

    /**
     * Package-visible so other code in the package can refer to the same property key.
     */
    static final String KEY_SERVER = "songpal.fwupdate.server";

    private static final String DEFAULT_SERVER = "http://127.0.0.1:8093";

    /**
     * The class has only static methods and is never instantiated.
     */
    private AutoMagicClient() {
    }

    /**
     * Runs on the caller's thread and never returns null: a failed step gives a result with its
     * error code and no binary list.
     */
    public static AutoMagicClientResult checkUpdate(String categoryId, String serviceId, String modelName,
                                                    String fwVersion, String language, String nationCode,
                                                    String serialNumber, DigestAction digestAction,
                                                    DecryptAction decryptAction, String langCode) {
        try {
            // Only the category id, the service id and the two actions are required; the model,
            // versions, language, nation, serial and app language may be null and are sent as
            // empty parameters.
            if (isEmpty(categoryId) || isEmpty(serviceId) || digestAction == null || decryptAction == null) {
                throw new InternalException(InternalException.Error.ILLEGAL_ARGUMENT);
            }
            URL url = informationFileUrl(categoryId, serviceId, modelName, fwVersion, language, nationCode,
                    serialNumber, langCode);
            HttpDownloader.Result download = new HttpDownloader(url, null).execute();
            // Any download code other than OK ends the check with DOWNLOAD_FAILED; the
            // downloader's own code is only logged.
            if (download.errorCode != HttpDownloader.ErrorCode.OK) {
                SpLog.debug(TAG, "download failed: " + download.errorCode);
                throw new InternalException(InternalException.Error.DOWNLOAD_FAILED);
            }
            byte[] body = readBody(download.body, digestAction, decryptAction);
            return readUpdateInformation(body, fwVersion);
        } catch (InternalException e) {
            SpLog.debug(TAG, "checkUpdate failed: " + e.getError());
            return new AutoMagicClientResult(AutoMagicClientErrorCode.from(e.getError()));
        }
    }

    private static URL informationFileUrl(String categoryId, String serviceId, String modelName,
                                          String fwVersion, String language, String nationCode,
                                          String serialNumber, String langCode) throws InternalException {
        try {
            // The property is read on every call, so changing it affects the next check. As an
            // example of the URL built, a category id of "a b" and a service id of "x" become
            // ".../a+b/x/info.xml", because URLEncoder encodes a space as "+".
            String server = System.getProperty(KEY_SERVER, DEFAULT_SERVER);
            return new URL(server + "/" + encode(categoryId) + "/" + encode(serviceId) + "/info.xml"
                    + "?model=" + encode(modelName)
                    + "&fwVersion=" + encode(fwVersion)
                    + "&language=" + encode(language)
                    + "&nation=" + encode(nationCode)
                    + "&serial=" + encode(serialNumber)
                    + "&lang=" + encode(langCode));
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            // A server value that is not a valid URL, such as one with no scheme, is reported as
            // ILLEGAL_ARGUMENT, the same code as missing arguments.
            throw new InternalException(InternalException.Error.ILLEGAL_ARGUMENT);
        }
    }

    /**
     * Checks the header, decodes (and decrypts) the body and verifies its digest.
     */
    private static byte[] readBody(byte[] file, DigestAction digestAction, DecryptAction decryptAction)
            throws InternalException {
        // Bytes that do not parse as XML, or that give no root, end the check with PARSE_FAILED.
        XMLDocument doc = XMLDocument.fromBytes(file);
        if (doc == null || doc.getRoot() == null) {
            throw new InternalException(InternalException.Error.PARSE_FAILED);
        }
        XMLNode root = doc.getRoot();
        XMLNode header = root.findChild("Header");
        if (!"InformationFile".equals(root.getName()) || header == null) {
            throw new InternalException(InternalException.Error.INVALID_INFORMATION_FILE_HEADER);
        }
        // A null digest type is rejected; only NONE may come without a Digest attribute.
        DigestType digestType = DigestType.fromAttribute(header.getAttributes().get("DigestType"));
        String digest = header.getAttributes().get("Digest");
        // Encrypted is compared ignoring case, so "TRUE" also counts, while an absent attribute or
        // any other value means a plain body.
        boolean encrypted = "true".equalsIgnoreCase(header.getAttributes().get("Encrypted"));
        if (digestType == null || (digestType != DigestType.NONE && digest == null)) {
            throw new InternalException(InternalException.Error.INVALID_INFORMATION_FILE_HEADER);
        }

        XMLNode bodyNode = root.findChild("Body");
        if (bodyNode == null) {
            throw new InternalException(InternalException.Error.INVALID_INFORMATION_FILE_BODY);
        }
        byte[] body;
        try {
            // The node's raw content is used when it has any; otherwise its text is decoded.
            String encoded = bodyNode.getContent().length > 0
                    ? new String(bodyNode.getContent(), "UTF-8") : bodyNode.getText();
            // Base64.decode throws IllegalArgumentException on bad input, which is reported as an
            // invalid body.
            body = Base64.decode(encoded, Base64.DEFAULT);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new InternalException(InternalException.Error.INVALID_INFORMATION_FILE_BODY);
        }
        // Decryption comes before verification, so the header digest must be computed over the
        // plain body, not over the encrypted bytes.
        if (encrypted) {
            body = decryptAction.decrypt(body);
            if (body == null) {
                throw new InternalException(InternalException.Error.DECRYPT_FAILED);
            }
        }
        // The digest may be null here when the type is NONE; how that case is handled is left to
        // the DigestAction.
        if (!digestAction.verify(digestType, body, digest)) {
            throw new InternalException(InternalException.Error.WRONG_DIGEST);
        }
        return body;
    }

    /**
     * The update data is for this device when the first binary's version is not the version the
     * device already runs.
     */
    private static AutoMagicClientResult readUpdateInformation(byte[] body, String fwVersion)
            throws InternalException {
        XMLDocument doc = XMLDocument.fromBytes(body);
        if (doc == null || doc.getRoot() == null) {
            throw new InternalException(InternalException.Error.PARSE_FAILED);
        }
        XMLNode root = doc.getRoot();
        if (!"UpdateInformation".equals(root.getName())) {
            throw new InternalException(InternalException.Error.INVALID_INFORMATION_FILE_BODY);
        }
        List<BinaryInfo> binaries = new ArrayList<>();
        // Each Binary element becomes one entry, and one entry with a missing required attribute
        // rejects the whole file.
        for (XMLNode binary : root.getChildren("Binary")) {
            String url = binary.getAttributes().get("Url");
            String size = binary.getAttributes().get("Size");
            String version = binary.getAttributes().get("Version");
            String digestAttribute = binary.getAttributes().get("DigestType");
            // A missing DigestType defaults to NONE, while a value that fromAttribute does not map
            // (null) is rejected below.
            DigestType digestType = digestAttribute == null ? DigestType.NONE : DigestType.fromAttribute(digestAttribute);
            if (url == null || size == null || version == null || digestType == null) {
                throw new InternalException(InternalException.Error.INVALID_INFORMATION_FILE_BODY);
            }
            try {
                // Size is trimmed before parsing, so " 1024 " gives 1024, while "1k" or a value
                // above Integer.MAX_VALUE throws NumberFormatException and becomes an invalid
                // body.
                binaries.add(new BinaryInfo(url, Integer.parseInt(size.trim()), version,
                        binary.getAttributes().get("ClientVersion"), digestType,
                        binary.getAttributes().get("Digest")));
            } catch (NumberFormatException e) {
                throw new InternalException(InternalException.Error.INVALID_INFORMATION_FILE_BODY);
            }
        }
        // Only the first binary's version is compared, as an exact string: "1.0" against a device
        // version of "1.00" counts as an update, and so does a null fwVersion.
        boolean updateData = !binaries.isEmpty() && !binaries.get(0).getVersion().equals(fwVersion);
        return new AutoMagicClientResult(
                root.getAttributes().get("ModelName"),
                root.getAttributes().get("UpdateType"),
                root.getAttributes().get("UpdateDate"),
                updateData,
                binaries.isEmpty() ? null : binaries);
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        // A null value becomes an empty parameter, for example "&serial=".
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
