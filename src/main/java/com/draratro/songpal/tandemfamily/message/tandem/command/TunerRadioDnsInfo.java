/*
 * Carries RadioDNS lookup data for the tuned station. decode turns byte 1 into a type index
 * through decodeType. When the data field in byte 2 is 0x00, it builds a TunerRadioDnsInfoDnsFQDN
 * from the rest. encodeToStream hands off to that object, whose serialize turns the index back
 * into a wire code with encodeType. The two converters are inverses over indexes 0 to 6.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.Utf8;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TunerRadioDnsInfo extends Payload {

  private final int fieldIndex = 1;
  private final int dnsTypeIndex = 2;
  /**
   * 7 is what decodeType returns for an unrecognised code; encodeType has no case for 7 and writes
   * 0x00.
   */
  private int dnsType = 7;
  private TunerRadioDnsInfoBase dnsInfo = null;

  public TunerRadioDnsInfo() {
    super(Command.TUNER_RADIO_DNS_INFO.getCode());
  }

  private byte encodeType(int type) {
    byte result = 0;

    switch (type) {
    case 0:
      result = 0x00; // FQDN
      break;
    case 1:
      result = 0x01; // FQDN (with RDS-PI)
      break;
    case 2:
      result = 0x02; // FQDN (with HD Radio PI)
      break;
    case 3:
      result = 0x03; // IMI
      break;
    case 4:
      result = 0x04; // IMI (with HD Radio PI)
      break;
    case 5:
      result = 0x10; // HD Radio SIS PSN
      break;
    case 6:
      result = 0x20; // HD Radio SIS SLogo
      break;
    }

    return result;
  }

  private int decodeType(byte type) {
    int result = 7;

    switch (type) {
    case 0x00:
      result = 0; // FQDN
      break;
    case 0x01:
      result = 1; // FQDN (with RDS-PI)
      break;
    case 0x02:
      result = 2; // FQDN (with HD Radio PI)
      break;
    case 0x03:
      result = 3; // IMI
      break;
    case 0x04:
      result = 4; // IMI (with HD Radio PI)
      break;
    case 0x10:
      result = 5; // HD Radio SIS PSN
      break;
    case 0x20:
      result = 6; // HD Radio SIS SLogo
      break;
    }

    return result;
  }

  @Override
  protected ByteArrayOutputStream encodeToStream() {
    try {
      return dnsInfo.serialize();
    } catch (NullPointerException e) {
      // With no FQDN object, because decode never ran or the data field was not 0x00, this returns
      // null.
      return null;
    }
  }

  @Override
  public void decode(byte[] payload) {

    // dnsTypeIndex - 1 is byte 1, the type; byte dnsTypeIndex itself is the data field tested
    // below.
    dnsType = decodeType(payload[dnsTypeIndex - 1]);

    switch (payload[dnsTypeIndex]) {
    case 0x00:
      dnsInfo = new TunerRadioDnsInfoDnsFQDN(payload);
      break;
    default:
      dnsInfo = null;
    }
  }

  private abstract class TunerRadioDnsInfoBase {
    abstract ByteArrayOutputStream serialize();
  }

  public class TunerRadioDnsInfoDnsFQDN extends TunerRadioDnsInfoBase {

    private String fqdn = null;
    private int fqdnLength = 0;

    public TunerRadioDnsInfoDnsFQDN(byte[] payload) {
      ByteArrayOutputStream bs = new ByteArrayOutputStream();
      fqdnLength = ByteDump.toUnsignedInt(payload[fieldIndex + 2]);

      // Reads at most 64 bytes and never past the end of the payload. A declared length of 100 in
      // a 30-byte payload reads 26 bytes from offset 4, and the stored length is lowered to 26 to
      // match.
      int readLength = Math.min(Math.min(fqdnLength, 64), payload.length - (fieldIndex + 3));
      fqdnLength = readLength;
      if (readLength > 0) {
        bs.write(payload, fieldIndex + 3, readLength);
      }

      fqdn = bs.toString();
    }

    @Override
    protected ByteArrayOutputStream serialize() {
      ByteArrayOutputStream bs = new ByteArrayOutputStream();

      bs.write(commandCode);
      bs.write(encodeType(dnsType)); // Type
      bs.write(0); // Data Field
      // This writes the byte count clipped during decoding, not a count taken from the re-encoded
      // string.
      bs.write(fqdnLength); // FQDN Length
      try {
        bs.write(Utf8.encode(fqdn)); // FQDN
      } catch (IOException e) {
        // Do nothing.
      }

      return bs;
    }
  }
}
