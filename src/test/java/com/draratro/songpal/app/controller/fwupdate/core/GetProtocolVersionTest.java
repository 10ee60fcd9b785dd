package com.draratro.songpal.app.controller.fwupdate.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.common.command.ConnectRetProtocolInfo;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtRetCommand;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtNtfyStatus;
import com.draratro.songpal.tandemfamily.message.common.param.UpdateStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Before a firmware update the device's update protocol version is asked for: only a fixed-value
 * reply answers it, and a request that cannot be sent gives 0.
 */
@RunWith(RobolectricTestRunner.class)
public class GetProtocolVersionTest {

    private static ConnectRetProtocolInfo reply(byte type, int value) {
        ConnectRetProtocolInfo ret = new ConnectRetProtocolInfo();
        ret.decodePayload(new byte[]{ret.getCommandCode(), type, (byte) (value >> 8), (byte) value});
        return ret;
    }

    @Test
    public void takesOnlyTheFixedValueReply() throws Exception {
        final GetProtocolVersion[] executor = new GetProtocolVersion[1];
        // The device answers the request with an out-of-range reply first, then the version.
        executor[0] = new GetProtocolVersion(payload -> {
            executor[0].onPayload(reply((byte) 0xff, 7));
            executor[0].onPayload(reply((byte) 0x00, 0x0102));
            return true;
        });

        assertEquals(Integer.valueOf(0x0102), executor[0].run().get(10, TimeUnit.SECONDS));
    }

    /** The last step: a device that says OK to the execute request but never starts updating. */
    @Test
    public void anExecuteNotFollowedByUpdatingGivesNoResult() throws Exception {
        final ExecuteFwUpdate[] executor = new ExecuteFwUpdate[1];
        executor[0] = new ExecuteFwUpdate(payload -> {
            UpdtRetCommand ok = new UpdtRetCommand();
            ok.decodePayload(new byte[]{ok.getCommandCode(), 0x06, 0x00, 0x00, 0x78});
            executor[0].onPayload(ok);
            return true;
        }, "1.10", Collections.singletonList("main.bin"));

        assertNull(executor[0].run().get(30, TimeUnit.SECONDS));
    }

    /** A device that says OK to the finish request but never reports IDLE. */
    @Test
    public void aFinishNotFollowedByIdleGivesFalse() throws Exception {
        final FinishTransfer[] executor = new FinishTransfer[1];
        executor[0] = new FinishTransfer(payload -> {
            UpdtRetCommand ok = new UpdtRetCommand();
            ok.decodePayload(new byte[]{ok.getCommandCode(), 0x04, 0x00});
            executor[0].onPayload(ok);
            return true;
        });

        assertEquals(Boolean.FALSE, executor[0].run().get(30, TimeUnit.SECONDS));
    }

    /** A device that refuses update mode with an error code the app does not list. */
    @Test
    public void anUnlistedErrorCodeDoesNotEnterUpdateMode() throws Exception {
        final EnterFwUpdateMode[] executor = new EnterFwUpdateMode[1];
        executor[0] = new EnterFwUpdateMode(payload -> {
            UpdtRetCommand refused = new UpdtRetCommand();
            refused.decodePayload(new byte[]{refused.getCommandCode(), 0x01, 0x08});
            executor[0].onPayload(refused);
            UpdtNtfyStatus idle = new UpdtNtfyStatus();
            idle.decodePayload(new byte[]{idle.getCommandCode(), UpdateStatus.IDLE.getCode()});
            executor[0].onPayload(idle);
            return true;
        });

        assertEquals(EnterFwUpdateMode.Result.OTHER_ERROR, executor[0].run().get(30, TimeUnit.SECONDS));
    }

    @Test
    public void aRequestThatCannotBeSentGivesZero() throws Exception {
        GetProtocolVersion executor = new GetProtocolVersion((PayloadCommon payload) -> false);

        assertEquals(Integer.valueOf(0), executor.run().get(10, TimeUnit.SECONDS));
    }
}
