/*
 * Keeps the cards of a RecyclerView in step with the device registry, the MR, Wi-Fi multichannel
 * and BT multichannel group registries, and the live device and player models. Event-bus handlers
 * and model observers ask for an update by offering a task to one background UpdaterThread. That
 * task moves to the main thread and, once the RecyclerView is not computing a layout, runs reload.
 * Reload rebuilds the wanted cards per display category, and syncCards removes stale cards and
 * adds the new ones. Two maps hold the observers this class has registered, and resetObservers
 * clears them together with the cards. Callers use start, then refresh or requestUpdate while
 * running, and end with stop or destroy.
 */
package com.draratro.songpal.app.view.overview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.browser.TunerBrowser;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.BleDeviceDetectedEvent;
import com.draratro.songpal.app.eventbus.event.BtMcGroupUpdatedEvent;
import com.draratro.songpal.app.eventbus.event.DeviceFunctionInactivatedEvent;
import com.draratro.songpal.app.eventbus.event.DeviceIdInvalidatedEvent;
import com.draratro.songpal.app.eventbus.event.DeviceUpdateEvent;
import com.draratro.songpal.app.eventbus.event.LostControlEvent;
import com.draratro.songpal.app.eventbus.event.McAliveGroupUpdatedEvent;
import com.draratro.songpal.app.eventbus.event.MrGroupUpdatedEvent;
import com.draratro.songpal.app.eventbus.event.TobDeviceUpdateEvent;
import com.draratro.songpal.app.eventbus.event.TobProtocolUpdateEvent;
import com.draratro.songpal.app.eventbus.event.ZoneDeviceUpdatedEvent;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.j2objc.device.external.LastBtSelected;
import com.draratro.songpal.app.j2objc.information.SrcChangeInformation;
import com.draratro.songpal.app.j2objc.tandem.InformationObserver;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.group.BtMcGroupModel;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.player.ThumbnailInfo;
import com.draratro.songpal.app.model.player.TunerBandType;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.protocol.tob.data.TobFunction;
import com.draratro.songpal.app.storage.FoundationDatabase;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.app.util.TobDeviceUtil;
import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.app.view.functions.player.SourceScreenViewData;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.app.view.functions.player.miniplayer.MiniPlayerSxmFragment;
import com.draratro.songpal.app.view.functions.tuner.FreqUtil;
import com.draratro.songpal.app.view.overview.adapter.CardAdapter;
import com.draratro.songpal.app.view.overview.adapter.CardClickListener;
import com.draratro.songpal.app.view.overview.info.Card;
import com.draratro.songpal.app.view.overview.info.CardFactory;
import com.draratro.songpal.app.view.overview.info.DeviceCard;
import com.draratro.songpal.app.view.overview.info.DisplayCategory;
import com.draratro.songpal.app.view.overview.info.EmptyCard;
import com.draratro.songpal.app.view.overview.info.FunctionIconInfo;
import com.draratro.songpal.app.view.overview.info.MrGroupCard;
import com.draratro.songpal.ble.central.param.audio.MergedGroupStatus;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.McGroupRegistry;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.MrGroupRegistry;
import com.draratro.songpal.foundation.group.BtMcGroup;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.BleHash;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.DeviceIdProvider;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.foundation.j2objc.spble.AdvertisingPacketType;
import com.draratro.songpal.foundation.j2objc.spble.BleCapability;
import com.draratro.songpal.localplayer.mediadb.medialib.CoverArtFilter;
import com.draratro.songpal.localplayer.mediadb.medialib.CoverArtLoader;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.PlayItemInfo;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.upnp.client.multichannel.GroupType;
import com.draratro.songpal.upnp.client.multichannel.PlayerInfo;
import com.draratro.songpal.util.AndroidThread;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Runs across three threads: bus and observer callbacks, the UpdaterThread, and the main thread,
 * where every adapter change is made. The running flag gates work on all three. The meta field
 * carries local-player cover art from the cover-art callback into updateCardMeta.
 */
public class CardListUpdater {
    private static final String TAG = CardListUpdater.class.getSimpleName();
    @Nullable
    private UpdaterThread updaterThread;
    private final CardAdapter adapter;
    private final FoundationService service;
    private boolean running;
    private final RecyclerView recyclerView;
    /**
     * Each observer is registered on both the DeviceModel and its PlayerModel. The map keeps the
     * model so both registrations can be removed later. DeviceChangeObserver does not override
     * equals, so keys compare by identity.
     */
    private final Map<DeviceChangeObserver, DeviceModel> deviceObservers = new HashMap<>();
    /**
     * At most one source-change observer per DeviceEntry. updateSourceObserver checks this map
     * before it registers another.
     */
    private final Map<DeviceEntry, InformationObserver<SrcChangeInformation>> sourceObservers =
            new HashMap<>();
    /**
     * When true, each reload ends by adding one EmptyCard.
     */
    private final boolean showEmptyCard;
    /**
     * Registered on the adapter in the constructor and unregistered in destroy.
     */
    private final RecyclerView.AdapterDataObserver adapterObserver;
    @Nullable
    private Meta meta;

    /**
     * Registers on the bus at once, so events can arrive before start. Those events reach
     * scheduleUpdate, which does nothing while updaterThread is null. The adapter is handed to the
     * RecyclerView through the main looper, so the constructor itself may run on any thread.
     */
    CardListUpdater(RecyclerView recyclerView, FoundationService service,
                    CardClickListener clickListener, RecyclerView.AdapterDataObserver adapterObserver,
                    boolean showEmptyCard) {
        this.service = service;
        BusProvider.getBus().register(this);
        this.recyclerView = recyclerView;
        this.adapterObserver = adapterObserver;
        this.showEmptyCard = showEmptyCard;
        adapter = new CardAdapter(service);
        adapter.setClickListener(clickListener);
        adapter.registerAdapterDataObserver(adapterObserver);

        postToMainThread(this::attachAdapter);
    }

    @MainThread
    private void attachAdapter() {
        recyclerView.setAdapter(adapter);
    }

