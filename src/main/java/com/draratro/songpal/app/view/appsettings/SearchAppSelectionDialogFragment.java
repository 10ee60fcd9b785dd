/*
 * Lets the user pick a media app, or no app, from a single-choice list. onCreate seeds the list
 * with a null entry and starts a background query. The query adds the first launcher activity of
 * each package that has a media-play activity, then updates the list on the main thread. Choosing
 * a row logs the choice, passes it to the SelectionListener and dismisses the dialog. The list
 * binding exists only between onCreateDialog and onDestroyView.
 */
package com.draratro.songpal.app.view.appsettings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.j2objc.actionlog.param.ApplicationSettingCategory;
import com.draratro.songpal.app.j2objc.actionlog.param.ApplicationSettingItem;
import com.draratro.songpal.app.j2objc.actionlog.param.ApplicationSettingValue;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.databinding.SelectdialogSinglechoiceLayoutBinding;
import com.draratro.songpal.util.ThreadProvider;

import java.util.ArrayList;
import java.util.List;

public class SearchAppSelectionDialogFragment extends AppCompatDialogFragment {

    @Nullable
    private AppListAdapter appListAdapter;

    /**
     * This list is shared with the adapter. It is changed only on the main thread, in onCreate and
     * in the runnable posted from the background query, so the adapter never sees it change off
     * that thread.
     */
    final List<ResolveInfo> appList = new ArrayList<ResolveInfo>();

    public interface SelectionListener {
        void onAppSelected(@Nullable ResolveInfo appInfo);
    }

    @Nullable
    private SelectionListener selectionListener;

    @Nullable
    private SelectdialogSinglechoiceLayoutBinding listBinding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null entry stands for "no search app"
        appList.add(0, null);
        appListAdapter = new AppListAdapter(getActivity(), appList, new AppListAdapter.SelectListener() {
            @Override
            public void onAppSelected(@Nullable ResolveInfo app) {
                // The logged value is the chosen package name, or the SEARCH_APP_NOT_DEFINED
                // tracking name for the null row.
                LoggerWrapper.logApplicationSettingChanging(
                        ApplicationSettingCategory.SEARCH_APP,
                        ApplicationSettingItem.SEARCH_APP,
                        app == null ? ApplicationSettingValue.SEARCH_APP_NOT_DEFINED.getTrackingName() : app.activityInfo.packageName);
                // setSelectionListener must have been called before a row can be chosen.
                selectionListener.onAppSelected(app);
                dismiss();
            }
        });

        // The package queries run through ThreadProvider at HIGH priority. Results are appended
        // after the null entry, then notifyDataSetChanged() is called on the adapter.
        ThreadProvider.execute(ThreadProvider.Priority.HIGH, new Runnable() {
            @Override
            public void run() {
                List<ResolveInfo> mediaPlayActivities = PackageUtil.queryMediaPlayActivities();
                // If the query returns null, the list keeps only the null entry.
                if (mediaPlayActivities == null) {
                    return;
                }
                final List<ResolveInfo> found = new ArrayList<ResolveInfo>();
                for (ResolveInfo mediaPlayActivity : mediaPlayActivities) {
                    List<ResolveInfo> launchers = PackageUtil.queryLauncherActivitiesForPackage(mediaPlayActivity.activityInfo.packageName);
                    // Packages with no launcher activity are skipped, and only the first launcher
                    // of each package is added.
                    if (launchers.size() > 0) {
                        found.add(launchers.get(0));
                    }
                }
                // The results are posted to the main looper because appList and the adapter are
                // also used by the UI.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        appList.addAll(found);
                        appListAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // A new binding is inflated each time the dialog is created, and onDestroyView clears it
        // again.
        listBinding = SelectdialogSinglechoiceLayoutBinding.inflate(LayoutInflater.from(getActivity()));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Y)
                .setNegativeButton(R.string.z1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int witch) {
                                dismiss();
                            }
                        })
                .setCancelable(true)
                .setView(listBinding != null ? listBinding.getRoot() : null);

        if (listBinding != null) {
            listBinding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The adapter built in onCreate is attached here, so rows added later by the
            // background query show up in this list.
            listBinding.recyclerView.setAdapter(appListAdapter);
        }

        return alertDialogBuilder.create();
    }

    @Override
    public void onDestroyView() {
        listBinding = null;
        super.onDestroyView();
    }

    public void setSelectionListener(@Nullable SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }
}
