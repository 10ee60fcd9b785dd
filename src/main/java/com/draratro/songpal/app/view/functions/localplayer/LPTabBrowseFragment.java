/*
 * Shows a device's local music library as six tabbed pages (playlists, artists, albums, tracks,
 * genres, folders), each built for the device whose UUID is kept in the fragment arguments. Once
 * the view exists the pager is built. Its page-change listener saves the chosen tab in
 * LPPreference and uses the shared currentPage index to tell the old page it was unselected and
 * the new one it was selected. onStart and onStop repeat those notices. While the view lives, a
 * bus subscription tints the pager for DLNA devices once services are bound.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.LPKeywordSearchOpenEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.storage.LPPreference;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.BrowseLpTabLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Browse Fragment of Local Player.
 */
public class LPTabBrowseFragment extends Fragment {
    /**
     * Holds the view binding; it is null before onCreateView and after onDestroyView, and the helpers below
     * check for that.
     */
    private static final String TAG = "LPTabBrowseFragment";
    private BrowseLpTabLayoutBinding binding;
    /**
     * Device of the browsed library as used by the search menu item; the pages get their own id
     * when the pager is built.
     */
    @Nullable
    private DeviceId deviceId;
    /**
     * True while setupPager wires the pager, so the first onPageSelected sends no onTabUnselected
     * to a page never reported as selected.
     */
    private boolean initializing;
    /**
     * Index of the page last reported as selected; notifyCurrentTab and getCurrentBrowseFragment
     * both act on it.
     */
    private int currentPage = 0;

    /**
     * Every page in the pager must implement this, because notifyCurrentTab casts the current page
     * to it.
     */
    public interface OnTabChangedListener {
        void onTabSelected();

        void onTabUnselected();
    }

    /**
     * Builds all six pages up front, so getItem returns the same instance for a position each
     * time; the list order fixes tab order and positions, e.g. tracks at 3.
     */
    private class LPBrowsePagerAdapter extends FragmentStatePagerAdapter {
        List<Fragment> fragments;

