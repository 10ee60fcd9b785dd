/*
 * Sends one payload and reports success; every executor shown treats false as an immediate
 * failure.
 */
package com.draratro.songpal.app.controller.fwupdate.core;

import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;

/**
 * TandemCommandSender
 */

public interface TandemCommandSender {

    public boolean send(final PayloadCommon payload);

}
