/*
 * Builds the add-apps screen: it inflates the layout, sets the heading and toolbar title, and asks
 * an AddAppsLoader to load app entries asynchronously. When the entries arrive, the work is posted
 * to the main looper, where an AddAppListAdapter is built over them and attached to the recycler
 * view. Each row toggle goes back to the loader: checking calls saveApp, unchecking calls
 * insertEntry. onDestroyView clears the binding, and the posted work checks it, so a load that
 * finishes after the view is gone changes nothing. onResume uses the appsLoader assigned in
 * onCreateView to fetch apps again.
 */
package com.draratro.songpal.app.view.appsettings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.addapps.AddAppsLoader;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.AddappsListFragmentBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment displaying the list of apps that can be added.
 */
public class AddAppsFragment extends Fragment implements OutOfBackStack {

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private AddappsListFragmentBinding binding;

    private AddAppsLoader appsLoader;


    /**
     * Assigned only when a load completes, and replaced by a new adapter on each completed load.
     */
    AddAppListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        binding = AddappsListFragmentBinding.inflate(inflater, container, false);

        if(null != binding) {
            binding.fontTextView.setText(R.string.add_apps_title);
        }

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.add_apps_title);

        // Without a context no loader can be obtained, so the view is returned with no list and no
        // load started.
        if(null == getContext()) {
            if (null != binding) {
                return binding.getRoot();
            }

            return null;
        }


        appsLoader = AddAppsLoader.getInstance(getContext());
        appsLoader.loadAppsAsync(new AddAppsLoader.Callback() {
            @Override
            public void onAppsLoaded(List<AddAppsLoader.AppInfo> appInfos) {
                // Posting to the main looper runs the view work on the UI thread, whichever thread
                // delivers the callback.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The binding may have been cleared by onDestroyView while the load was
                        // running; in that case the result is dropped.
                        if(null == binding) {
                            return;
                        }

                        if(null == binding.recyclerView) {
                            return;
                        }

                        // getActivity() supplies the context the adapter uses to load icons.
                        adapter = new AddAppListAdapter(getActivity(), appInfos, new AddAppListAdapter.AddAppSelectListener() {

                            @Override
                            public void onSelectionChanged(AddAppsLoader.AppInfo entry, boolean isChecked) {
                                // isChecked is the check box state after the tap toggled it, so
                                // true means the user just checked the row.
                                if (isChecked) {
                                    appsLoader.saveApp(entry);
                                } else {
                                    appsLoader.insertEntry(entry);
                                }
                            }

                        });

                        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        binding.recyclerView.setAdapter(adapter);
                    }
                });
            }
        });

        if (null != binding) {
            return binding.getRoot();
        }

        return null;
    }

    @Override
    public void onDestroyView() {
        // Clearing the binding before the view is torn down makes any later posted load result
        // return early.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreateView.
        appsLoader.fetchApps(new AddAppsLoader.Callback() {
            @Override
            public void onAppsLoaded(List<AddAppsLoader.AppInfo> apps) {
                // Collects the registered apps; the list is not used further.
                List<AddAppsLoader.AppInfo> registeredApps = new ArrayList<>();
                for (AddAppsLoader.AppInfo app : apps) {
                    if (app.registered) {
                        registeredApps.add(app);
                    }
                }
            }
        });
    }

}
