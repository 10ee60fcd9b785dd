/*
 * Watches the Smart Extras content providers and turns new notification events from enabled
 * extensions into SmartExtrasEvent objects for registered listeners. The constructor loads
 * extensions, then the notification sources of enabled packages, then raises lastEventTime to the
 * newest published event, and then registers content observers and a preference listener. A change
 * to the event table fetches events newer than lastEventTime, delivers them and raises the
 * threshold again. A change to extensions or sources reruns the whole load, and a preference
 * change toggles one package. extensionInfoMap, enabledPackageNames, notificationSources and
 * lastEventTime are rebuilt in that order, because each query depends on the one before.
 */
package com.draratro.songpal.app.controller.smartextras;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.app.util.SmartConnectUtil;
import com.draratro.songpal.util.SensitiveLog;
import com.draratro.songpal.util.SpLog;
import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.extras.liveware.aef.registration.Registration;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SmartExtrasEventProvider {

    private static final String TAG = SmartExtrasEventProvider.class.getSimpleName();

    /**
     * Maps an extension package name to its display name and icon. updateEnabledExtensions fills
     * it and createEvent uses it to label events; events from packages missing here are dropped.
     */
    private final Map<String, ExtensionInfo> extensionInfoMap =
            new HashMap<>();
    /**
     * Holds the sources of enabled packages from the last query. The event query's name list and
     * the threshold scan both iterate it, so it must be rebuilt after enabledPackageNames changes.
     */
    private final ArrayList<NotificationSource> notificationSources =
            new ArrayList<>();
    private final List<OnNewSmartExtrasEventsListener> listeners =
            new ArrayList<>();
    private final EventObserver eventObserver;
    private final ExtensionObserver extensionObserver;
    private final SourceObserver sourceObserver;
    /**
     * Lists the package names whose plugin is enabled in settings; they become the packageName
     * arguments of the source query.
     */
    private final List<String> enabledPackageNames =
            new ArrayList<>();
    /**
     * Timestamp in milliseconds. fetchNewEvents returns only events with a publishedTime strictly
     * greater than it, and updateEventThreshold only ever raises it.
     */
    private long lastEventTime;

    private final OnAppSettingsPreferenceChangeListener preferenceChangeListener;

    public SmartExtrasEventProvider() {

        SmartConnectUtil.setUp(SongPal.getAppContext(), AppSettingsPreference.getSmartConnectSetting());

        // Starting at the current time means events published before construction are never
        // reported; updateEventThreshold may move it further ahead.
        lastEventTime = Calendar.getInstance().getTimeInMillis();
        // Order matters here: sources are queried by enabled package name, and the threshold scan
        // walks those sources.
        updateEnabledExtensions();
        updateEnabledNotificationSources();
        updateEventThreshold();
        preferenceChangeListener = new OnAppSettingsPreferenceChangeListener(this);
        // The no-argument Handler binds to the constructing thread, so that thread needs a Looper,
        // and the observer callbacks run on it.
        Handler handler = new Handler();
        eventObserver = new EventObserver(handler, this);
        extensionObserver = new ExtensionObserver(handler, this);
        sourceObserver = new SourceObserver(handler, this);
        startObserving();
    }

    /**
     * Builds an event from the current cursor row. It returns null when the row's sourceId matches
     * no loaded source, or when that source's package has no ExtensionInfo. The source is found by
     * a linear scan over notificationSources; the event then gets the row's title, message and
     * display name plus the extension's name and icon.
     */
    private SmartExtrasEvent createEvent(Cursor cursor) {
        final long sourceId = cursor.getLong(cursor.getColumnIndexOrThrow("sourceId"));
        NotificationSource source = null;
        for (NotificationSource s : notificationSources) {
            if (s.getId() == sourceId) {
                source = s;
                break;
            }
        }
        String packageName = null;
        ExtensionInfo extensionInfo = null;
        if (source != null) {
            packageName = source.getPackageName();
            extensionInfo = extensionInfoMap.get(packageName);
        }

        SmartExtrasEvent event = null;
        if (extensionInfo != null) {
            final SmartExtrasEvent.SmartExtrasEventBuilder builder = new SmartExtrasEvent.SmartExtrasEventBuilder();
            builder.setSourceId(cursor.getInt(cursor.getColumnIndex("sourceId")));
            builder.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            builder.setMessage(cursor.getString(cursor.getColumnIndex("message")));
            builder.setDisplayName(cursor.getString(cursor.getColumnIndex("display_name")));
            builder.setExtensionName(extensionInfo.getName());
            builder.setIconUri(extensionInfo.getIconUri());
            builder.setPackageName(packageName);
            event = builder.build();
        }
        return event;
    }

    /**
     * Returns a new list of the sources whose packageName is in enabledPackageNames. When no
     * package is enabled, selection and args are both null, so it returns an empty list without
     * querying.
     */
    private ArrayList<NotificationSource> queryNotificationSources(Context context) {

        ContentResolver cr = context.getContentResolver();

        ArrayList<NotificationSource> targetSources = new ArrayList<>();

        final String selection = buildSourceSelection();
        final String[] selectionArgs = getEnabledPackageNamesArray();
        if (selection == null || selectionArgs == null) {
            return targetSources;
        }

        Cursor cursor = cr.query(Notification.Source.URI, null, selection, selectionArgs, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor
                            .getColumnIndexOrThrow("_id"));
                    String name = cursor.getString(cursor
                            .getColumnIndexOrThrow("name"));
                    String extension_specific_id = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("extension_specific_id"));
                    String packageName = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("packageName"));

                    NotificationSource notiSource =
                            new NotificationSource(id, name,
                                    extension_specific_id, packageName);
                    targetSources.add(notiSource);

                    SensitiveLog.debug(TAG, "Source ID = " + notiSource.getId() + " Source name = " + notiSource.getName() + " PackageName = " + notiSource.getPackageName() +
                            " extension_specific_id = " + notiSource.getExtensionSpecificId());
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return targetSources;
    }

    /**
     * Called with a changed preference key. Only a key equal to a known extension package name has
     * an effect: that package is added or removed according to its current enabled setting, and
     * then sources and threshold are refreshed.
     */
    private void onPackageSettingChanged(String packageName) {
        if (extensionInfoMap.containsKey(packageName)) {
            if (AppSettingsPreference.isPluginEnabled(packageName)) {
                enabledPackageNames.add(packageName);
            } else {
                enabledPackageNames.remove(packageName);
            }
            updateEnabledNotificationSources();
            updateEventThreshold();
        }
    }

    /**
     * No callbacks are made for an empty list; otherwise each listener gets the same list
     * instance.
     */
    private void notifyListeners(List<SmartExtrasEvent> events) {
        if (!events.isEmpty()) {
            for (OnNewSmartExtrasEventsListener listener : listeners) {
                SpLog.debug(TAG, "notifyNewSmartExtrasEvents");
                listener.onNewEvents(events);
            }
        }
    }

    /**
     * Builds the arguments for fetchNewEvents: one source name per slot, then tsm in the last slot
     * to match publishedTime>?. For sources A and B with tsm 1000 the result is [A, B, "1000"].
     * String.valueOf turns a null name into the text "null".
     */
    private static String[] buildSourceSelectionArgs(ArrayList<NotificationSource> sources, long tsm) {
        String[] selectionArgs = new String[sources.size() + 1];
        for (int cnt = 0; cnt < sources.size(); cnt++) {
            SpLog.verbose(TAG, String.valueOf(sources.get(cnt).getName()));
            selectionArgs[cnt] = String.valueOf(sources.get(cnt).getName());
        }
        selectionArgs[selectionArgs.length - 1] = String.valueOf(tsm);
        SpLog.verbose(TAG, String.valueOf(tsm));
        return selectionArgs;
    }

    private void startObserving() {
        SpLog.debug(TAG, "startObserving");
        AppSettingsPreference.registerListener(preferenceChangeListener);
        ContentResolver cr = SongPal.getAppContext().getContentResolver();
        // notifyForDescendants is false, so only changes notified on these exact URIs trigger the
        // observers.
        cr.registerContentObserver(Notification.Event.URI, false, eventObserver);
        cr.registerContentObserver(Registration.Extension.URI, false, extensionObserver);
        cr.registerContentObserver(Notification.Source.URI, false, sourceObserver);
    }

    /**
     * Undoes each registration made by startObserving.
     */
    private void stopObserving() {
        SpLog.debug(TAG, "stopObserving");
        AppSettingsPreference.unregisterListener(preferenceChangeListener);
        ContentResolver cr = SongPal.getAppContext().getContentResolver();
        cr.unregisterContentObserver(eventObserver);
        cr.unregisterContentObserver(extensionObserver);
        cr.unregisterContentObserver(sourceObserver);
    }

    /**
     * Rebuilds extensionInfoMap and enabledPackageNames from scratch by querying registered
     * extensions filtered on notificationApiVersion.
     */
    private void updateEnabledExtensions() {
        SpLog.debug(TAG, "updateEnableExtensions");
        extensionInfoMap.clear();
        enabledPackageNames.clear();
        int deviceType = SongPal.getAppContext().
                getResources().
                getInteger(R.integer.sony_ext_device_type);

        ContentResolver cr = SongPal.getAppContext().getContentResolver();
        StringBuilder selection = new StringBuilder();
        String[] selectionArgs;
        selection.append("notificationApiVersion");
        // Device types 0 and 1 accept only notificationApiVersion 1. Any other type accepts
        // versions 1 through 2, since SQL BETWEEN includes both ends.
        if (deviceType == 0 ||
                deviceType == 1){
            selection.append("=?");
            selectionArgs = new String[]{"1"};
        }else {
            selection.append(" BETWEEN ? AND ?");
            selectionArgs = new String[]{"1", "2"};
        }

        Cursor cursor = cr.query(Registration.Extension.URI, null,
                selection.toString(), selectionArgs, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {

                    String packageName = cursor.getString(cursor
                            .getColumnIndexOrThrow("packageName"));

                    String iconUri =
                            cursor.getString(cursor
                                    .getColumnIndexOrThrow("extensionIconUri"));
                    String title =
                            cursor.getString(cursor
                                    .getColumnIndexOrThrow("name"));
                    ExtensionInfo extensionInfo =
                            new ExtensionInfo(title, Uri.parse(iconUri));
                    extensionInfoMap.put(packageName, extensionInfo);
                    // Every extension stays in the map so its events can be labelled, but only
                    // enabled ones are listed for the source query.
                    if (AppSettingsPreference.isPluginEnabled(packageName)) {
                        enabledPackageNames.add(packageName);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Clearing first means an empty query result leaves no sources, and fetchNewEvents then
     * returns nothing.
     */
    private void updateEnabledNotificationSources() {
        SpLog.debug(TAG, "updateEnabledNotificationSources");
        notificationSources.clear();
        ArrayList<NotificationSource> newNotificationSources =
                queryNotificationSources(SongPal.getAppContext());
        for (NotificationSource notificationSource : newNotificationSources) {
            notificationSources.add(notificationSource);
        }
    }

    /**
     * Returns one packageName=? clause per enabled package joined with OR, or null when none are
     * enabled. For two packages it gives "packageName=? OR packageName=?", matching the array from
     * getEnabledPackageNamesArray in count.
     */
    private String buildSourceSelection() {
        String selection = null;

        Iterator<String> i = enabledPackageNames.iterator();
        StringBuilder builder = null;
        if (enabledPackageNames.isEmpty()) {
            return selection;
        } else {
            builder = new StringBuilder();
        }
        while (i.hasNext()) {
            builder.append("packageName");
            builder.append('=');
            builder.append('?');
            // The iterator only advances to decide whether another OR is needed; the names go in
            // separately as arguments.
            i.next(); // Next string.
            if (i.hasNext()) {
                builder.append(" OR ");
            }
        }
        selection = builder.toString();
        return selection;
    }

    /**
     * Returns null when empty, in step with buildSourceSelection, so the source query is skipped.
     */
    private String[] getEnabledPackageNamesArray() {
        return enabledPackageNames.isEmpty() ? null :
                enabledPackageNames.toArray(new String[enabledPackageNames.size()]);
    }

    /**
     * Queries source events whose name matches a loaded source and whose publishedTime exceeds
     * lastEventTime, oldest first. Each row goes through createEvent and null results are dropped.
     * With no sources it returns an empty list without querying.
     */
    private List<SmartExtrasEvent> fetchNewEvents() {
        SpLog.debug(TAG, "fetchNewEvents");
        List<SmartExtrasEvent> newEvents = new ArrayList<>();

        if (notificationSources.isEmpty()) {
            return newEvents;
        }

        final ContentResolver cr = SongPal.getAppContext().getContentResolver();
        StringBuilder selection = new StringBuilder();
        // The parentheses keep the OR chain together so the time condition applies to every name,
        // for example "(name=? OR name=?) AND publishedTime>?".
        selection.append("(");
        Iterator<NotificationSource> i = notificationSources.iterator();
        while (i.hasNext()) {
            selection.append("name")
                    .append("=?");
            i.next();
            if (i.hasNext()) {
                selection.append(" OR ");
            }
        }
        selection.append(")");
        selection.append(" AND ").append("publishedTime").append(">?");
        Cursor cursor = null;
        try {
            cursor = cr.query(Notification.SourceEvent.URI, null,
                    selection.toString(),
                    buildSourceSelectionArgs(notificationSources, lastEventTime),
                    "publishedTime" + " ASC"
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SmartExtrasEvent event = createEvent(cursor);
                    if (event != null) {
                        newEvents.add(event);
                    }
                } while (cursor.moveToNext());
            }

        } catch (SecurityException e) {
            // A SecurityException is logged, and the events gathered before it are returned.
            SpLog.warn(TAG, "Failed to get event id.", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return newEvents;
    }

    /**
     * For each source, reads its newest event by name and extension_specific_id (descending
     * publishedTime, first row) and raises lastEventTime if that event is newer. The threshold is
     * never lowered, so a source with no events leaves it unchanged.
     */
    private void updateEventThreshold() {
        SpLog.debug(TAG, "updateThresholdOfEventNotification");
        for (NotificationSource source : notificationSources) {
            String[] selectionArgs = new String[2];
            selectionArgs[0] = source.getName();
            selectionArgs[1] = String.valueOf(source.getExtensionSpecificId());
            Cursor cursor = SongPal.getAppContext().getContentResolver().query(Notification.SourceEvent.URI,
                    new String[]{"name", "extension_specific_id",
                            "publishedTime"},
                    "name" + "=?" + " AND " + "extension_specific_id" + "=?", selectionArgs, "publishedTime" + " DESC");

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        long timestamp = cursor.getLong(cursor.getColumnIndex("publishedTime"));
                        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd 'at' HH:mm:ss z", Locale.US);
                        SpLog.info(TAG, format.format(new Date(timestamp)));
                        if (timestamp > lastEventTime) {
                            lastEventTime = timestamp;
                            SpLog.info(TAG, "Updated! : " + format.format(new Date(timestamp)));
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
    }

    private void notifyNewEvents() {
        List<SmartExtrasEvent> events = fetchNewEvents();
        notifyListeners(events);
        // The threshold is raised after delivery so the events just sent are excluded from the
        // next fetch.
        updateEventThreshold();
    }

    /**
     * Runs a full reload in dependency order: extensions and enabled packages, then sources, then
     * the threshold.
     */
    private void reload() {
        updateEnabledExtensions();
        updateEnabledNotificationSources();
        updateEventThreshold();
    }

    /**
     * Unregisters the observers and the preference listener, and drops all listeners.
     */
    public void dispose() {
        stopObserving();
        listeners.clear();
    }

    public void addListener(OnNewSmartExtrasEventsListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnNewSmartExtrasEventsListener listener) {
        listeners.remove(listener);
    }

    /**
     * Observes the event table. It holds the provider through a WeakReference so the registration
     * does not keep the provider reachable, and it does nothing once the provider is collected.
     */
    private static class EventObserver extends ContentObserver {

        private final WeakReference<SmartExtrasEventProvider> provider;

        public EventObserver(Handler handler, SmartExtrasEventProvider provider) {
            super(handler);
            this.provider = new WeakReference<>(provider);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            SpLog.debug(TAG, "EventObserver onChange");
            SmartExtrasEventProvider me = provider.get();
            if (me != null) {
                me.notifyNewEvents();
            }
        }
    }

    /**
     * Reloads everything when extension registrations change, since enabled packages and sources
     * may both differ.
     */
    private static class ExtensionObserver extends ContentObserver {

        private final WeakReference<SmartExtrasEventProvider> provider;

        public ExtensionObserver(Handler handler, SmartExtrasEventProvider provider) {
            super(handler);
            this.provider = new WeakReference<>(provider);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            SpLog.debug(TAG, "ExtensionObserver onChange");
            SmartExtrasEventProvider me = provider.get();
            if (me != null) {
                me.reload();
            }
        }
    }

    /**
     * A change to the source table also triggers a full reload.
     */
    private static class SourceObserver extends ContentObserver {
        private final WeakReference<SmartExtrasEventProvider> provider;

        public SourceObserver(Handler handler, SmartExtrasEventProvider provider) {
            super(handler);
            this.provider = new WeakReference<>(provider);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            SpLog.debug(TAG, "SourceObserver onChange");
            SmartExtrasEventProvider me = provider.get();
            if (me != null) {
                me.reload();
            }
        }
    }

    /**
     * Passes each changed settings key to onPackageSettingChanged through a weak reference, and
     * ignores changes once the provider is collected.
     */
    private static class OnAppSettingsPreferenceChangeListener
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        private final WeakReference<SmartExtrasEventProvider> provider;

        private OnAppSettingsPreferenceChangeListener(SmartExtrasEventProvider provider) {
            this.provider = new WeakReference<>(provider);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            final SmartExtrasEventProvider me = provider.get();
            if (me != null) {
                me.onPackageSettingChanged(key);
            }
        }
    }

    /**
     * Receives a non-empty list of new events in ascending publishedTime order, on the Handler's
     * thread.
     */
    public interface OnNewSmartExtrasEventsListener {
        void onNewEvents(List<SmartExtrasEvent> events);
    }
}
