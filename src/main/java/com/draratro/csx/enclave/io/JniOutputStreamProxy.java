/*
 * Presents a native stream object, held as a pointer in a long, as a java.io.OutputStream. Every
 * write variant funnels into writeNative, which hands the pointer, this instance, the buffer and a
 * count to the JNI module. Ownership and release follow the owned flag. delete zeroes the pointer,
 * finalize calls delete, and the native release runs at most once per instance.
 */
package com.draratro.csx.enclave.io;

import com.draratro.csx.enclave.proguard.Keep;

import java.io.OutputStream;

@Keep
public class JniOutputStreamProxy extends OutputStream {

    private long cPtr;
    protected boolean owned;

    @Keep
    protected JniOutputStreamProxy(long cPtr, boolean cMemoryOwn) {
        owned = cMemoryOwn;
        this.cPtr = cPtr;
    }

    /**
     * Returns a C++ pointer for this Java instance, or 0 if the instance is null.
     */
    @Keep
    protected static long getCPtr(JniOutputStreamProxy obj) {
        return (obj == null) ? 0 : obj.cPtr;
    }

    @Override
    public void write(int b) {
        byte[] tmp = new byte[1];
        // The cast keeps only the low 8 bits, as OutputStream.write(int) specifies; for example,
        // 0x1FF is sent as 0xFF.
        tmp[0] = (byte)b;
        writeNative(tmp, 1);
    }

    @Override
    public void write(byte[] b) {
        writeNative(b, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        if (off != 0) {
            throw new UnsupportedOperationException("offset is not supported since the corresponding C++ class does not support one. offset=" + off);
        }
        // With off fixed at 0, len counts bytes from the start of b.
        writeNative(b, len);
    }

    @Keep
    public synchronized void delete() {
        if (cPtr != 0) {
            if (owned) {
                // owned is cleared before the native call, so a later delete, including the one
                // from finalize, skips the release.
                owned = false;
                JniOutputStreamProxyModuleJNI.delete_JniOutputStreamProxy(cPtr);
            }
            cPtr = 0;
        }
    }

    @Override
    @Keep
    protected void finalize() {
        delete();
    }

    public int writeNative(byte[] b, long length) {
        return JniOutputStreamProxyModuleJNI.JniOutputStreamProxy_write(cPtr, this, b, length);
    }
}
