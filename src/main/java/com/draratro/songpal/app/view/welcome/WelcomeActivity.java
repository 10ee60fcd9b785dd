/*
 * Hosts EulaAcceptanceFragment and completes the welcome flow when the PpActivity result arrives.
 * onCreate sets up edge-to-edge padding, adds the fragment once under its class-name tag, fixes
 * the orientation and on Android 13 and later may request the notification permission. The
 * fragment starts PpActivity on this activity with request code 1, so onActivityResult records the
 * EULA, privacy policy and usage choices, enables logging when everything was agreed, reports the
 * agreement and moves on to DeviceAndGroupActivity.
 */
package com.draratro.songpal.app.view.welcome;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.OptingManagerWrapper;
import com.draratro.songpal.app.controller.eulapp.EulaPpConfLoader;
import com.draratro.songpal.app.controller.eulapp.EulaPpInfo;
import com.draratro.songpal.app.permission.PermGroup;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.app.view.overview.DeviceAndGroupActivity;
import com.draratro.songpal.util.SpLog;

/**
 * WelcomeActivity. Shown Eula and Privacy policy.
 */
public class WelcomeActivity extends AppCompatActivity {
    private static final String TAG = WelcomeActivity.class.getSimpleName();

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        SpLog.debug(TAG, "onActivityResult" + "  request : " + requestCode + " -> result : " + resultCode);
        switch (requestCode) {
            case 1: {
                // If the user agreed, go to DeviceAndGroupActivity.
                if (resultCode == 2 || resultCode == 3) {
                    EulaPpInfo.getEula().updateAccepted(true);
                    EulaPpInfo.getPp().updateAccepted(true);
                    boolean isAgreeAll = resultCode == 2;
                    EulaPpInfo.getPpUsage().updateAccepted(isAgreeAll);
                    AppSettingsPreference.setHasPassedWelcome(true);
                    // Update LoggerWrapper setting live
                    if(isAgreeAll) {
                    	LoggerWrapper.setLoggerEnabled(true);
                    }

                    // Reports the agreement ID from the loaded configuration together with whether
                    // usage was accepted.
                    OptingManagerWrapper.updateEulaAgreement(EulaPpConfLoader.getAgreementId(), isAgreeAll);

                    Intent intent = new Intent(this, DeviceAndGroupActivity.class);
                    startActivity(intent);
                    // Finishing removes the welcome screen, so Back from the next screen does not
                    // return here.
                    finish();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment was added to the back stack, so the default handling would pop it first and
        // leave an empty screen; finishing closes the activity in one press.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From API 30 the content draws behind system bars and is padded by the navigation bar
        // insets; older versions use the legacy layout flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            findViewById(android.R.id.content).setOnApplyWindowInsetsListener((v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsets.Type.navigationBars());
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                return insets;
            });
        } else {
            findViewById(android.R.id.content).setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.u5);

        String tag = EulaAcceptanceFragment.class.getName();
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(tag);
        // After recreation the fragment manager restores the fragment, so it is added only when no
        // fragment with this tag exists yet.
        if (f == null) {
            fm.beginTransaction()
              .replace(R.id.Q2, EulaAcceptanceFragment.newInstance(), tag)
              .addToBackStack(tag)
              .commit();
        }

        SongPal songPal = (SongPal) getApplicationContext();
        // Tablets follow the user's rotation; other devices are locked to landscape.
        if (songPal.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // REQUEST POST_NOTIFICATIONS
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Request code 104 is matched in onRequestPermissionsResult.
            if (!SongPal.isAppVisible()) {
                requestPermissions(PermGroup.NOTIFICATION.getPermissions(), 104);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty arrays mean the request was interrupted, and nothing is recorded.
        if (permissions.length == 0 || grantResults.length == 0) {
            SpLog.debug(TAG, "Permission request cancelled");
        } else if (requestCode == 104) {
            // Marked visible whether or not the permission was granted, so onCreate skips the
            // request while the flag stays true.
            SongPal.setAppVisible(true);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
