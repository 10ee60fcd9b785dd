/*
 * Base class for the command objects. Concrete subclasses set commandCode in their constructors.
 * Requests override getCommandStream to build a frame through buildCommandStream, and replies
 * override setCommandStream to parse a received frame. A frame is SOM 0x02, a length byte, head
 * PDC, command, optional data, then EOM 0x00.
 */
package com.draratro.songpal.cisip.command;

import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CisCommand {
	private static final String tag = CisCommand.class.getSimpleName();
	
	/**
	 * Default code; each concrete subclass shown replaces it in its constructor.
	 */
	protected int commandCode = 0x7F;
	
	private byte[] commandBytes;
	
    /**
     * Returns a new stream on each call, holding commandBytes if set and empty otherwise. The
     * request subclasses override this and ignore commandBytes.
     */
    public ByteArrayOutputStream getCommandStream() {
    	ByteArrayOutputStream stream = new ByteArrayOutputStream();
    	
    	if(commandBytes != null) {
    		try {
				stream.write(commandBytes);
			} catch (IOException e) {
				SpLog.logException(tag, e);
			}
    	}
    	
    	return stream;
    }
    
    /**
     * The length byte counts head PDC and command plus the data, so a request with no data frames
     * as 02 02 A0 80 00.
     */
    protected ByteArrayOutputStream buildCommandStream(byte headPdc, byte command, byte[] data) {
    	byte DATA_LENGTH = 0;
    	
    	if(data != null) {
    		final int dataLength = data.length;
			// Keeps the length within a positive byte, so data of up to 125 bytes is accepted.
			if(dataLength + 2 > Byte.MAX_VALUE) {
    			throw new IllegalArgumentException("data.length + 2 > Byte.MAX_VALUE");
    		}
    		
    		DATA_LENGTH = (byte)dataLength;
    	}
    	
    	byte messageLength = (byte)(DATA_LENGTH+2);
    	
    	ByteArrayOutputStream stream = new ByteArrayOutputStream();
    	
    	stream.write(0x02);			// SOM
    	stream.write(messageLength);	// Length
    	stream.write(headPdc);			// Head PDC
    	stream.write(command);			// Command
    	
		if(data != null) {
			try {
				stream.write(data);
			} catch (IOException e) {
				SpLog.error(tag, "getCommandStream(pdc, cmd, data): IOException");
			}
		}	
    	
		stream.write(0x00);			// EOM
		
    	return stream;
    }
    
    /**
     * Keeps the caller's array itself, so later changes to it show up in getCommandStream.
     */
    public void setCommandStream(byte[] commandStream) {
    	this.commandBytes = commandStream;
    }
    
    /**
     * Returns false here; AmpReqBase overrides it to collect the response classes a request
     * expects.
     */
    protected boolean registerClass(Class<?> c) {
    	return false;
    }
    
    public int getCommandCode() {
		return commandCode;
	}
}
