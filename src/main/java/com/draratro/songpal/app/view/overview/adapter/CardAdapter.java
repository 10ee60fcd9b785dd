/*
 * Keeps an ordered list of cards for a RecyclerView and turns each card into a device card or an
 * empty placeholder card. addCard places each card by its section: BLE cards first, then MOBILE,
 * then HISTORICAL cards newest first, then MC, with NON_HISTORICAL at the end. Each call that
 * changes the list fires the matching RecyclerView notification. onBindViewHolder records which
 * holder shows which position, so refreshCard can later post a rebind of just that holder.
 * bindCard picks a path by category (group, this mobile, need setup, or other) and runs the icon,
 * meta, alpha and style helpers in a fixed order.
 */
package com.draratro.songpal.app.view.overview.adapter;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.missions.connection.btaudio.BluetoothConnectionUtil;
import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.app.model.group.BtMcGroupModel;
import com.draratro.songpal.app.model.group.BtMcGroupUtils;
import com.draratro.songpal.app.model.group.WiFiMcGroupUtils;
import com.draratro.songpal.app.util.BtUtil;
import com.draratro.songpal.app.util.TextViewUtil;
import com.draratro.songpal.app.view.DeviceImageView;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.SpeakerListDeviceImageView;
import com.draratro.songpal.app.view.UIGroupType;
import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.app.view.overview.info.Card;
import com.draratro.songpal.app.view.overview.info.DeviceCard;
import com.draratro.songpal.app.view.overview.info.DisplayCategory;
import com.draratro.songpal.app.view.overview.info.SectionInfo;
import com.draratro.songpal.app.view.overview.info.WifiMcGroupCard;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.group.BtMcGroup;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.util.AndroidThread;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String logTag = "CardAdapter";
    /**
     * Display order of the cards; its index is the adapter position used by every notify call and
     * by visibleHolders.
     */
    private final List<Card> cards = new ArrayList<>();
    /**
     * Static, so one value is shared by every adapter instance; only updateMetaVisibility writes
     * it, when a THIS_MOBILE card is bound.
     */
    private static boolean thisMobileAvailable;
    /**
     * Maps an adapter position to the holder last bound there; mapHolderToPosition keeps each
     * holder under at most one position, and refreshHolder reads it.
     */
    private final WeakHashMap<Integer, DeviceCardViewHolder> visibleHolders = new WeakHashMap<>();
    private FoundationService foundationService;
    private PlaybackService playbackService;
    private CardClickListener clickListener;
    /**
     * Output chosen through setOutputAndRefresh; it is read only when the Bluetooth connection
     * check runs, where USBDAC hides the Bluetooth icon.
     */
    private Const.Output output;
    public CardAdapter(FoundationService foundationService) {
        this.foundationService = foundationService;
    }
    /**
     * Returns the list index where a new card belongs, or -1 for a section not handled below; it
     * assumes the list already follows the BLE, MOBILE, HISTORICAL, MC, NON_HISTORICAL order.
     */
    private int findInsertPosition(Card card) {
        // Each new BLE card goes to the very front, so the most recently added BLE card comes
        // first.
        if (card.getSectionInfo() == SectionInfo.BLE) {
            return 0;
        }
        // MOBILE cards go right after the BLE block; for example, with two BLE cards at the front,
        // the index is 2.
        if (card.getSectionInfo() == SectionInfo.MOBILE) {
            int bleCount = 0;
            for (Card c : cards) {
                if (c.getSectionInfo() == SectionInfo.BLE) {
                    bleCount++;
                }
            }
            return bleCount;
        }
        if (card.getSectionInfo() == SectionInfo.NON_HISTORICAL) {
            return cards.size();
        }
        // HISTORICAL cards are kept newest first: the new card goes before the first historical
        // card whose timestamp is not later than its own.
        if (card.getSectionInfo() == SectionInfo.HISTORICAL) {
            for (Card c : cards) {
                if (c.getSectionInfo() == SectionInfo.HISTORICAL) {

                    // A card without a timestamp, on either side, gives no ordering, so the
                    // comparison moves on to the next card.
                    if (card.getTimestamp() == null || c.getTimestamp() == null) {
                        continue;
                    }

                    // Example: existing timestamps 5 then 3, and new card 4. Comparing 4 with 5 is
                    // negative, so the loop goes on; comparing 4 with 3 is not negative, so the
                    // card takes 3's index, giving 5, 4, 3.
                    if (card.getTimestamp().compareTo(c.getTimestamp()) >= 0) {
                        return cards.indexOf(c);
                    }
                } else if (c.getSectionInfo() == SectionInfo.MC || c.getSectionInfo() == SectionInfo.NON_HISTORICAL) {
                    // Reaching the MC or NON_HISTORICAL block first means the new card is the
                    // oldest historical one, so it goes at the end of the historical block.
                    return cards.indexOf(c);
                }
            }
            // No later section exists, so the card is appended.
            return cards.size();
        }
        // A new MC card goes in front of any existing MC cards, or else in front of the
        // NON_HISTORICAL block.
        if (card.getSectionInfo() == SectionInfo.MC) {
            for (Card c : cards) {
                if (c.getSectionInfo() == SectionInfo.MC || c.getSectionInfo() == SectionInfo.NON_HISTORICAL) {
                    return cards.indexOf(c);
                }
            }
            return cards.size();
        }

        // addCard logs an error and drops a card that gets this value.
        return -1;
    }

    /**
     * Returns if the card is for this mobile
     *
     * @param card Target card
     * @return True if the card is for this mobile
     */
    private boolean isThisMobile(Card card) {
        return card.getCategory() == DisplayCategory.THIS_MOBILE;
    }

    /**
     * Returns true if the card is neither this mobile nor an empty card
     *
     * @param card Target card
     * @return If visible
     */
    private boolean isVisibleCard(Card card) {
        if (card == null) {
            return false;
        }

        return !card.getCategory().equals(DisplayCategory.THIS_MOBILE) &&
                !card.getCategory().equals(DisplayCategory.EMPTY_CARD);
    }

    /**
     * Returns the new card is same as the original card
     *
     * @param original The original card
     * @param newCard  New card to be inserted
     * @return if the cards are same the method returns true
     */
    private boolean isSameCard(Card original, Card newCard) {
        // Cards from different sections never count as the same, so addCard removes the card and
        // inserts it again at its new section's position.
        if (original.getSectionInfo() != newCard.getSectionInfo()) {
            return false;
        }

        // For historical cards, equal section is not enough: both must carry the same non-null
        // timestamp, otherwise the card is moved to keep the newest-first order.
        if (original.getSectionInfo() == SectionInfo.HISTORICAL) {    /* if it is history card, compare with time stamp */
            if (original.getTimestamp() != null) {
                if (original.getTimestamp().equals(newCard.getTimestamp())) {
                    return true;
                }
            }

            return false;
        }

        return true;
    }

    /**
     * Callback target of the asynchronous Bluetooth check; the streaming icon can show only while
     * connected and while LDAC is active on local output.
     */
    private void updateConnectionViews(@NonNull DeviceCardViewHolder holder, boolean isConnected) {
        int connectIconVisibility = isConnected ? VISIBLE : GONE;
        holder.btIcon.setVisibility(connectIconVisibility);
        if (playbackService != null && isConnected && LPUtils.isLdacOnLocalOutput(playbackService)) {
            holder.streamingIcon.setVisibility(VISIBLE);
        } else {
            holder.streamingIcon.setVisibility(GONE);
        }
    }

    /**
     * Sets the Bluetooth icon for the this-mobile card: it is hidden at once for USBDAC output or
     * when Bluetooth is unavailable, and otherwise set later, when BluetoothConnectionUtil reports
     * the connection state.
     */
    private void setupBluetoothConnectionCheck(@NonNull DeviceCardViewHolder holder) {
        if(output == Const.Output.USBDAC) {
            holder.btIcon.setVisibility(GONE);
            return;
        }
        if (BtUtil.isBluetoothAvailable()) {
            BluetoothConnectionUtil.BluetoothConnectionCheckListener l = isConnected -> {
                updateConnectionViews(holder, isConnected);
            };
            BluetoothConnectionUtil.checkConnection(SongPal.getContext(), l);
        } else {
            holder.btIcon.setVisibility(GONE);
        }
    }

    /**
     * Updates the view of a card with new information
     *
     * If this card is visible, update the holder and view
     * Otherwise only a warning is logged
     *
     * @param card Card to refresh
     */
    private void refreshHolder(Card card) {
        // If the card is no longer in the list, there is nothing to redraw.
        int position = cards.indexOf(card);
        if (position == -1) {
            return;
        }

        // Only a holder bound at this position through onBindViewHolder is found; off-screen cards
        // are rebound by RecyclerView when they scroll back in.
        DeviceCardViewHolder holder = visibleHolders.get(position);
        if (holder != null) {
            bindCard(card, holder);
        } else {
            SpLog.warn(logTag, "ViewHolder not visible");
        }
    }

    /**
     * Sets a mapping from holder to position
     *
     * Entries with a cleared holder, or with the same holder at another position, are removed
     *
     * @param holder Target holder
     * @param position Mapping position
     */
    private void mapHolderToPosition(DeviceCardViewHolder holder, int position) {
        // Walks all entries so that a recycled holder does not stay mapped to an old position
        // while also being put under the new one.
        Iterator<Map.Entry<Integer, DeviceCardViewHolder>> iterator = visibleHolders.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Integer, DeviceCardViewHolder> entry = iterator.next();

            // The entry is removed when its holder has been cleared; the check below cannot match
            // it, because holder is the live object passed in.
            if (entry.getValue() == null) {
                iterator.remove();
            }

            // If the holder is already mapped to this position, the map is already right and
            // nothing is put.
            if (entry.getValue() == holder) {
                if (entry.getKey() == position) {
                    return;
                }
                iterator.remove(); // Remove the entry with the matching value
            }
        }

        // put also replaces any other holder that was mapped to this position.
        visibleHolders.put(position, holder);
    }

    /**
     * Let a view to needSetup UI associations ( Card color / name color / image color )
     *
     * @param holder Target holder
     */
    private void resetNeedSetupStyle(DeviceCardViewHolder holder) {
        // Draws both image views as powered ON single devices, so a recycled holder shows no
        // leftover dimming from a previous card.
        DeviceImageView[] imageViews = {holder.deviceImage, holder.mrGroupImage};
        for (DeviceImageView imageView : imageViews) {
            imageView.updatePowerState(DevicePowerState.ON, UIGroupType.SINGLE);
        }
        holder.nameText.setAlpha(1.0f);
        holder.cardView.setCardBackgroundColor(ContextCompat.getColor(SongPal.getContext(), R.color.card_background_active));
        holder.nameText.setTextAppearance(R.style.CardNameTextActive);
    }

    /**
     * Applies the icons and their descriptions of a non-group card
     *
     * @param card   Source card
     * @param holder Target holder
     */
    private void bindThisMobileCard(Card card, DeviceCardViewHolder holder) {
        // Serves both the THIS_MOBILE card and the default non-group path in bindCard; for
        // THIS_MOBILE the Bluetooth icon visibility was already set by resetThisMobileIcons.
        holder.needSetupText.setVisibility(GONE);

        // Non-mobile cards start with both icons shown; the settings icon is hidden again below
        // when the card has no settings.
        if (!isThisMobile(card)) {
            holder.settingsIcon.setVisibility(VISIBLE);
            holder.btIcon.setVisibility(VISIBLE);
        }

        // Transparent is the fallback, so a card without settings still clears the image a
        // recycled holder may carry.
        int otherDrawableId = android.R.color.transparent;
        if (card.hasSettings()) {
            otherDrawableId = card.isAvailable() ? com.draratro.songpal.R.drawable.ic_card_settings_on : com.draratro.songpal.R.drawable.ic_card_settings_off;
        } else {
            holder.settingsIcon.setVisibility(GONE);
        }
        holder.settingsIcon.setImageResource(otherDrawableId);

        if (otherDrawableId == com.draratro.songpal.R.drawable.ic_card_settings_on) {
            holder.settingsIcon.setContentDescription(holder.settingsIcon.getResources().getString(com.draratro.songpal.R.string.desc_settings_on));
        } else if (otherDrawableId == com.draratro.songpal.R.drawable.ic_card_settings_off) {
            holder.settingsIcon.setContentDescription(holder.settingsIcon.getResources().getString(com.draratro.songpal.R.string.desc_settings_off));
        }

        // Controllable cards show paired or not paired; the this-mobile card always shows the
        // connected image, and any other card shows transparent with an empty description.
        int connectId = android.R.color.transparent;
        if (card.canControl()) {
            connectId = card.isPaired() ? com.draratro.songpal.R.drawable.ic_card_bt_connected : com.draratro.songpal.R.drawable.ic_card_bt_disconnected;
        } else if (isThisMobile(card)) {
            connectId = com.draratro.songpal.R.drawable.ic_card_bt_connected;
        }
        holder.btIcon.setImageResource(connectId);

        if (connectId == com.draratro.songpal.R.drawable.ic_card_bt_connected) {
            holder.btIcon.setContentDescription(holder.settingsIcon.getResources().getString(com.draratro.songpal.R.string.desc_bt_connected));
        } else if (connectId == com.draratro.songpal.R.drawable.ic_card_bt_disconnected) {
            holder.btIcon.setContentDescription(holder.settingsIcon.getResources().getString(com.draratro.songpal.R.string.desc_bt_disconnected));
        } else {
            holder.btIcon.setContentDescription("");
        }

        // The streaming icon needs a paired card or this mobile, a set playback service, and LDAC
        // on local output.
        if ((isThisMobile(card) || card.isPaired()) && (playbackService != null) && LPUtils.isLdacOnLocalOutput(playbackService)) {
            holder.streamingIcon.setVisibility(VISIBLE);
        } else {
            holder.streamingIcon.setVisibility(GONE);
        }

        // Runs after the icons are set, because the spoken description is built from the icons
        // that are visible.
        updateContentDescription(card, holder);
    }

    /**
     * Let a view to apply updated icon visibility if necessary
     *
     * @param card   Source card
     * @param holder Target holder
     */
    private void bindIconVisibility(Card card, DeviceCardViewHolder holder) {
        // Group cards take this path instead of bindThisMobileCard: each icon is shown or hidden
        // in the same branch that sets its image.
        holder.needSetupText.setVisibility(GONE);

        // The settings icon is shown only when the card has settings; its image tells whether they
        // are available.
        if (card.hasSettings()) {
            holder.settingsIcon.setVisibility(VISIBLE);
            int otherDrawableId = card.isAvailable() ? com.draratro.songpal.R.drawable.ic_card_settings_on : com.draratro.songpal.R.drawable.ic_card_settings_off;
            holder.settingsIcon.setImageResource(otherDrawableId);
        } else {
            holder.settingsIcon.setVisibility(GONE);
        }

        // Cards that cannot be controlled hide both the Bluetooth and the streaming icon.
        if (card.canControl()) {
            holder.btIcon.setVisibility(VISIBLE);
            int connectId = card.isPaired() ? com.draratro.songpal.R.drawable.ic_card_bt_connected : com.draratro.songpal.R.drawable.ic_card_bt_disconnected;
            holder.btIcon.setImageResource(connectId);
            // Show streaming icon only when the device is paired
            if (card.isPaired() && (playbackService != null) && LPUtils.isLdacOnLocalOutput(playbackService)) {
                holder.streamingIcon.setVisibility(VISIBLE);
            } else {
                holder.streamingIcon.setVisibility(GONE);
            }
        } else {
            holder.btIcon.setVisibility(GONE);
            holder.streamingIcon.setVisibility(GONE);
        }
    }

    /**
     * Fills the group image with one drawable per group member, taking the members from the
     * BtMcGroupModel when it has player infos, and otherwise from the foundation's group registry.
     */
    private void setupGroupDrawables(FoundationService foundationService, Card card, SpeakerListDeviceImageView deviceImageView) {
        ArrayList<Integer> drawables = new ArrayList<>();
        BtMcGroupModel groupModel = foundationService.getBtMcGroupModel(card.getDeviceId());
        // Uses the model only when group info and player infos are both present.
        if (groupModel != null && groupModel.getGroupInfo() != null && groupModel.getGroupInfo().getPlayerInfos() != null) {
            BtMcGroupUtils.fillDisplayInfo(groupModel.getGroupInfo(), drawables, null, null);
            deviceImageView.setGroupDrawables(drawables);
        } else {
            // If the foundation or the registry group is also missing, setGroupDrawables is not
            // called and the image keeps its earlier drawables.
            Foundation foundation = foundationService.getFoundation();
            if (foundation != null) {

                BtMcGroup btMcGroup = foundation.getBtMcGroupRegistry().getGroup(card.getDeviceId());
                if (btMcGroup != null) {
                    BtMcGroupUtils.fillGroupDisplayInfo(btMcGroup, foundation.getDeviceRegistry(), drawables, null, null);
                    deviceImageView.setGroupDrawables(drawables);
                }
            }
        }
    }

    /**
     * Applies card-relative UI associations ( Card color / name color / image color )
     *
     * @param card   Source card
     * @param holder Target holder
     */
    private void applyCardStyle(Card card, DeviceCardViewHolder holder) {
        // Starts from the active text style, so a power state that no case below handles keeps the
        // active look.
        int textAppearanceResId = R.style.CardNameTextActive;
        if (card.isOnline()) {
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(SongPal.getContext(), R.color.card_background_active));
        } else {
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(SongPal.getContext(), R.color.card_background_inactive));
        }

        // Background follows online state and text style follows power state, so an online card
        // that is OFF still gets the active background with the inactive text.
        DevicePowerState powerState = card.getPowerState();
        switch (powerState) {
            case ON:
            case STANDBY:
                textAppearanceResId = R.style.CardNameTextActive;
                break;
            case OFF:
                textAppearanceResId = R.style.CardNameTextInactive;
                break;
        }
        holder.nameText.setTextAppearance(textAppearanceResId);
    }

    /**
     * Applies alpha and power state to the icons and group images of a group card
     *
     * @param card   Source card
     * @param holder Target holder
     */
    private void applyAlphaAndPower(Card card, DeviceCardViewHolder holder) {
        // The settings and Bluetooth icons are dimmed together; the three group images take the
        // power state below.
        View[] onSignView = {holder.settingsIcon, holder.btIcon};
        DeviceImageView[] threeImage = {holder.mrGroupImage, holder.groupImage, holder.surroundImage};

        holder.seeAllText.setAlpha(1);
        // An online card fully shows its icons only when ON or STANDBY; an online card in another
        // power state keeps whatever alpha the icons had.
        if (card.isOnline()) {
            if (card.getPowerState().equals(DevicePowerState.ON)) {
                for (View view : onSignView) {
                    view.setAlpha(1);
                }
            } else if (card.getPowerState().equals(DevicePowerState.STANDBY)) {
                for (View view : onSignView) {
                    view.setAlpha(1);
                }
            }
        } else {
            // Any offline card dims both icons to 0.2, whatever its power state.
            for (View view : onSignView) {
                view.setAlpha(0.2f);
            }
        }

        // Each group image gets both the power state and the group type, so the image can draw
        // itself for that group kind.
        for (DeviceImageView imageView : threeImage) {
            imageView.updatePowerState(card.getPowerState(), card.getGroupType());
        }

        applyCardStyle(card, holder);
    }

    /**
     * Update data for meta information
     *
     * @param card   Source card
     * @param holder Target holder
     */
    private void bindMetaInfo(Card card, DeviceCardViewHolder holder) {
        // Only AVAILABLE sets the icon from the icon info; UNKNOWN hides it; any other status
        // leaves the icon as it was, and updateMetaVisibility later hides it for INVALID.
        if (card.getMetaStatus() == Card.MetaStatus.AVAILABLE) {
            if (card.getIconInfo() != null) {
                // A tint of 0 means none, so no background resource is set in that case.
                if (card.getIconInfo().getTint() != 0) {
                    holder.metaIcon.setBackgroundResource(card.getIconInfo().getTint());
                }
                holder.metaIcon.setImageDrawable(card.getIconInfo().getIcon());
                holder.metaIcon.setVisibility(VISIBLE);
            }
            else {
                holder.metaIcon.setImageDrawable(null);
                holder.metaIcon.setVisibility(GONE);
            }
        } else if (card.getMetaStatus() == Card.MetaStatus.UNKNOWN) {
            holder.metaIcon.setVisibility(GONE);
        }
        // The text is set for every status; updateMetaVisibility decides afterwards whether it is
        // shown.
        holder.metaText.setText(card.getMetaText());
    }

    /**
     * Resets the icons of this mobile card and checks the Bluetooth connection
     *
     * @param holder Active information holder
     */
    private void resetThisMobileIcons(DeviceCardViewHolder holder) {
        holder.needSetupText.setVisibility(GONE);

        holder.deviceImage.setEnabled(true);
        holder.settingsIcon.setVisibility(GONE);

        // The Bluetooth icon may change later, when the asynchronous check finishes, so this
        // card's icon can update after the bind returns.
        setupBluetoothConnectionCheck(holder);

        holder.cardView.setCardBackgroundColor(ContextCompat.getColor(SongPal.getContext(), R.color.card_background_active));
    }

    /**
     * The method that reset image view to default state
     *
     * @param holder Active information holder
     */
    private void resetThisMobileStyle(DeviceCardViewHolder holder) {
        DeviceImageView[] imageViews = {holder.deviceImage, holder.mrGroupImage};
        for (DeviceImageView imageView : imageViews) {
            imageView.updatePowerState(DevicePowerState.ON, UIGroupType.SINGLE);
        }
        holder.nameText.setAlpha(1.0f);
        holder.cardView.setCardBackgroundColor(ContextCompat.getColor(SongPal.getContext(), R.color.card_background_active));
        holder.nameText.setTextAppearance(R.style.CardNameTextActive);
    }

    /**
     * Applies power-relative styles ( Base on power state )
     *
     * @param card   Source card
     * @param holder Target holder
     */
    private void applyPowerStyle(Card card, DeviceCardViewHolder holder) {
        // ON and STANDBY share the active text and background, and OFF gets the inactive ones.
        int textAppearanceResId = 0;
        DevicePowerState powerState = card.getPowerState();
        switch (powerState) {
            case ON:
                textAppearanceResId = R.style.CardNameTextActive;
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(SongPal.getContext(), R.color.card_background_active));
                break;
            case STANDBY:
                textAppearanceResId = R.style.CardNameTextActive;
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(SongPal.getContext(), R.color.card_background_active));
                break;
            case OFF:
                textAppearanceResId = R.style.CardNameTextInactive;
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(SongPal.getContext(), R.color.card_background_inactive));
                break;
        }
        holder.nameText.setTextAppearance(textAppearanceResId);
    }

    /**
     * Toggle meta information according to meta status and power state
     *
     * For this mobile card, it also records whether its meta information is valid.
     *
     * @param card Source card
     * @param holder Target holder
     */
    private void updateMetaVisibility(Card card, DeviceCardViewHolder holder) {
        // Records whether the this-mobile card has valid meta, for isThisMobileAvailable.
        if (card.getCategory() == DisplayCategory.THIS_MOBILE) {
            thisMobileAvailable = !(card.getMetaStatus() == Card.MetaStatus.INVALID);
        }

        // INVALID meta hides the layout, the icon and the text, whatever the power state.
        if (card.getMetaStatus() == Card.MetaStatus.INVALID) {
            holder.metaLayout.setVisibility(GONE);
            holder.metaIcon.setVisibility(GONE);
            holder.metaText.setVisibility(GONE);
            return;
        }

        // The meta icon is not touched here; bindMetaInfo already set it before this step.
        switch (card.getPowerState()) {
            case ON:
                holder.metaText.setVisibility(VISIBLE);
                holder.metaLayout.setVisibility(VISIBLE);
                break;
            case STANDBY:
                holder.metaText.setVisibility(VISIBLE);
                holder.metaLayout.setVisibility(VISIBLE);
                break;
            // OFF hides only the container, so the text keeps its visibility and shows again once
            // the device is ON or STANDBY.
            case OFF:
                holder.metaLayout.setVisibility(GONE);
                break;
        }
    }

    /**
     * The method to apply UI associations to all relative views including speaker, settings, and connectivity
     *
     * @param card   Source card
     * @param holder Target holder
     */
    private void applyDefaultAlpha(Card card, DeviceCardViewHolder holder) {
        // Non-group cards: icons are fully opaque for ON or STANDBY and dimmed to 0.2 for OFF; the
        // device image takes the power state and group type.
        View[] otherViews = {holder.btIcon, holder.settingsIcon};
        DeviceImageView[] imageViews = {holder.deviceImage};
        for (View view : otherViews) {
            switch (card.getPowerState()) {
                case ON:
                case STANDBY:
                    view.setAlpha(1);
                    break;
                case OFF:
                    view.setAlpha(0.2f);
                    break;
            }
        }

        for (DeviceImageView imageView : imageViews) {
            imageView.updatePowerState(card.getPowerState(), card.getGroupType());
        }
        // Background and name style follow the power state.
        applyPowerStyle(card, holder);
    }

    /**
     * Let a view to needSetup UI associations ( Card color / name color / image color )
     * @param holder Target holder
     * @param card Source card
     */
    private void bindNeedSetupCard(DeviceCardViewHolder holder, Card card) {

        // The need-setup card shows only the image, the name and the need-setup text; every icon
        // is hidden.
        holder.needSetupText.setVisibility(VISIBLE);
        holder.deviceImage.setEnabled(true);
        holder.settingsIcon.setVisibility(GONE);
        holder.btIcon.setVisibility(GONE);
        holder.streamingIcon.setVisibility(GONE);

        updateContentDescription(card, holder);

        holder.cardView.setCardBackgroundColor(ContextCompat.getColor(SongPal.getContext(), R.color.card_background_active));
    }

    /**
     * Builds the card's spoken description from the name and from each view that is currently
     * visible, adding a separator after each part.
     */
    private void updateContentDescription(Card card, DeviceCardViewHolder holder) {
        String name = card.getName();
        // With no name, the card keeps the description it had before.
        if (name == null) {
            return;
        }
        // Example: name "Speaker" with only the settings icon visible gives "Speaker", a
        // separator, the settings icon's description, and another separator.
        String contentDescription = "";
        if (holder.nameText != null) {
            contentDescription = name + (holder.nameText.getResources().getString(com.draratro.songpal.R.string.desc_separator));
        }
        if (holder.needSetupText != null && holder.needSetupText.getVisibility() == VISIBLE) {
            contentDescription += (holder.needSetupText.getResources().getString(com.draratro.songpal.R.string.desc_need_setup));
            contentDescription += (holder.needSetupText.getResources().getString(com.draratro.songpal.R.string.desc_separator));
        }
        if (holder.metaText != null && holder.metaText.getVisibility() == VISIBLE) {
            contentDescription += card.getMetaText();
            contentDescription += (holder.metaText.getResources().getString(com.draratro.songpal.R.string.desc_separator));
        }
        if (holder.settingsIcon != null && holder.settingsIcon.getVisibility() == VISIBLE) {
            contentDescription += holder.settingsIcon.getContentDescription();
            contentDescription += (holder.settingsIcon.getResources().getString(com.draratro.songpal.R.string.desc_separator));
        }
        if (holder.btIcon != null && holder.btIcon.getVisibility() == VISIBLE) {
            contentDescription += holder.btIcon.getContentDescription();
            contentDescription += (holder.btIcon.getResources().getString(com.draratro.songpal.R.string.desc_separator));
        }
        if (holder.streamingIcon != null && holder.streamingIcon.getVisibility() == VISIBLE) {
            contentDescription += holder.streamingIcon.getContentDescription();
        }
        // The description is set on the whole card, so the card is read out as one item.
        holder.cardView.setContentDescription(contentDescription);
    }

    /**
     * Update UI layout for group devices
     *
     * @param card       Source card
     * @param relatedResId Resource ID for this card
     * @param holder     Target holder
     */
    private void updateGroupLayout(Card card, int relatedResId, DeviceCardViewHolder holder) {
        // Group images need the foundation's device registry, so without a foundation the group
        // layout is left as it is.
        Foundation foundation = DeviceCardViewHolder.foundationOf(holder).getFoundation();
        if (foundation == null) {
            return;
        }

        DisplayCategory category = card.getCategory();
        switch (category) {
            case HISTORICAL_WIFI_MC_GROUP_SURROUND:
            case ONLINE_WIFI_MC_GROUP_SURROUND:
            case HISTORICAL_WIFI_MC_GROUP_STEREO:
            case ONLINE_WIFI_MC_GROUP_STEREO: {
                // The image of the card's own device is passed to the speaker-mode setup next to
                // the member drawables.
                int selectedDeviceResId = DeviceInfoUtil.getDeviceImageResId(card.getDevice());
                McGroup mcGroup = null;
                if (card instanceof WifiMcGroupCard) {
                    mcGroup = ((WifiMcGroupCard) card).getGroup();
                }

                // Wi-Fi group categories need a WifiMcGroupCard with a group; without one the
                // group image stays hidden, as bindCard left it.
                if (mcGroup == null) {
                    SpLog.warn(logTag, "No group information, cannot update layout");
                    return;
                }

                ArrayList<Integer> drawables = new ArrayList<>();
                ArrayList<String> gcImgs = new ArrayList<>();
                ArrayList<Integer> onlineStatus = new ArrayList<>();
                WiFiMcGroupUtils.collectGroupInfo(card, mcGroup, foundation.getDeviceRegistry(),
                        drawables, gcImgs, onlineStatus);

                // Surround categories draw into surroundImage; stereo categories draw into
                // groupImage.
                if (category == DisplayCategory.HISTORICAL_WIFI_MC_GROUP_SURROUND
                        || category == DisplayCategory.ONLINE_WIFI_MC_GROUP_SURROUND) {
                    holder.surroundImage.setGroupDrawables(drawables);
                    holder.surroundImage.setVisibility(VISIBLE);
                    holder.surroundImage.setupSurroundSpeakerMode(selectedDeviceResId);
                } else {
                    holder.groupImage.setGroupDrawables(drawables);
                    holder.groupImage.setVisibility(VISIBLE);
                    holder.groupImage.setupStereoSpeakerMode(selectedDeviceResId);
                }
                break;
            }
            case BT_MC_GROUP_STEREO: {
                int selectedDeviceResId = DeviceInfoUtil.getDeviceImageResId(card.getDevice());

                // The Bluetooth group categories differ only in the speaker mode set on groupImage
                // after the member drawables.
                setupGroupDrawables(DeviceCardViewHolder.foundationOf(holder), card, holder.groupImage);
                holder.groupImage.setVisibility(VISIBLE);
                holder.groupImage.setupStereoSpeakerMode(selectedDeviceResId);
                break;
            }
            case BT_MC_GROUP_DOUBLE: {
                int selectedDeviceResId = DeviceInfoUtil.getDeviceImageResId(card.getDevice());

                setupGroupDrawables(DeviceCardViewHolder.foundationOf(holder), card, holder.groupImage);
                holder.groupImage.setVisibility(VISIBLE);
                holder.groupImage.setupDoubleSpeakerMode(selectedDeviceResId);
                break;
            }
            case BT_STEREO_PAIR: {
                int selectedDeviceResId = DeviceInfoUtil.getDeviceImageResId(card.getDevice());

                setupGroupDrawables(DeviceCardViewHolder.foundationOf(holder), card, holder.groupImage);
                holder.groupImage.setVisibility(VISIBLE);
                holder.groupImage.setupStereoPairSpeakerMode(selectedDeviceResId);
                break;
            }
            // Multi-room groups draw a single main image from the capability image id passed in,
            // not per-member drawables.
            case HISTORICAL_MR_GROUP:
            case ONLINE_MR_GROUP:
                holder.mrGroupImage.setVisibility(VISIBLE);
                holder.mrGroupImage.showMainImage(relatedResId, true, true, card.getGroupType());
                break;
            case BT_BC_GROUP: {
                int selectedDrawable = DeviceInfoUtil.getDeviceImageResId(card.getDevice());
                holder.groupImage.setVisibility(VISIBLE);
                holder.groupImage.setupBtBcGroup(selectedDrawable);
                // bindCard made the see-all text visible before this call; these two group kinds
                // hide it again but keep its layout space.
                holder.seeAllText.setVisibility(View.INVISIBLE);
                break;
            }
            case BT_PARTY_CONNECT: {
                int selectedDrawable = DeviceInfoUtil.getDeviceImageResId(card.getDevice());
                holder.groupImage.setVisibility(VISIBLE);
                holder.groupImage.setupPartyConnectGroup(selectedDrawable);
                holder.seeAllText.setVisibility(View.INVISIBLE);
                break;
            }
            default:
                SpLog.error(logTag, "updateViewHolder: unexpected group type unknown");
                break;
        }
    }

    /**
     * Let a view to the most-updated state in according to current card information
     *
     * @param card   Source card
     * @param holder Target holder
     */
    private void bindCard(Card card, DeviceCardViewHolder holder) {
        // All group and device images are hidden first, because holders are reused and only the
        // image the card's category chooses may stay visible.
        int resourceId = DeviceInfoUtil.getCapabilityImageResId(card.getCapability());
        holder.mrGroupImage.setVisibility(GONE);
        holder.groupImage.setVisibility(GONE);
        holder.surroundImage.setVisibility(GONE);
        holder.deviceImage.setVisibility(GONE);

        holder.mrGroupImage.setEnabled(true);
        holder.deviceImage.setEnabled(true);

        // Group cards take the underlined see-all link and the group layout; other cards show the
        // single device image.
        if (card.getCategory().isGroup()) {
            // Underlines the text the view already holds, keeping its wording.
            holder.seeAllText.setText(TextViewUtil.underline(holder.seeAllText.getText().toString()));
            holder.seeAllText.setVisibility(VISIBLE);
            holder.nameText.setText(card.getName());
            updateGroupLayout(card, resourceId, holder);
            bindIconVisibility(card, holder);
            bindMetaInfo(card, holder);
            applyAlphaAndPower(card, holder);
        } else {
            // Show non-group image
            holder.deviceImage.showMrImage(DeviceInfoUtil.getCapabilityImageResId(
                    card.getCapability()), false, true);

            holder.seeAllText.setVisibility(GONE);
            holder.deviceImage.setVisibility(VISIBLE);
            holder.nameText.setText(card.getName());

            // The order inside each case matters: reset steps run before the binding steps that
            // may override them.
            switch (card.getCategory()) {
                // Icons are reset before meta and icons are bound, so bindThisMobileCard can
                // decide the final icons and their descriptions.
                case THIS_MOBILE:
                    resetThisMobileIcons(holder);
                    resetThisMobileStyle(holder);
                    bindMetaInfo(card, holder);
                    bindThisMobileCard(card, holder);
                    break;
                // bindNeedSetupCard sets the visibility of the views, and resetNeedSetupStyle then
                // restores the full-power look.
                case NEED_SETUP:
                    bindNeedSetupCard(holder, card);
                    resetNeedSetupStyle(holder);
                    break;
                // Ordinary device cards: the image is disabled when the card has no device.
                default:
                    if (card.getDevice() != null) {
                        holder.deviceImage.setEnabled(true);
                    } else {
                        holder.deviceImage.setEnabled(false);
                    }
                    bindThisMobileCard(card, holder);
                    bindMetaInfo(card, holder);
                    applyDefaultAlpha(card, holder);
                    break;
            }
        }
        // Runs last for every category, so meta visibility always reflects the card's status and
        // power state.
        updateMetaVisibility(card, holder);
    }

    /**
     * Inserts a new card at its section position, or replaces an existing equal card. If the
     * section or the historical timestamp changed, the card is removed and inserted again, so the
     * list order holds.
     */
    public void addCard(Card card) {
        if (card == null) {
            SpLog.warn(logTag, "Null information cannot be added");
            return;
        }

        // Lookup relies on Card.equals, so the stored card may be a different object that is equal
        // to the new one.
        int existingPosition = cards.indexOf(card);
        if (existingPosition < 0) {
            int insertPosition = findInsertPosition(card);
            if (insertPosition < 0) {
                SpLog.error(logTag, "No position for display: " + card.getName());
                return;
            }

            // The notification uses the same index as the insert, so RecyclerView animates the
            // right row.
            cards.add(insertPosition, card);
            notifyItemInserted(insertPosition);
        } else {
            // The stored card is needed because the new card's section or timestamp may differ
            // from it.
            Card anotherCard = cards.get(existingPosition);
            if (anotherCard == null) {
                cards.set(existingPosition, card);
                notifyItemChanged(existingPosition);
            } else {
                // A card kept in place is replaced and redrawn at the same position.
                if (isSameCard(anotherCard, card)) {
                    cards.set(existingPosition, card);
                    notifyItemChanged(existingPosition);
                } else {
                    // Removal is notified before the new position is computed, and the position is
                    // computed on the list without the old card.
                    cards.remove(existingPosition);
                    notifyItemRemoved(existingPosition);

                    int insertPosition = findInsertPosition(card);
                    if (insertPosition < 0) {
                        SpLog.error(logTag, "No position for display: " + card.getName());
                        return;
                    }
                    cards.add(insertPosition, card);
                    notifyItemInserted(insertPosition);
                }
            }
        }
    }

    /**
     * The count is taken before clearing, so the removal range covers every former position.
     */
    public void clearCards() {
        int count = cards.size();
        cards.clear();
        notifyItemRangeRemoved(0, count);
    }

    /**
     * Only DeviceCard entries are compared, so group and other cards never match a device id.
     */
    public boolean containsDevice(DeviceId deviceId) {
        for (Card card : cards) {
            if (card instanceof DeviceCard) {
                if (card.getDeviceId().equals(deviceId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any card is neither this mobile nor the empty card; it checks the same rule as
     * hasVisibleCards.
     */
    public boolean hasRemoteCard() {
        boolean result = false;
        for (Card card : cards) {
            if (isVisibleCard(card)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Positions past the end give null with a warning instead of an exception.
     */
    public Card getCard(int position) {
        if (cards.size() <= position) {
            SpLog.warn(logTag, "Invalid position, return null: " + position);
            return null;
        }

        return cards.get(position);
    }

    /**
     * With no categories, every card is returned; a LinkedHashSet keeps the display order.
     */
    public Set<Card> getCardsByCategory(DisplayCategory... categories) {
        boolean targetCategories = categories != null && categories.length > 0;
        Set<Card> result = new LinkedHashSet<>();

        // A card is added at most once, even if its category is listed twice.
        for (Card card : cards) {
            if (targetCategories) {
                for (DisplayCategory category : categories) {
                    if (card.getCategory() == category) {
                        result.add(card);
                        break;
                    }
                }
            } else {
                result.add(card);
            }
        }

        return result;
    }

    public boolean isThisMobileAvailable() {
        return thisMobileAvailable;
    }

    public boolean isEmpty() {
        return cards.isEmpty();
    }

    /**
     * @return true if a card other than this mobile and the empty card is listed.
     */
    public boolean hasVisibleCards() {
        for (Card card : cards) {
            if (isVisibleCard(card)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The index is taken before removal, so the notification names the position the card had.
     */
    public void removeCard(Card card) {
        int position = cards.indexOf(card);
        if (position != -1) {
            cards.remove(card);
            notifyItemRemoved(position);
        }
    }

    /**
     * Removes at most one card: the first DeviceCard whose id matches.
     */
    public void removeDeviceCard(DeviceId deviceId) {
        for (Card card : cards) {
            if (card instanceof DeviceCard) {
                if (card.getDeviceId().equals(deviceId)) {
                    removeCard(card);
                    // Stopping here also avoids going on with the for-each loop over a list that
                    // was just changed.
                    break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /**
     * Type 1 marks the empty placeholder card and type 0 every other card; onCreateViewHolder uses
     * the same numbers.
     */
    @Override
    public int getItemViewType(int position) {
        Card card = getCard(position);
        if (card != null && card.getCategory() == DisplayCategory.EMPTY_CARD) {
            return 1;
        } else {
            return 0;
        }
    }

    public void setClickListener(CardClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setPlaybackService(PlaybackService pbService) {
        this.playbackService = pbService;
    }

    /**
     * Only paired cards are refreshed, because the streaming icon depends on a card being paired.
     */
    public void refreshPlayingCards() {
        for (Card card : cards) {
            if (card.isPaired()) {
                refreshCard(card);
            }
        }
    }

    /**
     * The rebind runs later, in a runnable posted through AndroidThread, and uses the card's
     * position at that time.
     */
    public void refreshCard(Card card) {
        // Posts the refresh through AndroidThread
        AndroidThread.getInstance().post(() -> {
            refreshHolder(card);
        });
    }

    /**
     * The output is stored for the whole adapter, not per card, and then the given card is
     * redrawn.
     */
    public void setOutputAndRefresh(Card card, Const.Output output) {
        this.output = output;
        refreshCard(card);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Rejects only positions past the list size; the position is then used directly to fetch
        // the card.
        if (position > cards.size()) {
            SpLog.warn(logTag, "position " + position + " > mDisplayedList.size() " + cards.size());
            return;
        }
        if (holder instanceof DeviceCardViewHolder) {
            final DeviceCardViewHolder deviceHolder = (DeviceCardViewHolder) holder;
            // The holder is mapped before binding, so a later refreshCard for this card finds the
            // holder.
            mapHolderToPosition(deviceHolder, position);

            bindCard(cards.get(position), deviceHolder);
        }
    }

    /**
     * View type 0 inflates a device card with the click listener and foundation service, and type
     * 1 inflates the empty placeholder.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                View deviceCardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_card_item, parent, false);
                return new DeviceCardViewHolder(deviceCardView, clickListener, foundationService);
            case 1:
                View emptyCardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_card_item, parent, false);
                return new EmptyCardViewHolder(emptyCardView);
            // getItemViewType returns only 0 and 1, so this branch is reached only for other view
            // types.
            default:
                return null;
        }
    }

    /**
     * The view holder class of device cards
     *
     * Here list all the views that we need to use for device card views
     *
     * This class also implements {@code View.OnClickListener} to provide clickListener
     */
    public static class DeviceCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * View references found once in the constructor and reused on every bind; the adapter's
         * bind helpers read them directly.
         */
        final CardView cardView;
        final SpeakerListDeviceImageView deviceImage;
        final SpeakerListDeviceImageView mrGroupImage;
        final SpeakerListDeviceImageView groupImage;
        final SpeakerListDeviceImageView surroundImage;
        final TextView nameText;
        final TextView needSetupText;
        final TextView seeAllText;
        final ImageView settingsIcon;
        final ImageView btIcon;
        final ImageView streamingIcon;
        final RelativeLayout metaLayout;
        final ImageView metaIcon;
        final TextView metaText;

        /**
         * Read by the adapter through foundationOf for group layouts, and by the click handlers
         * for callbacks.
         */
        private final FoundationService foundationService;
        private final CardClickListener clickListener;

        public DeviceCardViewHolder(
                @NonNull View itemView,
                CardClickListener clickListener,
                FoundationService foundationService) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            deviceImage = itemView.findViewById(R.id.device_image);
            mrGroupImage = itemView.findViewById(R.id.mr_group_image);
            groupImage = itemView.findViewById(R.id.group_image);
            surroundImage = itemView.findViewById(R.id.surround_image);
            nameText = itemView.findViewById(R.id.device_name);
            needSetupText = itemView.findViewById(R.id.need_setup_text);
            seeAllText = itemView.findViewById(R.id.see_all_text);
            settingsIcon = itemView.findViewById(R.id.settings_icon);
            btIcon = itemView.findViewById(R.id.bt_icon);
            streamingIcon = itemView.findViewById(R.id.streaming_icon);
            metaLayout = itemView.findViewById(R.id.meta_layout);
            metaIcon = itemView.findViewById(R.id.meta_icon);
            metaText = itemView.findViewById(R.id.meta_text);

            this.foundationService = foundationService;
            this.clickListener = clickListener;

            // A tap anywhere on the card reports onItemClick; the see-all text has its own handler
            // below.
            itemView.setOnClickListener(this);

            // The layout may lack the see-all view, so its listener is attached only when the view
            // exists.
            if (seeAllText != null) {
                seeAllText.setOnClickListener(this::onSeeAllViewClick);
            }
        }

        /**
         * Static accessor that lets the outer adapter reach the holder's private foundation
         * service.
         */
        static FoundationService foundationOf(DeviceCardViewHolder holder) {
            return holder.foundationService;
        }

        private void onSeeAllViewClick(View view) {
            this.performSeeAll();
        }

        /**
         * Logs the group see-all tap and reports the holder's current position to onItemSelected.
         */
        void performSeeAll() {
            if (clickListener != null) {
                LoggerWrapper.logUiPartClicked(AlUiPart.GROUP_SEE_ALL);
                int position = RecyclerView.NO_POSITION;
                // On API R and later the position comes from getBindingAdapterPosition; older
                // versions use getAdapterPosition.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    position = getBindingAdapterPosition();
                } else {
                    position = getAdapterPosition();
                }

                // NO_POSITION means the holder has no current adapter position, so no callback is
                // made.
                if (position != RecyclerView.NO_POSITION) {
                    clickListener.onItemSelected(position);
                }
            }
        }

        /**
         * Same position lookup as performSeeAll, but it reports the tapped view together with the
         * position to onItemClick.
         */
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                int position = RecyclerView.NO_POSITION;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    position = getBindingAdapterPosition();
                } else {
                    position = getAdapterPosition();
                }

                if (position != RecyclerView.NO_POSITION) {
                    clickListener.onItemClick(v, position);
                }
            }
        }
    }

    /**
     * The view holder class of placeholder card
     */
    private static class EmptyCardViewHolder extends RecyclerView.ViewHolder {
        public EmptyCardViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
