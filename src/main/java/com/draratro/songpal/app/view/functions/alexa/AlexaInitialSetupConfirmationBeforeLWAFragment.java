package com.draratro.songpal.app.view.functions.alexa;

import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.AlScreen;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.actionlog.LoggableScreen;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.view.functions.dlna.ErrorDialogFragment;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

public class AlexaInitialSetupConfirmationBeforeLWAFragment extends Fragment implements LoggableScreen ,AlexaInitialSetupConfirmationBeforeLWAContract.View{
    private static final String logTag = "AlexaInitialSetupConfirmationBeforeLWAFragment";
    private Unbinder unbinder;
    private AlexaInitialSetupConfirmationBeforeLWAContract.Presenter presenter;
    /**
     * Stays null when no DeviceId was passed, and the entry and exit logging then falls back to
     * LoggerWrapper.
     */
    private RemoteDeviceLog remoteDeviceLog;
    @BindView(R.id.contents_area_divider)
    View mContentsAreaDivider;
    @BindView(R.id.scrollView)
    ScrollView mScrollView;

    @OnClick(R.id.back)
    public void onClickBackBtn() {
        if (presenter != null) {
            presenter.goBack();
        }
    }

    @OnClick(R.id.login_with_amazon)
    public void onClickLoginWithAmazonBtn() {
        SpLog.debug(logTag, "onClickLoginWithAmazonBtn");
        // Reads the name under the same key newInstance stores it with, and a null name is passed
        // on unchanged.
        final String deviceName = m().getString("selected_name");
        SpLog.debug(logTag, String.format("onClickLoginWithAmazonBtn : selected[%s]", deviceName));
        if (presenter != null) {
            presenter.startAuthorization(deviceName);
        }
    }

    @Override
    public void showProgress() {
        if (!B()) {
            return;
        }
        final FragmentTransaction transaction = w().a();
        final AlexaProgressDialog dialog
                = new AlexaProgressDialog.Builder().withDefaults().build();
        // The dialog uses its class name both for the back stack and as its fragment tag, and
        // hideProgress looks it up by that same tag, so the two must stay in step.
        transaction.addToBackStack(AlexaProgressDialog.class.getName());
        dialog.show(transaction,AlexaProgressDialog.class.getName());
    }

    @Override
    public void showError(final int errorNo) {
        final String text;
        // Code 40205 selects the contact-developer message, and every other code gets the generic
        // registration-failed text.
        if(errorNo == 40205){
            text = getString(R.string.Msg_Contact_Developer);
        } else {
            text = getString(R.string.alexa_setup_register_failed1);
        }

        final ErrorDialogFragment dialogFragment = new ErrorDialogFragment.Builder().setMessage(text).build();
        dialogFragment.b(true);
        dialogFragment.show(u(), null);
    }

    @Override
    public void hideProgress() {
        if (!B()) {
            return;
        }
        final AlexaProgressDialog progressDialog = (AlexaProgressDialog)w().findFragmentByTag(AlexaProgressDialog.class.getName());
        // When no fragment carries the tag, nothing is dismissed, so a call without an earlier
        // showProgress does nothing.
        if(progressDialog != null && progressDialog.g()) {
            progressDialog.d();
        }
    }

    @Override
    public RequestContext getRequestContext() {
        // The context is built around this fragment, and the presenter passes it to the controller
        // once services are bound.
        return RequestContext.create(this);
    }

    @Override
    public void setPresenter(final AlexaInitialSetupConfirmationBeforeLWAContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public static AlexaInitialSetupConfirmationBeforeLWAFragment newInstance(final String deviceName,final DeviceId deviceId) {
        SpLog.debug(logTag, "newInstance");
        final AlexaInitialSetupConfirmationBeforeLWAFragment fragment = new AlexaInitialSetupConfirmationBeforeLWAFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("selected_name", deviceName);
        bundle.putParcelable("target_device_id", deviceId);
        // Both values travel in this bundle: onClickLoginWithAmazonBtn reads selected_name and
        // onCreateView reads target_device_id.
        fragment.g(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SpLog.debug(logTag, "onCreateView");
        final View root = inflater.inflate(R.layout.sa_alexa_initial_setup_before_lwa_confirmation, container, false);
        final DeviceId deviceId =  m().getParcelable("target_device_id");
        // Without an id no per-device log is created, and i and j use LoggerWrapper instead.
        if(deviceId != null) {
            remoteDeviceLog = AlUtils.createRemoteDeviceLogForId(deviceId);
        }
        unbinder = ButterKnife.bind(this, root);
        // Must run after binding, because setupScrollListener dereferences mScrollView, which the
        // bind call fills in.
        setupScrollListener();
        return root;
    }

    @Override
    public void G() {
        super.G();
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void i() {
        super.i();
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onEnteredScreen(this);
        } else {
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void j() {
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onLeftScreen(this);
        } else {
            LoggerWrapper.logScreenLeft(this);
        }
        super.j();
    }

    @Override
    public void k() {
        SpLog.debug(logTag, "onDestroyView");
        // Nulling the unbinder keeps a second pass from reaching unbind, which throws once the
        // bindings are cleared.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.k();
    }

    @Override
    public void I() {
        if(presenter != null) {
            presenter.terminate();
        }
        super.I();
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.ALEXASETUP_BEFORE_LWA;
    }

    // Shows the divider only when the contents can scroll
    private void setupScrollListener() {
        // Tablets in landscape skip the check entirely, so the divider keeps whatever visibility
        // the layout gives it.
        if(t().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && ((SongPal)SongPal.getInstance()).isTablet()){
            return;
        }

        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!B()) {
                    return;
                }

                // canScrollVertically(-1) tests upward and (1) tests downward, so either direction
                // counts, and the divider is only ever made visible here, never hidden.
                if (mScrollView.canScrollVertically(-1) || mScrollView.canScrollVertically(1)) {
                    mContentsAreaDivider.setVisibility(View.VISIBLE);
                }
                // Removing the listener after the first layout pass makes the check run once, but
                // when the guard above returns early the listener stays attached and the check is
                // retried on a later layout.
                mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
}
