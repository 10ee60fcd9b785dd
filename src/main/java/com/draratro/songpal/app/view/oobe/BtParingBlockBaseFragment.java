/*
 * Base for the BLE Bluetooth pairing screens. While the fragment is resumed, a connection-status
 * change for the target pushes the WLAN setup explanation when connected, or the completion screen
 * when disconnected. It also turns a text view into an underlined troubleshooting link that logs
 * the click and launches the concierge flow.
 */
package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.TextView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.controller.concierge.ConciergeContextData;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.util.TextViewUtil;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.concierge.LaunchConciergeTask;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

public abstract class BtParingBlockBaseFragment extends OobeBaseFragment {

    @Override
    public void onConnectionStatusChanged(final DeviceId id, final boolean connected) {
        // Connection changes are ignored unless isResumed() holds.
        if (!isResumed()) {
            return;
        }

        // Posted so the fragment push runs on the main thread, whatever thread reported the status
        // change.
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    pushFragmentWithTag(WlanSetupExplanationFragment.newInstance(id), null);
                } else {
                    pushFragmentWithTag(OobeCompletionFragment.newInstance(id), null);
                }
            }
        });
    }

    protected void setupTroubleshootingLink(TextView linkView) {
        TextViewUtil.setUnderlinedLink(linkView, R.string.t5, new TextViewUtil.OnLinkClickListener() {
            @Override
            public void onClick(View view) {
                LoggerWrapper.logUiPartClicked(AlUiPart.TROUBLESHOOTING);
                launchTroubleshooting();
            }
        });
    }

    protected void launchTroubleshooting() {
        // Launching requires the host to be a ScreenActivity; any other activity, or none, makes
        // this a no-op.
        if (!(getActivity() instanceof ScreenActivity)) {
            return;
        }

        // The context is direct, names no existing screen, carries the current log session id, and
        // is marked as setup troubleshooting before the task starts.
        ConciergeContextData context = new ConciergeContextData(
                ConciergeContextData.ContextType.TYPE_DIRECT,
                ConciergeContextData.Screen.NON_EXISTENCE, LoggerWrapper.getSessionId());
        context.setTroubleShootingType(ConciergeContextData.TroubleShootingType.SETUP);
        new LaunchConciergeTask(null, null, context, (ScreenActivity) getActivity()).start();
    }
}
