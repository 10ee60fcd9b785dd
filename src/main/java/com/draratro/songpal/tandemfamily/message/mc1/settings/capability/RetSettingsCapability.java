/*
 * Carries a device's settings-capability reply as a zip archive that holds one JSON document. Byte
 * 0 is the command code, byte 1 the device-settings function type, bytes 2 and 3 the length of the
 * zipped data, and the zip itself starts at index 4. Factory.accepts checks this layout and also
 * unzips and parses the JSON, so create only builds instances whose content decodes. buildFromJson
 * goes the other way: it normalises a JSON string, zips it with zipJson and frames it.
 * decodeSettings repeats the unzip and parse on a stored payload and returns the parsed object.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.capability;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class RetSettingsCapability extends PayloadMc1 {

    private static final String logTag = RetSettingsCapability.class.getSimpleName();

// [{{{ STATIC_FACTORY
    private RetSettingsCapability(final byte[] bytes) {
        super(bytes);
    }

    public static class Factory extends PayloadMc1.Factory {
        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.SETTINGS_RET_CAPABILITY;
        }

        private static final FunctionType functionType = FunctionType.DEVICE_SETTINGS;

        @Override
        public boolean accepts(final byte[] bytes) {
            if (!super.accepts(bytes))
                return false;

            // There must be the four header bytes plus at least one byte of zip data before
            // indexes 1 to 3 are read.
            if (bytes.length <= INDEX_ZIPPED_JSON) {
                SpLog.warn(logTag, "bytes.length <= INDEX_ZIPPED_JSON");
                return false;
            }

            if (bytes[0] != LazyHolder.command.getCode())
                return false;

            if (FunctionType.fromCode(bytes[1]) != functionType)
                return false;

            // This is the two-byte length field at index 2, as buildFromJson writes it.
            final int zippedJsonSize = ByteDump.readInt16(bytes, INDEX_ZIPPED_JSON_SIZE);
            {
                SpLog.debug(logTag, "bytes.length = " + bytes.length
                        + ", zippedJsonSize = " + zippedJsonSize);
            }


            // The declared length must cover the rest of the payload exactly, with no trailing
            // bytes; for example, a size of 300 needs a bytes.length of 304.
            if (bytes.length != INDEX_ZIPPED_JSON + zippedJsonSize)
                return false;

            final byte[] zippedJson = Arrays.copyOfRange(bytes, INDEX_ZIPPED_JSON,
                    INDEX_ZIPPED_JSON + zippedJsonSize);
            final ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(zippedJson));

            final ZipEntry zipEntry;
            try {
                // Only the first entry in the archive is looked at, and any later entries are
                // ignored.
                zipEntry = zipInputStream.getNextEntry();
            } catch (IOException e) {
                SpLog.warn(logTag, "IOException while getNextEntry !!");
                return false;
            }

            // A null entry means the zip data holds no entry at all.
            if (zipEntry == null)
                return false;

            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final int BUFFER_SIZE = 2048;
            final byte[] buffer = new byte[BUFFER_SIZE];
            {
                try {
                    // Copies the entry into baos in chunks of up to 2048 bytes until read reports
                    // the end of the entry with zero or less.
                    for (;;) {
                        final int readSize = zipInputStream.read(buffer);
                        if (readSize <= 0)
                            break;
                        baos.write(Arrays.copyOf(buffer, readSize));
                    }
                } catch (IOException e) {
                    SpLog.warn(logTag, "IOException while read !!");
                    return false;
                }
            }

            final int fileSize = (int)zipEntry.getSize();
            SpLog.debug(logTag, "fileSize = " + fileSize);
            // ZipEntry.getSize gives -1 when the size is not known, and such a payload is refused
            // even though its data has already been read.
            if (fileSize == -1)
                return false; // size could be unknown.

            final byte[] unzippedJson = baos.toByteArray();
            SpLog.verbose(logTag, "file size (ZipEntry) = " + fileSize
                            + ", bytes length (read) = " + unzippedJson.length);

            final String jsonString = new String(unzippedJson, StandardCharsets.UTF_8);
            SpLog.verbose(logTag, "jsonString = " + jsonString);

            // The parsed object is thrown away; parsing only proves that the text is a valid JSON
            // object.
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                SpLog.warn(logTag, "JSONException : " + e.getLocalizedMessage());
                return false;
            }

            return true;
        }

        @Override
        public RetSettingsCapability create(final byte[] bytes) throws TandemException {
            // This goes through accepts, so the unzip and parse run once more for every payload
            // that is created.
            if (!Factory.this.accepts(bytes)) {
                SpLog.warn(logTag, "invalid payload !");
                throw new TandemException("invalid payload !", bytes);
            }
            return new RetSettingsCapability(bytes);
        }

        /**
         * Writes json as UTF-8 into a single zip entry named settings_tree.json on outputStream,
         * and returns false on any I/O failure instead of throwing.
         */
        private static boolean zipJson(final String json, final OutputStream outputStream)
        {
            final byte[] bytesJson = json.getBytes(StandardCharsets.UTF_8);
            final ByteArrayInputStream bais = new ByteArrayInputStream(bytesJson);

            final ZipOutputStream zos = new ZipOutputStream(outputStream);
            final ZipEntry zipEntry = new ZipEntry("settings_tree.json");

            try {
                zos.putNextEntry(zipEntry);
            } catch (IOException e) {
                SpLog.warn(logTag, "Fail to putNextEntry !!");
                return false;
            }

            final BufferedInputStream bis = new BufferedInputStream(bais);
            int readSize;
            final byte data[] = new byte[1024];

            try {
                while ((readSize = bis.read(data)) > 0) {
                    SpLog.verbose(logTag, "* read : length = " + readSize);
                    zos.write(data, 0, readSize);
                }

                // closeEntry and close finish the archive. Closing the ZipOutputStream also closes
                // outputStream, but the ByteArrayOutputStream that buildFromJson passes still has
                // readable bytes after that.
                zos.closeEntry();
                zos.close();
            } catch (IOException e) {
                SpLog.warn(logTag, "Fail to write !!");
                return false;
            }

            return true;
        }

        /**
         * Invalid JSON is turned into an IllegalArgumentException rather than a checked exception.
         */
        public RetSettingsCapability buildFromJson(final String json)
        {
            {
                SpLog.verbose(logTag, "jsonString = " + json);
            }
            final JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                throw new IllegalArgumentException("JSONException : " + e.getLocalizedMessage());
            }

            // Going through JSONObject again writes the text in compact form before zipping, so
            // the zipped text may differ from json in whitespace and key order.
            final String newJsonString = jsonObject.toString();
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (!zipJson(newJsonString, baos)) {
                throw new IllegalArgumentException("Fail to zip !!");
            }
            final byte[] bytesZippedJson = baos.toByteArray();
            {
                SpLog.verbose(logTag, "bytesZippedJson.length = " + bytesZippedJson.length);
            }

            final ByteArrayOutputStream payloadStream = super.createCommandStream(LazyHolder.command);
            {
                payloadStream.write(functionType.getCode());
                try {
                    // The length comes first and then the zip data, so accepts finds the size at
                    // index 2 and the data from index 4.
                    payloadStream.write(ByteDump.intToTwoBytes(bytesZippedJson.length));
                    payloadStream.write(bytesZippedJson);
                } catch (IOException e) {
                    // ByteArrayOutputStream inherits the checked IOException of write(byte[]), and
                    // a failure here is treated as a coding error.
                    throw new IllegalArgumentException("programing error !", e);
                }
            }

            try {
                return create(payloadStream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
// }}} STATIC_FACTORY

// [{{{ PRIVATE_INTERFACE

    private static final int INDEX_ZIPPED_JSON_SIZE = 2;
    /**
     * These are offsets into the payload: index 2 holds the zipped length and index 4 starts the
     * zip data, after the command byte and the function-type byte.
     */
    private static final int INDEX_ZIPPED_JSON = 4;

// }}} PRIVATE_INTERFACE

   public JSONObject decodeSettings()
   {
       // Never returns null; any read or parse failure gives an empty JSONObject. accepts already
       // checked this layout when the object was built.
       final byte[] bytesPayload = getData();
       // Reads the same length field as accepts, and the range copy below relies on accepts having
       // matched that length to the payload.
       final int zippedJsonSize = ByteDump.readInt16(bytesPayload, INDEX_ZIPPED_JSON_SIZE);

       final byte[] zippedJson = Arrays.copyOfRange(bytesPayload, INDEX_ZIPPED_JSON,
               INDEX_ZIPPED_JSON + zippedJsonSize);
       final ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(zippedJson));
       final ZipEntry zipEntry;
       try {
           zipEntry = zipInputStream.getNextEntry();
       } catch (IOException e) {
           SpLog.warn(logTag, "IOException while getNextEntry !!");
           return new JSONObject();
       }
       final ByteArrayOutputStream baos = new ByteArrayOutputStream();
       final int BUFFER_SIZE = 2048;
       final byte[] buffer = new byte[BUFFER_SIZE];
       {
           try {
               for (;;) {
                   final int readSize = zipInputStream.read(buffer);
                   if (readSize <= 0)
                       break;
                   baos.write(Arrays.copyOf(buffer, readSize));
               }
           } catch (IOException e) {
               SpLog.warn(logTag, "IOException while read !!");
               return new JSONObject();
           }
       }

       // Uses the same rule as accepts: when the entry size is unknown, an empty object is
       // returned.
       final int fileSize = (int)zipEntry.getSize();
       SpLog.debug(logTag, "fileSize = " + fileSize);
       if (fileSize == -1)
           return new JSONObject(); // size could be unknown.

       final byte[] unzippedJson = baos.toByteArray();
       SpLog.verbose(logTag, "file size (ZipEntry) = " + fileSize
               + ", bytes length (read) = " + unzippedJson.length);

       final String jsonString = new String(unzippedJson, StandardCharsets.UTF_8);
       try {
           return new JSONObject(jsonString);
       } catch (JSONException e) {
           SpLog.warn(logTag, "JSONException : " + e.getLocalizedMessage());
           return new JSONObject();
       }
   }

    /**
     * Index 1 is the function type, which accepts fixed to device settings.
     */
    public FunctionType getFunctionType() {
        final byte[] bytes = getData();
        return FunctionType.fromCode(bytes[1]);
    }
}