        private LPBrowsePagerAdapter(FragmentManager fm, DeviceId deviceId) {
            super(fm);
            fragments = new ArrayList<>();
            fragments.add(LPPlaylistBrowseFragment.newInstance(deviceId));
            fragments.add(LPArtistBrowseFragment.newInstance(deviceId));
            fragments.add(LPAlbumBrowseFragment.newInstance(deviceId));
            fragments.add(LPTrackBrowseFragment.newInstance(deviceId));
            fragments.add(LPGenreBrowseFragment.newInstance(deviceId));
            fragments.add(LPFolderBrowseFragment.newInstance(deviceId));
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Titles follow the list order in the constructor; any position outside 0 to 5 gets an
         * empty title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.yj);
            } else if (position == 1) {
                return getString(R.string.vj);
            } else if (position == 2) {
                return getString(R.string.uj);
            } else if (position == 3) {
                return getString(R.string.zj);
            } else if (position == 4) {
                return getString(R.string.xj);
            } else if (position == 5) {
                return getString(R.string.wj);
            }
            return "";
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * instantiateItem hands back the fragment the pager already holds at that position, or
         * creates it through getItem.
         */
        Fragment getFragmentAt(ViewPager viewPager, int position) {
            if (fragments.size() == 0) {
                return null;
            }

            return (Fragment) instantiateItem(viewPager, position);
        }
    }

    /**
     * Does nothing unless getArguments() holds a UUID under KEY_TARGET_UUID; newInstance stores it only for
     * a non-null deviceId, so otherwise no pages are shown.
     */
    private void setupPager() {
        initializing = true;
        if (getArguments() == null) {
            return;
        }
        // Without a UUID no adapter is set, and notifyCurrentTab and getCurrentBrowseFragment then
        // do nothing.
        Serializable uuidObject = getArguments().getSerializable("KEY_TARGET_UUID");
        if (uuidObject instanceof UUID) {
            DeviceId deviceId = DeviceId.of((UUID) uuidObject);
            PagerAdapter pagerAdapter = new LPBrowsePagerAdapter(getChildFragmentManager(), deviceId);
            // With six pages the limit is 5, so every page stays created whichever tab is shown
            // and can receive tab notices.
            binding.viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);//show all fragments all the time
            binding.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    LPPreference.setLastSelectedTab(position);
                    if (!initializing) {
                        notifyCurrentTab(false);
                    }
                    currentPage = position;
                    notifyCurrentTab(true);
                }
            });
            binding.viewPager.setAdapter(pagerAdapter);
            binding.tabLayout.setTabMode(0);
            binding.tabLayout.setTabGravity(0);
            binding.tabLayout.setupWithViewPager(binding.viewPager);
            // A fresh adapter starts at 0. Example: saved tab 0 equals this, so setCurrentItem(0)
            // fires no change and page 0 is notified directly; saved tab 3 fires
            // onPageSelected(3), which saves 3, skips the unselect because initializing is still
            // true, sets currentPage to 3 and notifies page 3.
            currentPage = binding.viewPager.getCurrentItem();
            int lastIndex = LPPreference.getLastSelectedTab();
            if (lastIndex == currentPage) {
                //if restore, need to call directly because page change event will not be fired from tab to page
                notifyCurrentTab(true);
            }
            binding.viewPager.setCurrentItem(lastIndex);
            initializing = false;
        }
    }

    /**
     * Only the device UUID goes into the arguments; setupPager and onSongPalServicesBound rebuild
     * a DeviceId from it.
     */
    public static LPTabBrowseFragment newInstance(DeviceId deviceId) {
        LPTabBrowseFragment fragment = new LPTabBrowseFragment();
        Bundle args = new Bundle();
        if (deviceId != null) {
            args.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing before the view exists or before an adapter is set, and skips a null page.
     */
    private void notifyCurrentTab(boolean isSelected) {
        if (binding == null) {
            return;
        }
        ViewPager viewPager = binding.viewPager;
        LPBrowsePagerAdapter adapter = (LPBrowsePagerAdapter) viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        OnTabChangedListener listener = (OnTabChangedListener) adapter.getFragmentAt(viewPager, currentPage);
        if (listener != null) {
            if (isSelected) {
                listener.onTabSelected();
            } else {
                listener.onTabUnselected();
            }
        }
    }

    // BEGIN Framework methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the menu callbacks to reach this fragment; the media scan below starts on
        // every creation, before any view exists.
        setHasOptionsMenu(true);

        SpLog.info(TAG, "Start local contents scan");
        LPUtils.startMediaScan(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the menu only when the search item is not already in it, so repeated calls add
        // no second copy.
        if (menu.findItem(R.id.q) == null) {
            inflater.inflate(R.menu.d, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = BrowseLpTabLayoutBinding.inflate(inflater, container, false);
        // Bus registration follows the view: it is registered here and unregistered in onDestroyView, where
        // binding is also cleared.
        BusProvider.getBus().register(this);

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.Ui);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.q) {
            BusProvider.getBus().post(new LPKeywordSearchOpenEvent(deviceId));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        // A pending direct jump, a tab index with -1 meaning none, is applied once and cleared;
        // the page change it causes also saves that tab as last selected.
        if (LPPreference.getDirectJump() != -1) {
            binding.viewPager.setCurrentItem(LPPreference.getDirectJump());
            LPPreference.setDirectJump(-1);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStop: the current page is reported as selected here and as unselected there.
        notifyCurrentTab(true);
    }

    @Override
    public void onStop() {
        notifyCurrentTab(false);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupPager needs binding, which onCreateView has just set.
        setupPager();
    }
    // END Framework methods


    // BEGIN Otto events
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // A detached fragment, an unbound service or missing arguments or UUID each end the
        // handler with colors unchanged.
        if (isDetached()) {
            return;
        }
        FoundationService service = event.getFoundationService();
        if (service == null) {
            return;
        }

        if (getArguments() == null) {
            return;
        }
        // deviceId is set only here, so the search event sent from onOptionsItemSelected carries null until this
        // event has arrived.
        Serializable uuidObject = getArguments().getSerializable("KEY_TARGET_UUID");
        if (uuidObject instanceof UUID) {
            deviceId = DeviceId.of((UUID) uuidObject);

            LPViewHelper viewHelper = service.createLpViewHelper(deviceId);
            Context context = getContext();
            // The tint needs a helper, a context and a live view; devices without DLNA keep the
            // default colors.
            if (viewHelper != null && context != null && binding != null) {
                if (viewHelper.isDlnaSupported()) {
                    binding.viewPager.setBackgroundColor(ContextCompat.getColor(context, R.color.v));
                    binding.tabLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.x));
                }
            }
        }
    }
    // END Otto events

    @Nullable
    public LPBaseBrowseFragment getCurrentBrowseFragment() {
        // Yields null when there is no view, no adapter, or the current page is not an
        // LPBaseBrowseFragment.
        if (binding == null) {
            return null;
        }
        ViewPager viewPager = binding.viewPager;
        LPBrowsePagerAdapter adapter = (LPBrowsePagerAdapter) viewPager.getAdapter();
        if (adapter == null) {
            return null;
        }
        Fragment fragment = adapter.getFragmentAt(viewPager, currentPage);
        if (fragment instanceof LPBaseBrowseFragment) {
            return (LPBaseBrowseFragment) fragment;
        }
        return null;
    }
}
