/*
 * Hosts one of two child fragments chosen by network type, and offers the tandem menu when
 * allowed. When u runs, it sets the action-bar title from the TITLE argument. It then puts
 * OsusowakeWifiFragment into main_content if the active network is connected Wi-Fi, and
 * OsusowakeOtherFragment otherwise, both under the tag OSUSOWAKE. The options menu depends on the
 * function controller's state, tandem readiness and lock state.
 */
package com.draratro.songpal.functions.appsettings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.songpal.R;
import com.draratro.songpal.SongpalFragment;
import com.draratro.songpal.application.functions.FunctionController;
import com.draratro.songpal.application.state.FunctionState;

public class OsusowakeFunctionFragment extends SongpalFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.frame_layout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater mi) {
        Bundle args = getArguments();
        // The menu is only touched when arguments exist, a controller is present and its state is
        // non-empty; otherwise even the superclass menu handling is skipped.
        if (args != null) {
            FunctionController controller = getFunctionController();
            if (controller != null) {
                FunctionState state = controller.getState();
                if (state != null && !state.isEmpty()) {
                    if (state.hasFunction(0)
                            || state.hasFunction(3)
                            || state.hasFunction(2)
                            || state.hasFunction(1)
                            || state.hasFunction(4)) {
                        if (controller.isTandemReady() && !controller.isLocked()) {
                            // Checking for menu_tandem keeps repeated menu creation from inflating
                            // the same items twice.
                            if (menu.findItem(R.id.menu_tandem) == null) {
                                mi.inflate(R.menu.fragment_osusowake, menu);
                            }
                        }
                    }
                    super.onCreateOptionsMenu(menu, mi);
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void u() {
        super.u();
        c(true);

        Bundle bundle = getArguments();

        // タイトルを設定
        if (bundle != null) {
            getActionBarCompat().setTitle(bundle.getString("TITLE"));
        }

        // フォーカスを一応, 設定する
        View rootView = getView();
        rootView.setFocusableInTouchMode(true);

        // ネットワークの状態を確認（Wi-Fiに接続？）
        ConnectivityManager conMgr = (ConnectivityManager) this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();

        // A missing active network, a non-Wi-Fi network and a Wi-Fi network not yet connected all
        // take the else branch.
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected()) {
            // フラグメント設定
            Fragment fragment = new OsusowakeWifiFragment();
            // The two branches differ only in the child class; the container id, tag and argument
            // handling are identical.
            if (bundle != null) fragment.g(bundle);
            m().a().b(R.id.main_content, fragment, "OSUSOWAKE").c();

        } else {
            // フラグメント設定
            Fragment fragment = new OsusowakeOtherFragment();
            if (bundle != null) fragment.g(bundle);
            m().a().b(R.id.main_content, fragment, "OSUSOWAKE").c();
        }
    }

    @Override
    public void v() {
        super.v();
    }
}
