/*
 * Closeable transport that writes and flushes bytes and reports frame size and connection state.
 * It receives its parser and connection handler before start.
 */
package com.draratro.songpal.tandemfamily;

import com.draratro.songpal.tandemfamily.message.MessageParser;

import java.io.Closeable;
import java.io.IOException;

public interface Session extends Closeable {

    int getFrameSize();

    void write(byte[] bytes) throws IOException;

    void flush() throws IOException;

    void attachMessageParser(MessageParser messageParser);

    boolean isConnected();

    void attachConnectionHandler(ConnectionHandler connectionHandler);

    void start();

}
