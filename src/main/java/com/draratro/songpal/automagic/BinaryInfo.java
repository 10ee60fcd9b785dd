package com.draratro.songpal.automagic;

/**
 * One firmware file named by the information file: where to download it, its size and version,
 * and the digest the device checks it with.
 */
public class BinaryInfo {
    private final String url;
    private final int size;
    private final String version;
    private final String clientVersion;
    private final DigestType digestType;
    private final String digest;

    BinaryInfo(String url, int size, String version, String clientVersion, DigestType digestType, String digest) {
        this.url = url;
        this.size = size;
        this.version = version;
        this.clientVersion = clientVersion;
        this.digestType = digestType;
        this.digest = digest;
    }

    public String getUrl() {
        return url;
    }

    public int getSize() {
        return size;
    }

    public String getVersion() {
        return version;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public DigestType getDigestType() {
        return digestType;
    }

    public String getDigest() {
        return digest;
    }
}
