/*
 * Requests all update parameters from the source device and returns them as a Result holding six
 * strings. onPayload passes each UpdtRetParam to onParam, which builds the Result only for the ALL
 * parameter type and opens a one-shot latch for any parameter reply. run sends the request on a
 * background thread and waits up to 20 seconds. The future gives null if the send fails, the wait
 * times out, or the reply was for another parameter type.
 */
package com.draratro.songpal.app.controller.fwupdate.core;

import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtGetParam;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtRetParam;
import com.draratro.songpal.tandemfamily.message.common.param.UpdateParamType;
import com.draratro.songpal.util.ThreadProvider;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class GetParam implements Executor<GetParam.Result> {
    private final TandemCommandSender sender;
    private CountDownLatch latch = new CountDownLatch(1);
    private Result result;

    public GetParam(TandemCommandSender sender) {
        this.sender = sender;
    }

    private void onParam(UpdtRetParam payload) {
        // A reply for another parameter type still ends the wait, so run returns null.
        if (payload.getParamType() != UpdateParamType.ALL) {
            latch.countDown();
            return;
        }

        // Built before the latch opens, so the waiting thread sees the Result when it wakes.
        result = new Result(payload);

        latch.countDown();
    }

    @Override
    public void onPayload(PayloadCommon payload) {
        // Only parameter replies matter; other payloads are ignored.
        if (payload instanceof UpdtRetParam) {
            onParam((UpdtRetParam) payload);
        }
    }

    /**
     * Because this does nothing, the wait ends only on a parameter reply or the 20 second timeout.
     */
    @Override
    public void cancel() {
        // don't cancel
    }

    @Override
    public Future<Result> run() {
        return ThreadProvider.submit(new Callable<Result>() {
            @Override
            public Result call() throws InterruptedException {
                UpdtGetParam request = new UpdtGetParam(UpdateParamType.ALL);
                boolean success = sender.send(request);
                if (!success) {
                    // A failed send returns null without waiting.
                    return null;
                }

                // On timeout result is still null, and that is what run returns.
                latch.await(20, TimeUnit.SECONDS);
                return result;
            }
        });
    }

    /**
     * Result.
     */
    public static class Result {
        private final String firstValue;
        private final String secondValue;
        private final String thirdValue;
        private final String fourthValue;
        private final String fifthValue;
        private final String sixthValue;

        /**
         * Constructor.
         * @param payload payload of UpdtRetParam.
         */
        Result(UpdtRetParam payload) {
            // The six fields take, in order, the reply's firmware version, category id, service
            // id, language, nation code and serial number.
            this.firstValue = payload.getFwVersion();
            this.secondValue = payload.getCategoryId();
            this.thirdValue = payload.getServiceId();
            this.fourthValue = payload.getLanguage();
            this.fifthValue = payload.getNationCode();
            this.sixthValue = payload.getSerialNumber();
        }

        public String getSecondValue() {
            return secondValue;
        }

        public String getFirstValue() {
            return firstValue;
        }

        public String getFourthValue() {
            return fourthValue;
        }

        public String getFifthValue() {
            return fifthValue;
        }

        public String getSixthValue() {
            return sixthValue;
        }

        public String getThirdValue() {
            return thirdValue;
        }
    }
}
