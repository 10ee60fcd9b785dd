/*
 * Pager adapter that makes one description fragment per page layout id, with every page of one
 * kind chosen by the isSpotify flag.
 */
package com.draratro.songpal.app.view.functions.functionlist.description;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.draratro.songpal.foundation.j2objc.device.DeviceId;

import java.util.List;

public class DescriptionPagerAdapter extends FragmentPagerAdapter {
    private List<Integer> pageTypes;
    private String title;
    private boolean isSpotify;
    private @Nullable String googleCastName;
    private @Nullable DeviceId deviceId;
    private @Nullable
    DescriptionEntrySource entrySource;

    public DescriptionPagerAdapter(FragmentManager fragmentManager, List<Integer> pageTypes, String title,
                                   boolean isSpotify, @Nullable String googleCastName, @Nullable DeviceId deviceId,
                                   @Nullable DescriptionEntrySource entrySource) {
        super(fragmentManager);
        this.pageTypes = pageTypes;
        this.title = title;
        this.isSpotify = isSpotify;
        this.googleCastName = googleCastName;
        this.deviceId = deviceId;
        this.entrySource = entrySource;
    }

    @Override
    public int getCount() {
        // One page per entry in pageTypes, in list order.
        return pageTypes.size();
    }

    @Override
    public Fragment getItem(int position) {
        // With isSpotify set, each page also gets the device name, id and entry source; otherwise
        // each page gets only its layout id and the title.
        if (isSpotify) {
            return SpotifyDescriptionFragment.newInstance(pageTypes.get(position), googleCastName,
                    deviceId, entrySource);
        } else {
            return FunctionDescriptionFragment.newInstance(pageTypes.get(position), title);
        }
    }
}
