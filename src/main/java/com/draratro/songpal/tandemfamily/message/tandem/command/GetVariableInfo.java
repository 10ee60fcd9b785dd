/*
 * Asks for a variable value of a chosen type. Encoding writes the command code followed by the
 * type's value, and decode takes the type from the byte at index 1.
 */
package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.sound.VariableType;

import java.io.ByteArrayOutputStream;

/**
 * The command payload of GET_VARIABLE_INFO.
 */
public class GetVariableInfo extends Payload{

    /**
     * Stays UNKNOWN until setVariableType or decode sets a type, and is encoded as UNKNOWN if
     * neither runs.
     */
    private VariableType variableType = VariableType.UNKNOWN;

    /**
     * Constructor.
     */
    public GetVariableInfo() {
        super(Command.GET_VARIABLE_INFO.getCode());
        setBufferSize(10240 + 10240 + 16);
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(commandCode);
        data.write(variableType.getValue());
        return data;
    }

    @Override
    public void decode(byte[] data) {
        // Needs at least two bytes; only index 1 is read.
        variableType = VariableType.fromValue(data[1]);
    }

    public void setVariableType(VariableType type) {
        this.variableType = type;
    }
}