    private void postToMainThread(Runnable runnable) {
        // A new Handler on the main looper each time. Posts to one looper run in the order they
        // were posted, so start's resetCards runs before any runUpdateWhenIdle that the first
        // update task posts later.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Nullable
    private Card findCardByAdvertisingPacket(int bleHash, AdvertisingPacketType type) {
        for (Card card : adapter.getCardsByCategory()) {
            Capability registeredCapability = card.getCapability();
            if (registeredCapability == null || registeredCapability.getBleHash() == null
                    || registeredCapability.getBleHash().getValue() != bleHash) {
                continue;
            }
            switch (type) {
                case LE:
                    if (!registeredCapability.supportsBle()) {
                        continue;
                    }
                    return card;

                case CLASSIC:
                    if (registeredCapability.supportsBle()) {
                        continue;
                    }
                    return card;

                default:
                    continue;
            }
        }
        return null;
    }

    @MainThread
    private void updateLocalPlayerCards() {
        if (service.getFoundation() == null) {
            return;
        }
        // Copied into a new list so the device cards found below can be appended before the
        // refresh loop.
        List<Card> cards = new ArrayList<>(
                adapter.getCardsByCategory(DisplayCategory.THIS_MOBILE));
        for (Device device : service.getFoundation().getDeviceRegistry().getAllDevices()) {
                DeviceModel deviceModel = getTargetDeviceModel(device.getId(), service);
                if (deviceModel != null
                        && deviceModel.getLastBtSelected() == LastBtSelected.LOCAL_PLAYER) {
                    Card localPlayerCard = findLocalPlayerCard(device.getId());
                    if (localPlayerCard != null) {
                        cards.add(updateCardMeta(localPlayerCard, deviceModel.getPlayerModel()));
                    }
                }
                DeviceEntry deviceEntry = service.getDeviceEntry(device.getId());
                if (deviceEntry != null
                        && deviceEntry.getExternalInfo().getLastBtSelected() == LastBtSelected.LOCAL_PLAYER) {
                    Card localPlayerCard = findLocalPlayerCard(device.getId());
                    if (localPlayerCard != null) {
                        cards.add(updateTobCardMeta(localPlayerCard, deviceEntry));
                    }
                }
            }
        for (Card card : cards) {
            adapter.refreshCard(card);
        }
    }

    @Nullable
    private DeviceId findDeviceIdByUpnpUuid(UpnpUuid upnpUuid, DeviceRegistry deviceRegistry, Collection<DeviceId> deviceIds) {
        for (DeviceId deviceId : deviceIds) {
            Capability capability = deviceRegistry.getCapability(deviceId);
            if (capability != null && upnpUuid.equals(capability.getFirstUpnpUuid())) {
                return deviceId;
            }
        }
        return null;
    }

    /**
     * The frequency comes from PlayerModel.getTotalTracks and may be null. Null gives empty text,
     * and any other value is formatted by FreqUtil for the AM or FM scale.
     */
    private static String getFrequencyText(Integer frequency, TunerBrowser.Type type) {
        if (frequency == null) {
            return "";
        }
        return FreqUtil.formatFrequency(frequency, type);
    }

    @MainThread
    private void reloadMcGroupCards(Collection<McGroup> aliveGroups) {
        if (service.getFoundation() == null) {
            return;
        }

        McGroupRegistry mcGroupRegistry = service.getFoundation().getMcGroupRegistry();
        Collection<McGroup> memorizedGroups = mcGroupRegistry.getMemorizedGroups();
        updateWifiMcGroupCards(memorizedGroups, aliveGroups);
    }

    @MainThread
    private void addCards(List<Card> cards) {
        for (Card card : cards) {
            adapter.addCard(card);
        }
    }

    /**
     * Retrieve current card by index.
     */
    public Card getCard(int index) {
        return adapter.getCard(index);
    }

    @MainThread
    private void addCard(Card card) {
        adapter.addCard(card);
    }

    @MainThread
    void refreshAdapter() {
        adapter.refreshPlayingCards();
    }

    @MainThread
    private void resetCards() {
        resetObservers(false);
        buildCardList();
    }

    @MainThread
    private void resetAndUpdate() {
        resetObservers(true);
        scheduleUpdate();
    }

    @MainThread
    private void clearObservers() {
        resetObservers(true);
    }

    void setPlaybackService(PlaybackService service) {
        adapter.setPlaybackService(service);
    }

    boolean isAdapterEmpty() {
        return adapter.isEmpty();
    }

    boolean isRunningAdapterEmpty() {
        // True when the adapter has no card in a visible category, even if it still holds hidden
        // ones.
        return !adapter.hasVisibleCards();
    }

    boolean isServiceNull() {
        return service.getFoundation() == null;
    }

    /**
     * Maps the tuner band to an icon. FM and SW share the FM icon, AM, LW and MW share the AM
     * icon, and both groups use the source type's background colour. DAB uses its icon with no
     * background colour. Any other band falls back to the source view data's image. For example,
     * band MW with source type TA gives ic_source_am on the TA background.
     */
    private static FunctionIconInfo createTunerIconInfo(TunerBandType bandType, FunctionSource.Type sourceType, SourceScreenViewData viewData) {
        switch (bandType) {
            case FM:
            case SW:
                return new FunctionIconInfo(R.drawable.ic_source_fm, sourceType.getBackgroundColorResId());
            case AM:
            case LW:
            case MW:
                return new FunctionIconInfo(R.drawable.ic_source_am, sourceType.getBackgroundColorResId());
            case DAB:
                return new FunctionIconInfo(R.drawable.ic_source_dab);
            default:
                return new FunctionIconInfo(viewData.imageRes, sourceType.getBackgroundColorResId());
        }
    }

    /**
     * Picks the icon, meta text and status from the player's detected function source, then writes
     * all three onto the same card and returns it. The switch runs only when the card's power
     * state is ON. Otherwise the card gets a null icon, empty text and status AVAILABLE, which
     * clears any meta left from earlier.
     */
    private Card updateCardMeta(@NonNull Card card, @NonNull PlayerModel playerModel) {
        FunctionIconInfo iconInfo = null;
        String meta = "";
        SourceScreenViewData viewData = Utils.getSourceViewData(playerModel.getDetectedFunctionSource(),
                SourceScreenViewData.ImageSize.SMALL);
        FunctionSource source = playerModel.getDetectedFunctionSource();
        Card.MetaStatus metaStatus = Card.MetaStatus.AVAILABLE;

        if (card.getPowerState().equals(DevicePowerState.ON)) {
            switch (source.getType()) {
                case TUNER:
                case TA:
                case ALARM:
                    // Tuner, TA and alarm sources depend on the band. For example, band FM with
                    // getTotalTracks 8750 gives the FM icon and 8750 formatted on the FM scale.
                    iconInfo = createTunerIconInfo(playerModel.getTunerBandType(), source.getType(), viewData);
                    meta = getTunerText(playerModel.getTunerBandType(), playerModel, viewData);
                    break;

                // A source that is itself AM or FM also reads its frequency from getTotalTracks.
                case AM:
                    iconInfo = new FunctionIconInfo(R.drawable.ic_source_am, source.getType().getBackgroundColorResId());
                    meta = getFrequencyText(playerModel.getTotalTracks(), TunerBrowser.Type.AM);
                    break;

                case FM:
                    iconInfo = new FunctionIconInfo(R.drawable.ic_source_fm, source.getType().getBackgroundColorResId());
                    meta = getFrequencyText(playerModel.getTotalTracks(), TunerBrowser.Type.FM);
                    break;

                case DAB:
                    iconInfo = new FunctionIconInfo(R.drawable.ic_source_dab);
                    // Folder name first, then DAB service label. When both are empty the text
                    // stays empty.
                    if (!TextUtils.isEmpty(playerModel.getFolderName())) {
                        meta = playerModel.getFolderName();
                    } else if (!TextUtils.isEmpty(playerModel.getDabServiceLabel())) {
                        meta = playerModel.getDabServiceLabel();
                    }
                    break;

                case CD:
                case DISC:
                    // A disc with media shows the source's own icon and label. Without media, the
                    // case falls through into the thumbnail branch below.
                    if (source.hasMedia()) {
                        iconInfo = new FunctionIconInfo(viewData.imageRes, source.getType().getBackgroundColorResId());
                        meta = viewData.label;
                        break;
                    }
                    // Without media, the thumbnail and title are shown
                case IPHONE:

                case MUSIC_SERVICE:
                case WALKMAN:
                case HOME_NETWORK:
                case USB:
                    // Uses the player's thumbnail bitmap when present, else the no-thumbnail icon.
                    // An empty title sets status UNKNOWN and the text to the unknown_title string.
                    iconInfo = playerModel.getThumbnailInfo().getBitmap() != null ?
                            new FunctionIconInfo(new BitmapDrawable(SongPal.getContext().getResources(), playerModel.getThumbnailInfo().getBitmap())) :
                            new FunctionIconInfo(R.drawable.ic_no_thumbnail);
                    if (TextUtils.isEmpty(playerModel.getTitle())) {
                        metaStatus = Card.MetaStatus.UNKNOWN;
                        meta = SongPal.getContext().getResources().getString(R.string.unknown_title);
                        break;
                    }
                    meta = playerModel.getTitle();
                    break;

                case AIR_PLAY:
                    // Without a model, a scalar interface or AirPlay meta support, the card shows
                    // the AirPlay source icon. With support, it shows the no-thumbnail
                    // placeholder. The text is always the source label, and notifyCard ignores
                    // later AirPlay thumbnail updates.
                    DeviceModel deviceModel = getTargetDeviceModel(card.getDeviceId(), service);

                    if (deviceModel == null
                            || deviceModel.getDevice().getScalar() == null
                            || !deviceModel.getDevice().getScalar().isAirPlayMetaSupported()) {
                        iconInfo = new FunctionIconInfo(viewData.imageRes, source.getType().getBackgroundColorResId());
                    } else {
                        iconInfo = new FunctionIconInfo(R.drawable.ic_no_thumbnail);
                    }
                    meta = viewData.label;
                    break;

                case SPOTIFY:
                    iconInfo = new FunctionIconInfo(R.drawable.ic_source_spotify);
                    meta = SongPal.getContext().getString(R.string.spotify_meta);
                    break;

                case SXM:
                    iconInfo = new FunctionIconInfo(R.drawable.ic_source_sxm);
                    meta = MiniPlayerSxmFragment.getPlayingText(playerModel);
                    break;

                case BT_AUDIO:
                    // A model whose last BT selection is not the local player shows the plain BT
                    // source. A missing model or a local-player selection shows the cached cover
                    // art and artist, or the placeholder with empty text until one has loaded.
                    deviceModel = getTargetDeviceModel(card.getDeviceId(), service);
                    if (deviceModel != null && deviceModel.getLastBtSelected() != LastBtSelected.LOCAL_PLAYER) {
                        iconInfo = new FunctionIconInfo(viewData.imageRes, source.getType().getBackgroundColorResId());
                        meta = viewData.label;
                    } else if (this.meta != null) {
                        iconInfo = this.meta.iconInfo;
                        meta = this.meta.text;
                    } else {
                        iconInfo = new FunctionIconInfo(R.drawable.ic_no_thumbnail);
                    }
                    break;

                case MOBILE_LOCAL_PLAYER:
                    if (this.meta != null) {
                        iconInfo = this.meta.iconInfo;
                        meta = this.meta.text;
                    } else {
                        iconInfo = new FunctionIconInfo(R.drawable.ic_no_thumbnail);
                    }
                    break;

                case OTHER:
                    // OTHER leaves the icon null and the text empty, and marks the status UNKNOWN.
                    metaStatus = Card.MetaStatus.UNKNOWN;
                    break;

                default:
                    iconInfo = new FunctionIconInfo(viewData.imageRes, source.getType().getBackgroundColorResId());
                    meta = viewData.label;
                    break;
            }
        }
        card.setIconInfo(iconInfo);
        card.setMetaStatus(metaStatus);
        card.setMetaText(meta);
        return card;
    }

    /**
     * Device-entry counterpart of updateCardMeta. The source comes from the function type in the
     * entry's current source-change information, and only BT_AUDIO, OTHER and the default case are
     * told apart. An entry with no state returns the card unchanged.
     */
    private Card updateTobCardMeta(@NonNull Card card, @NonNull DeviceEntry deviceEntry) {
        if (deviceEntry.getState() == null) {
            return card;
        }

        try {
            // Reading the state may throw IllegalStateException. The setters come last in the try
            // block, so an exception before them keeps the card's previous icon, status and text.
            FunctionSource source = TobFunction.of(deviceEntry.getState().getSrcChangeInformation().getInformation().getFuncType());
            FunctionIconInfo iconInfo = null;
            String meta = "";
            SourceScreenViewData viewData = Utils.getSourceViewData(source, SourceScreenViewData.ImageSize.SMALL);
            Card.MetaStatus metaStatus = Card.MetaStatus.AVAILABLE;

            if (card.getPowerState().equals(DevicePowerState.ON)) {
                switch (source.getType()) {
                    case BT_AUDIO:
                        // The local-player choice is read from the entry's external info, not from
                        // a DeviceModel.
                        if (deviceEntry.getExternalInfo().getLastBtSelected() != LastBtSelected.LOCAL_PLAYER) {
                            iconInfo = new FunctionIconInfo(viewData.imageRes, source.getType().getBackgroundColorResId());
                            meta = viewData.label;
                        } else if (this.meta != null) {
                            iconInfo = this.meta.iconInfo;
                            meta = this.meta.text;
                        } else {
                            iconInfo = new FunctionIconInfo(R.drawable.ic_no_thumbnail);
                        }
                        break;

                    case OTHER:
                        metaStatus = Card.MetaStatus.UNKNOWN;
                        break;

                    default:
                        iconInfo = new FunctionIconInfo(viewData.imageRes, source.getType().getBackgroundColorResId());
                        meta = viewData.label;
                        break;
                }
            }
            card.setIconInfo(iconInfo);
            card.setMetaStatus(metaStatus);
            card.setMetaText(meta);
        } catch (IllegalStateException e) {
            SpLog.warn(TAG, "Cannot update meta info");
        }
        return card;
    }

    @Nullable
    private Card findLocalPlayerCard(DeviceId deviceId) {
        for (Card card : adapter.getCardsByCategory()) {
            if (!card.getCategory().isVisible()) {
                continue;
            }
            if (card.getDeviceId().equals(deviceId) && card.isOnline()) {
                return card;
            }
        }
        return null;
    }

    /**
     * Here mrGroups are the registry's stored groups and associatedGroups the observed ones, as
     * reload passes them.
     */
    private void updateMrGroupCards(MrGroupRegistry mrGroupRegistry,
                                            DeviceRegistry deviceRegistry,
                                            Collection<MrGroup> mrGroups,
                                            Collection<MrGroup> associatedGroups) {
        // Stored groups that are also observed become live cards, created with true and filled
        // from the master's model. Such a group is skipped when its master has no model. Stored
        // groups that are not observed get a card built from the registry alone.
        List<Card> cards = new ArrayList<>();
        for (MrGroup mrGroup : mrGroups) {
            if (associatedGroups.contains(mrGroup)) {
                DeviceModel deviceModel = getTargetDeviceModel(mrGroup.masterId, service);
                if (deviceModel != null) {
                    cards.add(updateCardFromModel(CardFactory.createMrGroupCard(true, mrGroup, deviceModel, deviceRegistry)));
                }
            } else {
                cards.add(CardFactory.createMrGroupCardFromRegistry(mrGroup, mrGroupRegistry));
            }
        }

        // Observed groups missing from the stored set become live cards created with false. For
        // example, stored {G1, G2} with observed {G2, G3} gives a registry card for G1, a true
        // card for G2 and a false card for G3.
        for (MrGroup mrGroup : associatedGroups) {
            DeviceModel deviceModel = getTargetDeviceModel(mrGroup.masterId, service);
            if (!mrGroups.contains(mrGroup) && deviceModel != null) {
                cards.add(updateCardFromModel(CardFactory.createMrGroupCard(false, mrGroup, deviceModel, deviceRegistry)));
            }
        }

        // Syncing only these two categories leaves device cards and other group cards untouched.
        DisplayCategory[] categories = new DisplayCategory[]{
                DisplayCategory.HISTORICAL_MR_GROUP,
                DisplayCategory.ONLINE_MR_GROUP
        };

        syncCards(adapter.getCardsByCategory(categories), cards, adapter);
    }

    @Nullable
    static DeviceModel getTargetDeviceModel(DeviceId deviceId, FoundationService service) {
        if (service == null) {
            SpLog.debug(TAG, "getTargetDeviceModel: service null, return");
            return null;
        }
        ZoneModel zoneModel = service.getZoneModel(deviceId);
        if (zoneModel != null) {
            for (Zone zone : zoneModel.getZones()) {
                if (zone.isActive()) {
                    SpLog.debug(TAG, "Found MainZonemodel: " + deviceId);
                    return zone.getZoneDeviceModel();
                }
            }
            SpLog.error(TAG, "ZoneModel could not find MainZone's DeviceModel");
        }
        return service.getDeviceModel(deviceId);
    }

    /**
     * Copies the power state before the meta, because updateCardMeta fills meta only for a card
     * that is already ON. A device with no model leaves the card unchanged.
     */
    private Card updateCardFromModel(@NonNull Card card) {
        DeviceModel deviceModel = getTargetDeviceModel(card.getDeviceId(), service);
        if (deviceModel == null) {
            return card;
        }
        card.setPowerState(deviceModel.getPowerManager().getPowerState());
        return updateCardMeta(card, deviceModel.getPlayerModel());
    }


    /**
     * Text counterpart of createTunerIconInfo with the same band groups. FM and SW format on the
     * FM scale, AM, MW and LW on the AM scale. DAB uses the folder name, then the service label,
     * then empty text. Other bands use the source label.
     */
    private static String getTunerText(TunerBandType bandType, PlayerModel playerModel, SourceScreenViewData viewData) {
        switch (bandType) {
            case FM:
            case SW:
                return getFrequencyText(playerModel.getTotalTracks(), TunerBrowser.Type.FM);
            case AM:
            case MW:
            case LW:
                return getFrequencyText(playerModel.getTotalTracks(), TunerBrowser.Type.AM);
            case DAB:
                if (!TextUtils.isEmpty(playerModel.getFolderName())) {
                    return playerModel.getFolderName();
                }
                if (!TextUtils.isEmpty(playerModel.getDabServiceLabel())) {
                    return playerModel.getDabServiceLabel();
                }
                return "";

            default:
                return viewData.label;
        }
    }

    /**
     * Returns the card unchanged when there is no entry or no foundation. The power state is
     * computed from the entry against the scanned and registered BLE hash sets, and is set before
     * the meta for the same reason as in updateCardFromModel.
     */
    private Card updateTobCard(@NonNull Card card) {
        DeviceEntry deviceEntry = service.getDeviceEntry(card.getDeviceId());
        if (deviceEntry == null) {
            return card;
        }

        if (service.getFoundation() == null) {
            return card;
        }

        DeviceRegistry deviceRegistry = service.getFoundation().getDeviceRegistry();
        card.setPowerState(TobDeviceUtil.getPowerState(deviceEntry, deviceRegistry.getScannedBleHashes(),
                deviceRegistry.getRegisteredBleHashes()));

        return updateTobCardMeta(card, deviceEntry);
    }

    /**
     * Replaces only the icon. The status and text stay as they were.
     */
    private static void applyThumbnail(@NonNull Card card, @NonNull ThumbnailInfo thumbnailInfo) {
        if (thumbnailInfo.getBitmap() != null) {
            card.setIconInfo(new FunctionIconInfo(
                    new BitmapDrawable(SongPal.getContext().getResources(), thumbnailInfo.getBitmap())));
        } else {
            card.setIconInfo(new FunctionIconInfo(R.drawable.ic_no_thumbnail));
        }
    }

    /**
     * True when the device has a tandem whose capability reports a wireless party chain. Without a
     * tandem, it is true when the BLE capability reports WIRELESS_PARTY_CHAIN and is active. It
     * uses the plain device model rather than the zone-aware lookup, and returns false when there
     * is none.
     */
    private boolean isWirelessPartyChain(DeviceId deviceId) {
        DeviceModel deviceModel = service.getDeviceModel(deviceId);
        if (deviceModel == null) {
            return false;
        }

        Device device = deviceModel.getDevice();

        //Wireless Chain with protocol
        if (device.getTandem() != null && device.getTandem().getCapability().isWirelessPartyChain()) {
            return true;
        }

        // Wireless Chain Without protocol
        return device.getTandem() == null && device.getCapability().getBleCapability() != null
                && device.getCapability().getBleCapability().getGroupStatus().
                equals(MergedGroupStatus.WIRELESS_PARTY_CHAIN)
                && device.getCapability().getBleCapability().getActive();
    }

    /**
     * Groups whose device has no model get no card, so syncCards drops any card they had before.
     */
    private void updateWifiMcGroupCards(Collection<McGroup> historicalGroups, Collection<McGroup> onlineGroups) {
        List<Card> cards = new ArrayList<>();
        for (McGroup mcGroup : historicalGroups) {
            DeviceModel deviceModel = getTargetDeviceModel(mcGroup.getDeviceId(), service);
            if (deviceModel == null) {
                continue;
            }
            // Both surround group types go to the surround category, and every other type counts
            // as stereo.
            DisplayCategory displayCategory = DisplayCategory.HISTORICAL_WIFI_MC_GROUP_STEREO;
            if (mcGroup.getGroupType() == GroupType.SURROUND_DOUBLE_REAR
                    || mcGroup.getGroupType() == GroupType.SURROUND_SINGLE_REAR) {
                displayCategory = DisplayCategory.HISTORICAL_WIFI_MC_GROUP_SURROUND;
            }

            // Historical groups that are also alive get a live card filled from the model. The
            // rest get an offline card with no meta.
            if (containsGroup(mcGroup, onlineGroups)) {
                cards.add(updateCardFromModel(CardFactory.createWifiMcGroupCard(displayCategory,
                        mcGroup, deviceModel, true)));
            } else {
                cards.add(CardFactory.createWifiMcGroupCard(displayCategory, mcGroup, deviceModel, false));
            }
        }
        // Alive groups that were never memorized use the ONLINE categories with the same stereo or
        // surround split.
        for (McGroup mcGroup : onlineGroups) {
            DeviceModel deviceModel = getTargetDeviceModel(mcGroup.getDeviceId(), service);
            if (!containsGroup(mcGroup, historicalGroups) && deviceModel != null) {
                DisplayCategory displayCategory = DisplayCategory.ONLINE_WIFI_MC_GROUP_STEREO;
                if (mcGroup.getGroupType() == GroupType.SURROUND_DOUBLE_REAR
                        || mcGroup.getGroupType() == GroupType.SURROUND_SINGLE_REAR) {
                    displayCategory = DisplayCategory.ONLINE_WIFI_MC_GROUP_SURROUND;
                }
                cards.add(updateCardFromModel(CardFactory.createWifiMcGroupCard(displayCategory, mcGroup, deviceModel, true)));
            }
        }

        DisplayCategory[] categories = new DisplayCategory[]{
                DisplayCategory.HISTORICAL_WIFI_MC_GROUP_STEREO,
                DisplayCategory.HISTORICAL_WIFI_MC_GROUP_SURROUND,
                DisplayCategory.ONLINE_WIFI_MC_GROUP_STEREO,
                DisplayCategory.ONLINE_WIFI_MC_GROUP_SURROUND
        };

        syncCards(adapter.getCardsByCategory(categories), cards, adapter);
    }

    /**
     * True only for BT_MULTICHANNEL status with an inactive BLE capability. A device without a BLE
     * capability gives false.
     */
    private boolean isBtMultichannelOffline(DeviceModel deviceModel) {
        BleCapability bleCapability = deviceModel.getDevice().getCapability().getBleCapability();
        if (bleCapability == null) {
            return false;
        }
        switch (bleCapability.getGroupStatus()) {
            case BT_MULTICHANNEL:
                if (!bleCapability.getActive()) {
                    return true;
                } else {
                    return false;
                }
            default:
                return false;
        }
    }

    /**
     * True when the tandem capability reports either BT party-connect flag. Without a tandem, it
     * is true when the BLE capability reports PARTY_CONNECT and is active. A device with no model
     * gives false.
     */
    private boolean isPartyConnectDevice(DeviceId deviceId) {
        DeviceModel deviceModel = service.getDeviceModel(deviceId);
        if (deviceModel == null) {
            return false;
        }

        Device device = deviceModel.getDevice();

        if (device.getTandem() != null && (device.getTandem().getCapability().isBtPartyConnect() ||
                device.getTandem().getCapability().isBtPartyConnectNonEditable())) {
            return true;
        }

        // Party Connect without protocol
        return device.getTandem() == null && device.getCapability().getBleCapability() != null
                && device.getCapability().getBleCapability().getGroupStatus().
                equals(MergedGroupStatus.PARTY_CONNECT)
                && device.getCapability().getBleCapability().getActive();
    }

    /**
     * Matches with equals, one group at a time.
     */
    private boolean containsGroup(McGroup mcGroup, Collection<McGroup> groups) {
        for (McGroup group : groups) {
            if (mcGroup.equals(group)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for WIRELESS_PARTY_CHAIN status with a model that needs setup. updateDeviceCards
     * uses this together with the two BT multichannel checks to leave out a device card.
     */
    private boolean isWirelessPartyChainConnected(DeviceModel deviceModel) {
        BleCapability bleCapability = deviceModel.getDevice().getCapability().getBleCapability();
        if (bleCapability == null) {
            return false;
        }
        switch (bleCapability.getGroupStatus()) {
            case WIRELESS_PARTY_CHAIN:
                return deviceModel.isSetupNeeded();
            default:
                return false;
        }

    }

    /**
     * True only for BT_MULTICHANNEL status with a model that needs setup.
     */
    private boolean isBtMultichannelConnected(DeviceModel deviceModel) {
        BleCapability bleCapability = deviceModel.getDevice().getCapability().getBleCapability();
        if (bleCapability == null) {
            return false;
        }
        switch (bleCapability.getGroupStatus()) {
            case BT_MULTICHANNEL:
                return deviceModel.isSetupNeeded();
            default:
                return false;
        }
    }

    private void updateBtMcGroupCards(Collection<BtMcGroup> btMcGroups, Collection<Device> devices) {
        List<Card> cards = collectBtMcGroupCards(btMcGroups, devices, service);

        DisplayCategory[] categories = new DisplayCategory[]{
                DisplayCategory.BT_MC_GROUP_DOUBLE,
                DisplayCategory.BT_MC_GROUP_STEREO,
                DisplayCategory.BT_STEREO_PAIR
        };

        syncCards(adapter.getCardsByCategory(categories), cards, adapter);
    }

    /**
     * First, every device with an SPP tandem and a BT multichannel group model yields a
     * model-based card, and its BLE hash is recorded; each later such device overwrites the
     * recorded hash. Then each alive group whose master has a model and a BLE hash different from
     * the recorded one yields a plain group card. For example, if SPP device A has hash h1, an
     * alive group mastered by A is skipped and one mastered by hash h2 is added. A master with a
     * null hash is always skipped.
     */
    private static List<Card> collectBtMcGroupCards(Collection<BtMcGroup> btMcGroups, Collection<Device> devices, FoundationService service) {
        List<Card> cards = new ArrayList<>();
        BleHash sppConnectedHash = null;
        for (Device device : devices) {
            if (device.getTandem(Transport.SPP) != null) {
                BtMcGroupModel btMcGroupModel = service.getBtMcGroupModel(device.getId());
                if (btMcGroupModel != null) {
                    cards.add(CardFactory.createBtMcGroupCardFromModel(btMcGroupModel));
                    sppConnectedHash = device.getCapability().getBleHash();
                }
            }
        }

        for (BtMcGroup btMcGroup : btMcGroups) {
            DeviceModel deviceModel = getTargetDeviceModel(btMcGroup.getMasterId(), service);
            if (deviceModel == null) {
                continue;
            }
            BleHash bleConnectedHash = deviceModel.getDevice().getCapability().getBleHash();

            if (bleConnectedHash != null && !bleConnectedHash.equals(sppConnectedHash)) {
                cards.add(CardFactory.createBtMcGroupCard(btMcGroup, deviceModel));
            }
        }
        return cards;
    }

    /**
     * Clear all observers and cards then rebuild from registry.
     */
    public void refresh() {
        // When running, the reset and the queued update follow the normal path. Otherwise start
        // resets the cards and starts the updater thread.
        if (isRunning()) {
            postToMainThread(this::resetAndUpdate);
        } else {
            start();
        }
    }

    /**
     * Seeds the list after resetCards. Each registered id not already held by the adapter gets a
     * historical device-in-group card with no main id. Each MR group gets a registry card, filled
     * from its master's model when one exists. The cards are added in a later main-thread message.
     */
    private void buildCardList() {
        if (service.getFoundation() == null) {
            return;
        }
        List<Card> cards = new ArrayList<>();

        DeviceRegistry registry = service.getFoundation().getDeviceRegistry();
        for (DeviceId deviceId : registry.getDeviceIds()) {
            if (adapter.containsDevice(deviceId)) {
                continue;
            }
            registry.getCapability(deviceId);
            cards.add(CardFactory.createHistoricalDeviceInGroupCard(deviceId, registry, null));
        }

        MrGroupRegistry mrGroupRegistry = service.getFoundation().getMrGroupRegistry();
        for (MrGroup mrGroup : mrGroupRegistry.getGroups()) {

            MrGroupCard card = CardFactory.createMrGroupCardFromRegistry(mrGroup, mrGroupRegistry);
            if (service.getDeviceModel(mrGroup.masterId) != null) {
                updateCardFromModel(card);
            }
            cards.add(card);
        }

        postToMainThread(() -> addCards(cards));
    }

    /**
     * Reload removes one empty card first and adds one here at the end, so each reload re-adds it
     * after the other updates.
     */
    private void addEmptyCard() {
        if (showEmptyCard) {
            adapter.addCard(CardFactory.createEmptyCard());
        }
    }

    /**
     * Removes the first EmptyCard found, then stops looking.
     */
    @MainThread
    private void removeEmptyCard() {
        for (Card card : adapter.getCardsByCategory()) {
            if (card instanceof EmptyCard) {
                adapter.removeCard(card);
                break;
            }
        }
    }

    /**
     * Schedules a card list update if the updater is running.
     */
    public void requestUpdate() {
        if (isRunning()) {
            scheduleUpdate();
        }
    }


    /**
     * Runs on the updater thread. It checks running and the foundation, then moves to the main
     * thread. The raw collection is the event's alive-group set, passed through unchanged.
     */
    private void runMcGroupUpdate(Collection mcGroups) {
        if (!isRunning()) {
            SpLog.warn(TAG, "View or service is null. Skip updating list");
            return;
        }
        SpLog.debug(TAG, "Running Update task");
        if (service.getFoundation() == null) {
            return;
        }
        postToMainThread(() -> applyMcGroups(mcGroups));
    }

    @MainThread
    private void applyMcGroups(Collection mcGroups) {
        if (!isRunning()) {
            return;
        }
        // RecyclerView rejects adapter changes during a layout pass. The full updateTask is
        // offered instead of this group-only task, so the retry is a full reload, and it is lost
        // if another task already holds the queue slot.
        if (recyclerView.isComputingLayout()) {
            SpLog.info(TAG, "isComputingLayout, post update task later");
            updaterThread.enqueue(updateTask);
            return;
        }
        reloadMcGroupCards(mcGroups);
    }

    /**
     * Finds the zone-aware model. An existing observer for the same id is kept unless
     * removeForceObserver is true; then it is removed from the model, the player model and the
     * map. The loop breaks right after that removal. A new observer is added only when the model
     * does not need setup. For example, a zone switch passes true, so the observer moves to the
     * newly active zone's model.
     */
    private void updateDeviceObserver(DeviceId deviceId, boolean removeForceObserver) {
        DeviceModel deviceModel = getTargetDeviceModel(deviceId, service);
        if (deviceModel == null) {
            SpLog.warn(TAG, "Unable to find model: " + deviceId);
            return;
        }
        // Check if observer already exist:
        for (Map.Entry<DeviceChangeObserver, DeviceModel> entry : deviceObservers.entrySet()) {
            if (deviceId.equals(entry.getKey().deviceId)) {
                if (!removeForceObserver) {
                    return;
                }
                // Remove force observer
                entry.getValue().deleteObserver(entry.getKey());
                entry.getValue().getPlayerModel().deleteObserver(entry.getKey());
                deviceObservers.remove(entry.getKey());
                break;
            }
        }
        if (!deviceModel.isSetupNeeded()) {
            DeviceChangeObserver observer = new DeviceChangeObserver(deviceId);
            deviceObservers.put(observer, deviceModel);
            deviceModel.addObserver(observer);
            deviceModel.getPlayerModel().addObserver(observer);
        }
    }

    private void updateDeviceCards(@NonNull DeviceRegistry deviceRegistry, Collection<Device> onlineDevices,
                                   Collection<MrGroup> onlineMrGroups,
                                   Collection<McGroup> onlineWifiMcGroups,
                                   Collection<BtMcGroup> onlineBtMcGroups) {
        SpLog.debug(TAG, "updateDeviceCards");
        Collection<DeviceId> deviceIds = deviceRegistry.getDeviceIds();
        List<DeviceId> onlineDeviceIds = new ArrayList<>();
        Map<DeviceId, DeviceId> deviceToMainMap = new HashMap<>();
        List<Card> cards = new ArrayList<>();
        // The local device's card comes first, so the passes below never create a second card for
        // it.
        Card localDeviceCard = CardFactory.createDeviceCard(service.getLocalDeviceModel(),
                deviceRegistry, null);
        Card localCard = updateCardFromModel(localDeviceCard);
        cards.add(localCard);


        // deviceToMainMap sends each grouped device to its group's main device id, and the main
        // maps to itself. For an MR master M with slaves S1 and S2, it holds M to M, S1 to M and
        // S2 to M. CardFactory receives these ids to mark a device as in a group.
        for (MrGroup group : onlineMrGroups) {
            deviceToMainMap.put(group.masterId, group.masterId);
            for (DeviceId slave : group.slaveIds) {
                deviceToMainMap.put(slave, group.masterId);
            }
        }

        // Later puts overwrite earlier ones, so a device in both an MR group and a Wi-Fi
        // multichannel group ends up mapped to the Wi-Fi group's device. A slave or master UUID
        // that resolves to a registered id is mapped the same way. An unresolved UUID with player
        // info gets a synthesized UPnP card instead.
        for (McGroup mcGroup : onlineWifiMcGroups) {
            deviceToMainMap.put(mcGroup.getDeviceId(), mcGroup.getDeviceId());
            UpnpUuid slaveUuid = mcGroup.getUuid();
            if (slaveUuid != null) {
                DeviceId slaveId = findDeviceIdByUpnpUuid(slaveUuid, deviceRegistry, deviceIds);
                if (slaveId != null) {
                    onlineDeviceIds.add(slaveId);
                    deviceToMainMap.put(slaveId, mcGroup.getDeviceId());
                } else if (mcGroup.getPlayerInfo() != null) {
                    Card connectedSpeakerCard =
                            createUpnpCard(slaveUuid, mcGroup.getPlayerInfo(), mcGroup.getDeviceId());
                    cards.add(connectedSpeakerCard);
                }
            }
            UpnpUuid masterUuid = mcGroup.getMasterUuid();
            if (masterUuid != null) {
                DeviceId masterId = findDeviceIdByUpnpUuid(masterUuid, deviceRegistry, deviceIds);
                if (masterId != null) {
                    deviceToMainMap.put(masterId, mcGroup.getDeviceId());
                } else {
                    if (mcGroup.getMasterPlayerInfo() != null) {
                        Card connectedSpeakerCard =
                                createUpnpCard(masterUuid, mcGroup.getMasterPlayerInfo(), mcGroup.getDeviceId());
                        cards.add(connectedSpeakerCard);
                    }
                }
            }
        }

        for (BtMcGroup btMcGroup : onlineBtMcGroups) {
            deviceToMainMap.put(btMcGroup.getMasterId(), btMcGroup.getMasterId());
        }

        // First pass, only for recognized devices whose BLE status is wireless party chain or
        // party connect. When active and backed by a model, a device maps to itself and gets a
        // live card. When inactive, it gets a historical card from the model, or from the registry
        // when there is neither a model nor an entry. An active device without a model gets no
        // card here.
        for (Device device : onlineDevices) {
            if (!deviceRegistry.isRecognized(device.getId())) {
                continue;
            }
            BleCapability bleCapability = device.getCapability().getBleCapability();
            if (bleCapability == null || (bleCapability.getGroupStatus() != MergedGroupStatus.WIRELESS_PARTY_CHAIN
                    && bleCapability.getGroupStatus() != MergedGroupStatus.PARTY_CONNECT)) {
                continue;
            }
            DeviceModel deviceModel = service.getDeviceModel(device.getId());
            DeviceEntry deviceEntry = service.getDeviceEntry(device.getId());
            if (bleCapability.getActive()) {
                if (deviceModel != null) {
                    deviceToMainMap.put(deviceModel.getDevice().getId(), deviceModel.getDevice().getId());
                    cards.add(updateCardFromModel(CardFactory.createDeviceCard(deviceModel, deviceRegistry,
                            deviceToMainMap.get(device.getId()))));
                }
            } else {
                if (deviceModel != null) {
                    cards.add(updateCardFromModel(CardFactory.createHistoricalDeviceCardFromModel(deviceModel)));
                } else if (deviceEntry == null) {
                    // Online Device
                    cards.add(CardFactory.createHistoricalDeviceCard(device.getId(), deviceRegistry));
                }
            }
        }
        // Second pass over every registered id that has no card yet. Party-chain and party-connect
        // ids still get only historical cards. Model-backed devices get a live card and an
        // observer unless a BT multichannel or party-chain check excludes them. Entry-backed
        // devices get a device-entry card and a source observer, and the rest get a historical
        // device-in-group card.
        for (DeviceId deviceId : deviceIds) {
            if (isCardExist(cards, deviceId)) {
                continue;
            }
            DeviceModel deviceModel = service.getDeviceModel(deviceId);
            DeviceEntry deviceEntry = service.getDeviceEntry(deviceId);
            Capability capability = deviceRegistry.getCapability(deviceId);

            BleCapability bleCapability = capability != null ? capability.getBleCapability() : null;
            if (bleCapability != null && (
                    bleCapability.getGroupStatus() == MergedGroupStatus.WIRELESS_PARTY_CHAIN
                            || bleCapability.getGroupStatus() == MergedGroupStatus.PARTY_CONNECT)) {
                if (deviceModel != null) {
                    cards.add(CardFactory.createHistoricalDeviceCardFromModel(deviceModel));
                } else if (deviceEntry == null) {
                    cards.add(CardFactory.createHistoricalDeviceCard(deviceId, deviceRegistry));
                }
                continue;
            }
            if (deviceModel != null) {
                if (!isBtMultichannelConnected(deviceModel) && !isWirelessPartyChainConnected(deviceModel)
                        && !isBtMultichannelOffline(deviceModel)) {
                    // The containsValue check avoids a second registration on the same model, and
                    // updateDeviceObserver also checks by device id.
                    if (!deviceObservers.containsValue(deviceModel)) {
                        updateDeviceObserver(deviceModel.getDevice().getId(), false);
                    }
                    Card deviceCard = CardFactory.createDeviceCard(deviceModel, deviceRegistry,
                            deviceToMainMap.get(deviceId));
                    Card card = updateCardFromModel(deviceCard);
                    cards.add(card);
                }
            } else if (deviceEntry != null) {
                DeviceCard deviceCard = CardFactory.createDeviceCardFromEntry(deviceEntry, deviceRegistry);
                updateSourceObserver(deviceCard, deviceEntry);
                Card card = updateTobCard(deviceCard);
                cards.add(card);
            } else {
                cards.add(CardFactory.createHistoricalDeviceInGroupCard(deviceId, deviceRegistry, deviceToMainMap.get(deviceId)));
            }
        }
        // Third pass for online devices that still have no card. Devices needing setup without a
        // name, and the same BT group states, are skipped. No observers are registered on this
        // pass.
        for (Device device : onlineDevices) {

            DeviceId deviceId = device.getId();
            if (isCardExist(cards, deviceId)) {
                continue;
            }
            DeviceModel deviceModel = service.getDeviceModel(deviceId);
            DeviceEntry deviceEntry = service.getDeviceEntry(deviceId);
            if (deviceModel != null) {
                if (isUnnamedDevice(deviceModel)) {
                    continue;
                }
                if (isBtMultichannelConnected(deviceModel) || isWirelessPartyChainConnected(deviceModel)
                        || isBtMultichannelOffline(deviceModel)) {
                    continue;
                }
                cards.add(updateCardFromModel(CardFactory.createDeviceCard(deviceModel, deviceRegistry,
                        deviceToMainMap.get(deviceId))));
            } else if (deviceEntry != null) {
                if (isUnnamedTobDevice(deviceEntry)) {
                    continue;
                }
                DeviceCard deviceCard = CardFactory.createDeviceCardFromEntry(deviceEntry, deviceRegistry);
                Card card = updateTobCard(deviceCard);
                cards.add(card);
            }
        }
        // Syncing only these six categories leaves group cards to their own update methods.
        DisplayCategory[] categories = new DisplayCategory[]{
                DisplayCategory.THIS_MOBILE,
                DisplayCategory.NEED_SETUP,
                DisplayCategory.HISTORICAL_SINGLE_DEVICE,
                DisplayCategory.HISTORICAL_DEVICE_IN_GROUP,
                DisplayCategory.ONLINE_SINGLE_DEVICE,
                DisplayCategory.ONLINE_DEVICE_IN_GROUP
        };
        syncCards(adapter.getCardsByCategory(categories), cards, adapter);
    }

    /**
     * Linear scan by device id over the cards built so far.
     */
    private boolean isCardExist(List<Card> cards, DeviceId deviceId) {
        for (Card card : cards) {
            if (card.getDeviceId().equals(deviceId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Update party connect cards from the given devices.
     *
     * @param devices : current devices list
     */
    private void updatePartyConnectCards(Collection<Device> devices) {
        List<Card> cards = new ArrayList<>();
        for (Device device : devices) {
            if (isPartyConnectDevice(device.getId())) {
                // isPartyConnectDevice returns true only when getDeviceModel is non-null, so the
                // model passed here is never null.
                cards.add(CardFactory.createPartyConnectCard(service.getDeviceModel(device.getId())));
            }
        }
        DisplayCategory[] categories = new DisplayCategory[]{
                DisplayCategory.BT_PARTY_CONNECT
        };

        syncCards(adapter.getCardsByCategory(categories), cards, adapter);
    }

    /**
     * True for an entry that needs pairing and whose capability has no name. The third pass skips
     * such entries.
     */
    private boolean isUnnamedTobDevice(DeviceEntry deviceEntry) {
        return TobDeviceUtil.isPairingRequired(deviceEntry)
                && TextUtils.isEmpty(DeviceUtil.getCapabilityName(TobDeviceUtil.getDevice(deviceEntry).getCapability()));
    }

    /**
     * True for a model that needs setup and has no model name.
     */
    private boolean isUnnamedDevice(DeviceModel deviceModel) {
        return deviceModel.isSetupNeeded()
                && TextUtils.isEmpty(DeviceUtil.getModelName(deviceModel));
    }

    @MainThread
    private void updateZoneDevice(DeviceId deviceId) {
        updateDeviceObserver(deviceId, true);
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        SpLog.debug(TAG, "start()");
        if (isRunning()) {
            return;
        }

        // Posted, so the reset runs on the main thread after start returns, and before the first
        // update's main-thread step.
        postToMainThread(this::resetCards);

        running = true;
        if (updaterThread == null) {
            updaterThread = new UpdaterThread();
        }
        // The first update is queued before start(), so the new thread takes it at once. A Thread
        // can be started only once; stop nulls this field, so a later start builds a fresh
        // thread.
        updaterThread.enqueue(updateTask);
        updaterThread.start();
    }

    /**
     * Keeps a kept updater in step with its screen: true starts it when it is not running, false
     * stops it without waiting.
     */
    public void setActive(boolean active) {
        if (active) {
            start();
        } else {
            stop(false);
        }
    }

    /**
     * Either branch clears observers and cards in a later main-thread message. That message runs
     * after the adapter observer is unregistered below, so adapterObserver does not see those
     * removals.
     */
    public void destroy() {
        if (running) {
            stop(true);
        } else {
            postToMainThread(this::clearObservers);
        }

        adapter.unregisterAdapterDataObserver(adapterObserver);
        adapter.setClickListener(null);
        BusProvider.getBus().unregister(this);
    }

    public void stop(boolean waitFinish) {
        SpLog.debug(TAG, "stop()");
        // Cleared first, so tasks already queued or posted see it and return without touching the
        // cards.
        running = false;
        if (updaterThread != null) {
            // Only signals the thread and does not join it. With waitFinish false, cards and
            // observers stay in place, and the next start rebuilds them through resetCards.
            updaterThread.interrupt();
            updaterThread = null;
        }

        if (waitFinish) {
            postToMainThread(this::clearObservers);
        }
    }


    @MainThread
    private void updateTobCardAsync(Card card, DeviceEntry entry) {
        // Recomputes the card's icon, status and text from the entry's current source.
        updateTobCardMeta(card, entry);
    }

    @MainThread
    private void onSourceChanged(Card card, DeviceEntry entry, SrcChangeInformation value) {
        // AndroidThread's post carries out the update, so the observer callback returns at once.
        AndroidThread.getInstance().post(() -> updateTobCardAsync(card, entry));
    }

    /**
     * A single shared instance. Every scheduleUpdate offers this same Runnable, which runs on the
     * updater thread and only checks state before moving to the main thread.
     */
    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            if (!isRunning()) {
                SpLog.warn(TAG, "View or service is null. Skip updating list");
                return;
            }
            SpLog.debug(TAG, "Running Update task");
            if (service.getFoundation() == null) {
                return;
            }
            postToMainThread(this::runUpdateWhenIdle);
        }

        @MainThread
        private void runUpdateWhenIdle() {
            if (!isRunning()) {
                return;
            }
            if (recyclerView.isComputingLayout()) {
                SpLog.info(TAG, "isComputingLayout, post update task later");
                updaterThread.enqueue(this);
                return;
            }
            reload();
        }
    };

    /**
     * Offers to the one-slot queue. If an update is already waiting, this request is dropped, so a
     * burst of events turns into one reload.
     */
    private void scheduleUpdate() {
        if (updaterThread != null) {
            updaterThread.enqueue(updateTask);
        }
    }

    /**
     * Reads every registry once, then updates each category group in turn. Each update syncs only
     * its own categories, so the order matters only for the empty card, which is removed first and
     * added last. Observed MR groups count as online, and getGroups supplies the stored set.
     */
    private void reload() {
        SpLog.debug(TAG, "reload() start");
        if (service.getFoundation() == null) {
            return;
        }
        DeviceRegistry deviceRegistry = service.getFoundation().getDeviceRegistry();
        Collection<Device> onlineDevices = deviceRegistry.getAllDevices();

        MrGroupRegistry mrGroupRegistry = service.getFoundation().getMrGroupRegistry();
        Collection<MrGroup> onlineMrGroups = mrGroupRegistry.getObservedGroups();
        Collection<MrGroup> associatedMrGroups = mrGroupRegistry.getGroups();

        McGroupRegistry mcGroupRegistry = service.getFoundation().getMcGroupRegistry();
        Set<McGroup> onlineMcGroups = mcGroupRegistry.getAliveGroups();
        List<McGroup> historicalWifiMcGroup = mcGroupRegistry.getMemorizedGroups();

        Set<BtMcGroup> btMcGroups = service.getFoundation().getBtMcGroupRegistry().getAliveGroups();
        removeEmptyCard();

        updateDeviceCards(deviceRegistry, onlineDevices, onlineMrGroups, onlineMcGroups, btMcGroups);
        updateMrGroupCards(mrGroupRegistry, deviceRegistry, associatedMrGroups, onlineMrGroups);
        updateWifiMcGroupCards(historicalWifiMcGroup, onlineMcGroups);
        updateBtMcGroupCards(btMcGroups, onlineDevices);
        updateBtBcGroupCards(onlineDevices);
        updatePartyConnectCards(onlineDevices);
        addEmptyCard();
        SpLog.debug(TAG, "reload() finished");
    }

    @MainThread
    void updateMobileCardsOutput(@NonNull Const.Output output) {
        // Copied before the loop, so setting outputs does not iterate the adapter's own
        // collection.
        List<Card> cards = new ArrayList<>(
                adapter.getCardsByCategory(DisplayCategory.THIS_MOBILE));

        if (cards.isEmpty()) {
            return;
        }
        for (Card card : cards) {
            adapter.setOutputAndRefresh(card, output);
        }
    }

    /**
     * Builds a fresh capability: the player's friendlyName becomes the model name and its
     * modelName the vendor name. It also adds the one UUID and the SCALAR and UPNP protocols. The
     * card's own id comes from a new DeviceIdProvider lookup by UUID, and id marks the group's
     * main device.
     */
    private Card createUpnpCard(@NonNull UpnpUuid uuid, PlayerInfo playerInfo, DeviceId id) {
        Capability capability = new Capability();
        capability.setModelName(playerInfo.friendlyName);
        capability.setVendorName(playerInfo.modelName);
        capability.addUpnpUuid(uuid);
        capability.addProtocol(Protocol.SCALAR);
        capability.addProtocol(Protocol.UPNP);
        DeviceId deviceId = new DeviceIdProvider(new FoundationDatabase(PackageUtil.getVersionCode()),  AndroidThread.getInstance()).findByUpnpUuid(uuid);
        return CardFactory.createOnlineDeviceInGroupCard(deviceId, capability, id);
    }

    /**
     * Removes each current card that equals none of the new cards, then calls addCard for every
     * new card, kept ones included. Matching uses Card.equals. For example, current {A, B} and new
     * [B', C], where B equals B', removes A and adds B' and C.
     */
    static void syncCards(Set<Card> currentCards, List<Card> newCards, CardAdapter adapter) {
        for (Card currentCard : currentCards) {
            boolean requireDelete = true;
            for (Card newCard : newCards) {
                if (currentCard.equals(newCard)) {
                    requireDelete = false;
                    break;
                }
            }
            if (requireDelete) {
                adapter.removeCard(currentCard);
            }
        }
        for (Card newCard : newCards) {
            adapter.addCard(newCard);
        }
    }

    /**
     * The adapter reports the cleared cards as removed. With withForeground false, no
     * notifyDataSetChanged follows. This is used by resetCards, which rebuilds the list right away.
     */
    private void resetObservers(boolean withForeground) {
        for (Map.Entry<DeviceChangeObserver, DeviceModel> entry : deviceObservers.entrySet()) {
            entry.getValue().deleteObserver(entry.getKey());
            entry.getValue().getPlayerModel().deleteObserver(entry.getKey());
        }

        deviceObservers.clear();

        for (Map.Entry<DeviceEntry, InformationObserver<SrcChangeInformation>> entry : sourceObservers.entrySet()) {
            // Entries without state are skipped, because their observer cannot be reached.
            if (entry.getKey().getState() != null) {
                try {
                    entry.getKey().getState().getSrcChangeInformation().removeObserver(entry.getValue());
                } catch (IllegalStateException ignored) {
                    // Skip removing observer
                }
            }
        }

        sourceObservers.clear();
        // Cards are cleared together with the observers, because each observer refreshes a card
        // that would otherwise go stale.
        adapter.clearCards();
        if (withForeground) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateBtBcGroupCards(Collection<Device> devices) {
        List<Card> cards = new ArrayList<>();
        for (Device device : devices) {
            // isWirelessPartyChain returns true only with a non-null device model, so the model
            // passed below is never null.
            if (isWirelessPartyChain(device.getId())) {
                cards.add(CardFactory.createBtBcGroupCard(service.getDeviceModel(device.getId())));
            }
        }
        DisplayCategory[] categories = new DisplayCategory[]{
                DisplayCategory.BT_BC_GROUP
        };

        syncCards(adapter.getCardsByCategory(categories), cards, adapter);
    }

    @WorkerThread
    void loadCoverArt(@NonNull PlayItemInfo playItemInfo) {
        if (LPUtils.isInvalidPlayItem(playItemInfo)) {
            meta = null;
            postToMainThread(this::updateLocalPlayerCards);
            return;
        }
        // Load cover art
        CoverArtLoader loader = CoverArtLoader.getInstance();
        final Context context = SongPal.getContext();
        final int artWidth = (int) context.getResources().getDimension(R.dimen.card_cover_art_width);
        final int artHeight = (int) context.getResources().getDimension(R.dimen.card_cover_art_height);
        loader.loadAsync(context,
                CoverArtFilter.forTrackId(playItemInfo.sourceId),
                artWidth, artHeight,
                (filter, bitmap) -> onCoverArtLoaded(playItemInfo, filter, bitmap));
    }

    @WorkerThread
    private void onCoverArtLoaded(@NonNull PlayItemInfo playItemInfo, @NonNull CoverArtFilter filter, @Nullable Bitmap bitmap) {
        if (bitmap != null) {
            meta = new Meta(new FunctionIconInfo(new BitmapDrawable(SongPal.getContext().getResources(), bitmap)), playItemInfo.artist);
        } else {
            meta = new Meta(new FunctionIconInfo(R.drawable.ic_no_thumbnail), playItemInfo.artist);
        }
        updateLocalPlayerCards();
    }

    @MainThread
    private void updateSourceObserver(final Card card, final DeviceEntry deviceEntry) {
        if (sourceObservers.containsKey(deviceEntry) || deviceEntry.getState() == null) {
            return;
        }
        try {
            InformationObserver<SrcChangeInformation> observer =
                    value -> onSourceChanged(card, deviceEntry, value);
            deviceEntry.getState().getSrcChangeInformation().addObserver(observer);
            sourceObservers.put(deviceEntry, observer);
        } catch (IllegalStateException e) {
            SpLog.warn(TAG, "Cannot observe SrcChange");
        }
    }

    /**
     * Each of these bus handlers only offers a full update, which is dropped while stopped or
     * while another update is waiting.
     */
    @Subscribe
    public void onBtMcGroupUpdated(BtMcGroupUpdatedEvent event) {
        SpLog.info(TAG, "onBtMcGroupUpdated");
        scheduleUpdate();
    }

    @Subscribe
    public void onZoneDeviceUpdated(ZoneDeviceUpdatedEvent event) {
        // Only the device id is captured for the main-thread step, which rebuilds that device's
        // observer.
        SpLog.info(TAG, "ZoneDeviceUpdatedEvent: " + event.getDeviceModel().getDevice().getId());
        DeviceId deviceId = event.getDeviceModel().getDevice().getId();
        postToMainThread(() -> updateZoneDevice(deviceId));
    }

    @Subscribe
    public void onTobDeviceUpdate(TobDeviceUpdateEvent event) {
        SpLog.info(TAG, "onTobDeviceUpdate");
        // Entries whose device has no name are ignored.
        if (TextUtils.isEmpty(DeviceUtil.getDeviceName(TobDeviceUtil.getDevice(event.getDeviceEntry())))) {
            return;
        }
        scheduleUpdate();
    }

    @Subscribe
    public void onTobProtocolUpdated(TobProtocolUpdateEvent event) {
        SpLog.info(TAG, "onTobProtocolUpdated");
        // Only a successful update of an entry that has state leads to a reload.
        if (event.getResult() != TobProtocolUpdateEvent.Result.SUCCESS ||
                event.getDeviceEntry().getState() == null) {
            return;
        }
        scheduleUpdate();
    }

    @Subscribe
    public void onDeviceIdInvalidated(DeviceIdInvalidatedEvent event) {
        // The stale card is removed directly, and the full update then builds cards for the
        // current ids.
        postToMainThread(() -> removeInvalidatedDeviceCard(event));
        scheduleUpdate();
    }

    @MainThread
    private void removeInvalidatedDeviceCard(DeviceIdInvalidatedEvent event) {
        SpLog.info(TAG, "Delete invalidated device card");
        // If the old id is still registered, its card stays.
        if (service.getFoundation() != null) {
            if (service.getFoundation().getDeviceRegistry().getDeviceIds().contains(event.getOldDeviceId())) {
                return;
            }
        }
        adapter.removeDeviceCard(event.getOldDeviceId());
    }

    @Subscribe
    public void onControlLost(LostControlEvent event) {
        SpLog.info(TAG, "onLostControl");
        scheduleUpdate();
    }

    @Subscribe
    public void onDeviceFunctionInactivated(DeviceFunctionInactivatedEvent event) {
        SpLog.info(TAG, "onDeviceFunctionInactivated");
        scheduleUpdate();
    }

    @Subscribe
    public void onDeviceUpdated(DeviceUpdateEvent event) {
        SpLog.info(TAG, "onDeviceUpdated");
        scheduleUpdate();
    }

    @Subscribe
    public void onBleDeviceDetected(BleDeviceDetectedEvent event) {
        SpLog.info(TAG, "onBleDeviceDetected");
        // The lookup's rule on packet type and BLE support is checked again in the switch below.
        Card card = findCardByAdvertisingPacket(event.getRssi(), event.getAdvertisingPacketType());

        if (card == null) {
            return;
        }

        Capability registeredCapability = card.getCapability();
        // Returns when there is no capability, or when the card is not paired yet already
        // available. For example, a paired card seen in an LE packet whose capability supports BLE
        // is forced ON and re-added.
        if (registeredCapability == null ||
                (!card.isPaired() && card.isAvailable())) {
            return;
        }

        switch (event.getAdvertisingPacketType()) {
            case LE:
                if (!registeredCapability.supportsBle()) {
                    return;
                }
                card.setPowerState(DevicePowerState.ON);
                SpLog.debug(TAG,
                        String.format("onBleDeviceDetected: LE: %s: forced DevicePowerState.ON",
                                card.getName()));
                break;
            case CLASSIC:
                if (registeredCapability.supportsBle()) {
                    return;
                }
                card.setPowerState(DevicePowerState.ON);
                SpLog.debug(TAG,
                        String.format("onBleDeviceDetected: CLASSIC: %s: forced DevicePowerState.ON",
                                card.getName()));
                break;
            default:
                return;
        }
        // The card was changed on the bus thread, and the adapter receives it on the main thread.
        postToMainThread(() -> addCard(card));
    }

    @Subscribe
    public void onMcAliveGroupUpdated(McAliveGroupUpdatedEvent event) {
        SpLog.info(TAG, "onMcAliveGroupUpdated");
        // Takes the lighter path that updates only the Wi-Fi multichannel groups.
        updateMcGroups(event.getGroups());
    }

    private void updateMcGroups(Collection<McGroup> aliveGroups) {
        if (updaterThread != null) {
            // Competes with updateTask for the single queue slot and is dropped if the slot is
            // taken.
            updaterThread.enqueue(() -> runMcGroupUpdate(aliveGroups));
        }
    }

    @Subscribe
    public void onMrGroupUpdated(MrGroupUpdatedEvent event) {
        SpLog.info(TAG, "onMrGroupUpdated");
        scheduleUpdate();
    }

    /**
     * Immutable pair of icon and text. A new instance replaces the field on each load.
     */
    private static class Meta {
        private final FunctionIconInfo iconInfo;
        private final String text;

        private Meta(FunctionIconInfo iconInfo, String text) {
            this.iconInfo = iconInfo;
            this.text = text;
        }
    }

    /**
     * One instance watches a DeviceModel and its PlayerModel for one device id. update may arrive
     * on any thread, so the work is posted to the main thread.
     */
    private class DeviceChangeObserver implements Observer {

        private final DeviceId deviceId;

        private DeviceChangeObserver(DeviceId deviceId) {
            this.deviceId = deviceId;
        }

        @Override
        public void update(Observable observable, Object data) {
            postToMainThread(() -> notifyCard(observable, data));
        }

        @MainThread
        private void notifyCard(@NonNull Observable observable, Object data) {
            Card card = findLocalPlayerCard(deviceId);
            if (card == null) {
                return;
            }
            if (observable instanceof DeviceModel) {
                card = updateCardFromModel(card);
            } else if (observable instanceof PlayerModel) {
                if (data instanceof ThumbnailInfo) {
                    PlayerModel playerModel = (PlayerModel) observable;
                    if (playerModel.getDetectedFunctionSource().getType() == FunctionSource.Type.SPOTIFY ||
                            playerModel.getDetectedFunctionSource().getType() == FunctionSource.Type.AIR_PLAY) {
                        return;
                    }
                    applyThumbnail(card, (ThumbnailInfo) data);
                } else {
                    card = updateCardMeta(card, (PlayerModel) observable);
                }
            } else {
                return;
            }
            adapter.refreshCard(card);
        }
    }

    /**
     * A worker that runs one task at a time and pauses one second after each. Each new task
     * therefore starts at least a second after the previous one finished.
     */
    private static class UpdaterThread extends Thread {
        /**
         * Capacity one, so at most one task waits behind the running one.
         */
        private ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(1);

        void enqueue(Runnable task) {
            // offer returns false when the slot is full, and the task is then silently dropped.
            queue.offer(task);
        }

        @Override
        public void run() {
            // The loop ends only on interrupt. A task that is running when stop interrupts the
            // thread runs to the end. The following sleep then sees the interrupt flag, throws at
            // once and breaks.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Runnable task = queue.take();
                    task.run();
                    Thread.sleep(1000L);
                } catch (InterruptedException ignored) {
                    SpLog.debug(TAG, "Update thread interrupted");
                    break;
                }
            }
            SpLog.debug(TAG, "Update thread finished");
        }
    }
}
