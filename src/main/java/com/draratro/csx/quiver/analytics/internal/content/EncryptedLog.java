package com.draratro.csx.quiver.analytics.internal.content;

/**
 * A stored log: its record id, its text (cipher text in Base64 when encrypted), the text's length
 * in UTF-8 bytes, and the IV it was encrypted with (null when it is plain).
 */
public class EncryptedLog {
    private long id;
    private String content;
    private int byteLength;
    private byte[] iv;

    public long getId() {
        return id;
    }

    public EncryptedLog setId(long id) {
        this.id = id;
        return this;
    }

    public String getContent() {
        return content;
    }

    public EncryptedLog setContent(String content) {
        this.content = content;
        return this;
    }

    public int getByteLength() {
        return byteLength;
    }

    public EncryptedLog setByteLength(int byteLength) {
        this.byteLength = byteLength;
        return this;
    }

    public byte[] getIv() {
        return iv;
    }

    public EncryptedLog setIv(byte[] iv) {
        this.iv = iv;
        return this;
    }
}
