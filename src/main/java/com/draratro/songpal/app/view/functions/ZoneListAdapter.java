/*
 * Holds the zones in a list that the owner fills through clearZones and addZones. The adapter does
 * not call notifyDataSetChanged itself, so the owner must call it after changing the list.
 */
package com.draratro.songpal.app.view.functions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.databinding.ZoneSelectorListItemBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * The zones of a device for the dashboard's zone spinner, each shown by its name.
 */
public class ZoneListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<Zone> zones = new ArrayList<>();

    public ZoneListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void clearZones() {
        zones.clear();
    }

    /**
     * Appends without removing duplicates; call clearZones first to replace the list.
     */
    public void addZones(List<Zone> zoneList) {
        zones.addAll(zoneList);
    }

    /** The position of the zone, or -1 when it is not in the list. */
    public int indexOf(Zone zone) {
        // Uses Zone.equals, so an equal but different instance is found too.
        return zones.indexOf(zone);
    }

    @Override
    public int getCount() {
        return zones.size();
    }

    @Override
    public Zone getItem(int position) {
        return zones.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay tied to a zone when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ZoneSelectorListItemBinding binding;
        // A fresh row stores its binding as the view tag, so a recycled row can reuse it without
        // looking up views again.
        if (convertView == null) {
            binding = ZoneSelectorListItemBinding.inflateAttached(inflater, parent, false);
            binding.getRoot().setTag(binding);
        } else {
            binding = (ZoneSelectorListItemBinding) convertView.getTag();
        }
        binding.zoneName.setText(zones.get(position).getPresenter().getText());
        return binding.getRoot();
    }
}
