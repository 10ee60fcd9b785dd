/*
 * Wraps one recognition outcome, either a dashboard panel or an AppInfo. From it callers get the
 * panel to show, the launch type and, for contact apps, matching contacts. updateRecognizedText
 * stores the first spoken text and clears cached candidates. getCandidates then queries contacts
 * once, caches the list and preselects it when exactly one contact matches. Availability checks
 * query the PackageManager of SongPal's context with intents limited to the app's package.
 */
package com.draratro.songpal.app.controller.speechrecognition;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.addapps.AddAppsLoader;
import com.draratro.songpal.app.controller.addapps.AddAppsLoader.AppInfo;
import com.draratro.songpal.app.controller.addapps.AddAppsLoader.VoiceType;
import com.draratro.songpal.app.controller.funcselection.AppShortcutDashboardPanel;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;

public class RecognitionResultInfo {

    private final String TAG = RecognitionResultInfo.class.getSimpleName();
    private DashboardPanel panel;
    private AppInfo appInfo;
    private String recognizedText;
    private ArrayList<KeywordCandidate> candidates;
    private KeywordCandidate selectedCandidate;

    public RecognitionResultInfo(DashboardPanel panel) {
        this.panel = panel;
    }

    public RecognitionResultInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * Finds contacts whose display name contains targetName anywhere (LIKE %name%), sorted by _ID.
     * For example, "Tan" matches both "Tanaka" and "Stan". An empty or null name returns an empty
     * list without querying.
     */
    private ArrayList<KeywordCandidate> queryContactCandidates(Context context, String targetName) {
        Cursor cursor = null;
        ArrayList<KeywordCandidate> ids = new ArrayList<>();

        if (TextUtils.isEmpty(targetName)) {
            return ids;
        }

        try {
            ContentResolver cr = context.getContentResolver();

            String[] projection = new String[]{
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME
            };
            String selection = ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?";
            String[] selectionArgs = new String[]{"%" + targetName + "%"};
            String sortOrder = ContactsContract.Contacts._ID;

            cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    projection, selection, selectionArgs, sortOrder);
            while (cursor.moveToNext()) {
                int columnIdx = cursor.getColumnIndexOrThrow("_id");

                long id = cursor.getLong(columnIdx);

                columnIdx = cursor.getColumnIndexOrThrow("display_name");
                String displayName = cursor.getString(columnIdx);

                ids.add(new KeywordCandidate(displayName, id));
            }
        } catch (IllegalArgumentException ex) {
            // The candidates read before the exception are still returned.
            SpLog.warn(TAG, "Ignore IllegalArgumentException", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ids;
    }

    /**
     * Logs every recognized alternative but uses only the first. Returns null when the list is
     * null or its first entry is empty.
     */
    private String pickFirstText(ArrayList<String> voiceRecorText) {
        if (voiceRecorText == null) {
            return null;
        }

        for (String keyWord : voiceRecorText) {
            SpLog.debug(TAG, keyWord);
        }

        if (TextUtils.isEmpty(voiceRecorText.get(0))) {
            return null;
        }

        return voiceRecorText.get(0);
    }

    private boolean isContactAppAvailable() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1L));
        // With an empty packageName, the check accepts any contact viewer on the device rather
        // than one package.
        if (!TextUtils.isEmpty(appInfo.packageName)) {
            intent.setPackage(appInfo.packageName);
        }

        return SongPal.getContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0;
    }

    private boolean isMovieAppAvailable() {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_SEARCH);
        intent.setPackage(appInfo.packageName);
        // Asks whether the package handles ACTION_SEARCH with a query extra.
        intent.putExtra(SearchManager.QUERY, "");

        return SongPal.getContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0;
    }

    private boolean isMusicAppAvailable() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
        intent.setPackage(appInfo.packageName);

        return SongPal.getContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0;
    }

    private boolean isNaviAppAvailable() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setPackage(appInfo.packageName);
        // Asks whether the package can VIEW a google.navigation URI.
        intent.setData(Uri.parse("google.navigation:q="));

        return SongPal.getContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0;
    }

    public KeywordCandidate getSelectedCandidate() {
        return selectedCandidate;
    }

    /**
     * A stored panel takes precedence. Otherwise a new AppShortcutDashboardPanel is built, and its
     * icon loaded, on each call. It throws when neither panel nor appInfo is set.
     */
    public DashboardPanel getDashboardPanel() {
        if (panel != null) {
            return panel;
        }

        if (appInfo != null) {
            String title = appInfo.label;
            String intentAction = appInfo.activityName;
            String packageName = appInfo.packageName;

            Drawable icon = appInfo.loadIcon(SongPal.getContext());
            return new AppShortcutDashboardPanel(title, icon, packageName, intentAction);
        }

        throw new IllegalStateException("RecognitionResultInfo has neither function nor app");
    }

    /**
     * Computed once, then cached until updateRecognizedText resets it.
     */
    public ArrayList<KeywordCandidate> getCandidates() {
        if (candidates != null) {
            return candidates;
        }

        // Only a CONTACT-tagged app whose package can view contacts triggers the query. Any other
        // result caches an empty list.
        if (appInfo != null && appInfo.voiceType == VoiceType.CONTACT) {
            if (isContactAppAvailable()) {
                candidates = queryContactCandidates(SongPal.getContext(), recognizedText);
                // Exactly one match is preselected. With zero or several matches,
                // selectedCandidate is left as it was, null right after updateRecognizedText.
                if (candidates.size() == 1) {
                    selectedCandidate = candidates.get(0);
                }
            }
        }
        if (candidates == null) {
            candidates = new ArrayList<>();
        }

        return candidates;
    }

    public String getRecognizedText() {
        return recognizedText;
    }

    /**
     * Falls back to SOURCE_OR_APP when there is no app, the voice type has no branch, or the app
     * cannot handle its category intent. For example, a MUSIC app without a MEDIA_PLAY_FROM_SEARCH
     * activity gives SOURCE_OR_APP.
     */
    public LaunchType getLaunchType() {
        LaunchType launchType = LaunchType.SOURCE_OR_APP;

        if (appInfo != null) {
            if (appInfo.voiceType == AddAppsLoader.VoiceType.NAVI) {
                if (isNaviAppAvailable()) {
                    launchType = LaunchType.NAVI;
                }
            } else if (appInfo.voiceType == AddAppsLoader.VoiceType.MOVIE) {
                if (isMovieAppAvailable()) {
                    launchType = LaunchType.MOVIE;
                }
            } else if (appInfo.voiceType == AddAppsLoader.VoiceType.MUSIC) {
                if (isMusicAppAvailable()) {
                    launchType = LaunchType.MUSIC;
                }
            } else if (appInfo.voiceType == AddAppsLoader.VoiceType.CONTACT) {
                if (isContactAppAvailable()) {
                    launchType = LaunchType.CONTACT;
                }
            }
        }

        return launchType;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public boolean hasApp() {
        return appInfo != null;
    }

    public void setSelectedCandidate(KeywordCandidate selectedCandidate) {
        this.selectedCandidate = selectedCandidate;
    }

    public void updateRecognizedText(ArrayList<String> voiceRecorText) {
        this.recognizedText = pickFirstText(voiceRecorText);

        // Clearing both forces the next getCandidates call to query again with the new text.
        candidates = null;
        selectedCandidate = null;
    }

    public enum LaunchType {
        SOURCE_OR_APP,
        NAVI,
        MOVIE,
        MUSIC,
        CONTACT
    }

}
