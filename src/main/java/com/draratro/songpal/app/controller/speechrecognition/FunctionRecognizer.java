/*
 * Maps speech-recognition keywords to a launchable app or an already-added dashboard panel, and
 * returns the match as a RecognitionResultInfo. recognize builds a fresh AppSearcher and
 * PanelSearcher. ResultInterpreter then picks the first category whose keyword array contains a
 * spoken word, runs that category's KeywordSearchableApp search, and falls back to matching panel
 * titles when no category matches or the search returns null. collectKeywordResults runs every
 * category search on one shared AppSearcher, so the app list is fetched at most once. Each public
 * method throws IllegalStateException when context is null.
 */
package com.draratro.songpal.app.controller.speechrecognition;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.ContactsContract;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.addapps.AddAppsLoader;
import com.draratro.songpal.app.controller.addapps.AddAppsLoader.AppInfo;
import com.draratro.songpal.app.controller.addapps.AddAppsLoader.VoiceType;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 音声認識結果から対応する機能を認識するクラス.
 */
public class FunctionRecognizer {

    private static final String TAG = FunctionRecognizer.class.getSimpleName();

    /**
     * Used by every public method; each of them first checks it for null.
     */
    private Context context;

    public FunctionRecognizer(Context context) {
        this.context = context;
    }

    /**
     * Per-category app lookup, used by ResultInterpreter after a keyword match and by
     * collectKeywordResults over values() in declaration order (NAVI, MOVIE, MUSIC, CONTACT).
     */
    private enum KeywordSearchableApp {
        NAVI() {
            @Override
            public RecognitionResultInfo search(AppSearcher appSearcher) {
                // VoiceType.NAVI に設定されているアプリがあれば優先。
                RecognitionResultInfo resultInfo = appSearcher.findAppByVoiceType(VoiceType.NAVI);
                // An app the user tagged with the NAVI voice type wins over the package named in
                // resources.
                if (resultInfo != null) {
                    return resultInfo;
                }

                // findAppByName also writes NAVI into the voiceType of the matched AppInfo, which
                // is the entry held in AppSearcher's cached list.
                return appSearcher.findAppByName(R.string.navi_app_package, VoiceType.NAVI);
            }
        },
        MOVIE() {
            @Override
            public RecognitionResultInfo search(AppSearcher appSearcher) {
                // VoiceType.MOVIE に設定されているアプリがあれば優先。
                RecognitionResultInfo resultInfo = appSearcher.findAppByVoiceType(VoiceType.MOVIE);
                if (resultInfo != null) {
                    return resultInfo;
                }

                return appSearcher.findAppByName(R.string.movie_app_package, VoiceType.MOVIE);
            }
        },
        MUSIC() {
            @Override
            public RecognitionResultInfo search(AppSearcher appSearcher) {
                // No fallback here: null when no music package is stored in settings or that
                // package is not in the app list.
                return appSearcher.findPreferredMusicApp();
            }
        },
        CONTACT() {
            @Override
            public RecognitionResultInfo search(AppSearcher appSearcher) {
                // VoiceType.CONTACT に設定されているアプリがあれば優先。
                RecognitionResultInfo resultInfo = appSearcher.findAppByVoiceType(VoiceType.CONTACT);
                if (resultInfo != null) {
                    return resultInfo;
                }

                // VoiceType.CONTACT に設定されていない場合は VIEW(android.intent.action.VIEW)で
                // 連絡先を開けるアプリを対象にする。
                Intent intent = getContactIntent();
                // Second choice is the user's default contact viewer, or the only app that can
                // view a contact.
                resultInfo = appSearcher.findAppByIntent(intent, VoiceType.CONTACT);
                if (resultInfo != null) {
                    return resultInfo;
                }

                // Last resort is the add-apps placeholder tagged CONTACT, so this search never
                // returns null and a contact keyword never falls through to the panel-title
                // search.
                AppInfo appInfo = AppInfo.createAddAppsItem();
                appInfo.voiceType = VoiceType.CONTACT;
                return new RecognitionResultInfo(appInfo);
            }
        };

        /**
         * Returns null when nothing is found; CONTACT is the exception.
         */
        public abstract RecognitionResultInfo search(AppSearcher appSearcher);

        static Intent getContactIntent() {
            return buildContactIntent();
        }

        private static Intent buildContactIntent() {
            // A VIEW intent for the single-contact URI with id 1; it serves as the query that
            // findAppByIntent hands to PackageManager to find contact viewers.
            return new Intent(Intent.ACTION_VIEW)
                    .setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1L))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                    );
        }
    }

    /**
     * 認識結果を解釈するクラス. 認識された単語リストに対応するキーワードがあれば、そのキーワードに対応するアプリを探す.
     */
    private enum ResultInterpreter {
        /**
         * Declaration order is match priority: findMatchingInterpreter returns the first constant
         * whose keywords match. If the words hit both the navi and music arrays, NAVI wins.
         */
        NAVI(R.array.navi_keywords) {
            @Override
            public RecognitionResultInfo search(AppSearcher appSearcher, PanelSearcher panelSearcher) {
                return KeywordSearchableApp.NAVI.search(appSearcher);
            }
        },
        MOVIE(R.array.movie_keywords) {
            @Override
            public RecognitionResultInfo search(AppSearcher appSearcher, PanelSearcher panelSearcher) {
                return KeywordSearchableApp.MOVIE.search(appSearcher);
            }
        },
        MUSIC(R.array.music_keywords) {
            @Override
            public RecognitionResultInfo search(AppSearcher appSearcher, PanelSearcher panelSearcher) {
                return KeywordSearchableApp.MUSIC.search(appSearcher);
            }
        },
        CONTACT(R.array.contact_keywords) {
            @Override
            public RecognitionResultInfo search(AppSearcher appSearcher, PanelSearcher panelSearcher) {
                return KeywordSearchableApp.CONTACT.search(appSearcher);
            }
        };
        /**
         * String-array resource id; the array is re-read from the current resources on every match
         * check.
         */
        private final int keywordArrayRes;

        /**
         * @param keywordArrayRes キーワードリストのリソースID
         */
        private ResultInterpreter(int keywordArrayRes) {
            this.keywordArrayRes = keywordArrayRes;
        }

        /**
         * キーワードのいずれかに一致する ResultInterpreter を探す。
         *
         * @param keywords キーワードのリスト
         * @return 該当するキーワードのインタープリタ。なければ null
         */
        private static ResultInterpreter findMatchingInterpreter(Context context, Collection<String> keywords) {
            // values() runs in declaration order, so the earliest matching category is chosen.
            for (ResultInterpreter ri : values()) {
                if (ri.matchesKeywords(context, keywords)) {
                    return ri;
                }
            }

            return null;
        }

        /**
         * キーワードに対応するインタープリタでアプリを探し、見つからない場合は panel のタイトルから探す。
         *
         * @param appSearcher   アプリサーチ
         * @param panelSearcher パネルサーチ
         * @param keywords      キーワードリスト
         * @return 見つかった結果。見つからない場合は null
         */
        public static RecognitionResultInfo interpret(Context context, AppSearcher appSearcher, PanelSearcher panelSearcher,
                                                      Collection<String> keywords) {
            ResultInterpreter interpreter = findMatchingInterpreter(context, keywords);

            if (interpreter != null) {
                // panelSearcher is passed through, but each constant searches apps only.
                RecognitionResultInfo resultInfo = interpreter.search(appSearcher, panelSearcher);
                if (resultInfo != null) {
                    return resultInfo;
                }
            }

            // Reached when no category matched or the matched search returned null. For example, a
            // MUSIC keyword with no preferred music app ends up here.
            return panelSearcher.findPanelByTitle(keywords);
        }

        protected abstract RecognitionResultInfo search(
                AppSearcher appSearcher, PanelSearcher panelSearcher);

        /**
         * 全てのキーワードを読み込む。
         *
         * @return 全てのキーワード
         */
        private List<String> loadKeywords(Context context) {
            // Reloaded on every call. Arrays.asList returns a fixed-size view of the array.
            return Arrays.asList(context.getResources().getStringArray(keywordArrayRes));
        }

        /**
         * キーワードが一致するかどうかを検索する。
         *
         * @param keywords 音声キーワードのリスト
         * @return 一致する場合は true
         */
        public boolean matchesKeywords(Context context, Collection<String> keywords) {
            List<String> supported = loadKeywords(context);
            // Matching is whole-string equality ignoring case, not substring. The word "Music"
            // matches a supported keyword "music", but the phrase "play music" does not.
            for (String supportedKeyword : supported) {
                for (String keyword : keywords) {
                    if (keyword.equalsIgnoreCase(supportedKeyword)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Lazily loads the app list once per instance and returns results that wrap entries of that
     * list. recognize makes a new instance for each call, so the list is fetched again on each
     * recognition.
     */
    private static final class AppSearcher {

        private final Context context;
        private Collection<AppInfo> appList;

        public AppSearcher(Context context) {
            this.context = context;
        }

        /**
         * アプリのリストの取得(AddAppsLoader に依存する)。
         *
         * @return アプリのリスト
         */
        private static List<AppInfo> fetchAppList(Context context) {
            final ArrayList<AppInfo> apps = new ArrayList<>();
            // The latch turns the asynchronous AddAppsLoader callback into a blocking call on the
            // caller's thread.
            final CountDownLatch latch = new CountDownLatch(1);

            AddAppsLoader addAppsLoader = AddAppsLoader.getInstance(context);

            addAppsLoader.fetchApps(new AddAppsLoader.Callback() {
                @Override
                public void onAppsLoaded(List<AppInfo> appInfos) {
                    apps.addAll(appInfos);
                    latch.countDown();
                }
            });

            try {
                // Waits at most 30 seconds. On timeout or interrupt, execution continues and
                // returns whatever the callback added, possibly an empty list.
                if (!latch.await(30, TimeUnit.SECONDS)) {
                    SpLog.debug(TAG, "fetchAppList timed out");
                }
            } catch (InterruptedException e) {
                SpLog.error(TAG, "fetchAppList interrupted", e);
            }

            return apps;
        }

        private Collection<AppInfo> getAppList() {
            if (appList == null) {
                // The first result is cached for this instance, including an empty one left by a
                // timeout.
                appList = fetchAppList(context);
            }
            return appList;
        }

        /**
         * 指定された Intent で起動できるアプリを探す。 優先アクティビティとして設定されているアプリ、
         * または Intent を解決できるアプリが一つだけの場合はそのアプリが対象となる。
         *
         * @param intent アプリを起動する Intent
         * @param voiceType AppInfo を生成するときにセットする VoiceType
         * @return 見つかったアプリ。見つからない場合は null。
         */
        public RecognitionResultInfo findAppByIntent(Intent intent, VoiceType voiceType) {
            final PackageManager packageManager = context.getPackageManager();
            final List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);

            // First pass: for each activity that resolves the intent, check whether its package
            // holds a preferred-activity filter (a user default) matching the intent. The first
            // such app is returned.
            for (ResolveInfo resolveInfo : resolveInfoList) {
                final List<IntentFilter> filters = new ArrayList<IntentFilter>();
                List<ComponentName> preferredActivities = new ArrayList<>();

                packageManager.getPreferredActivities(filters, preferredActivities,
                        resolveInfo.activityInfo.packageName);
                for (IntentFilter filter : filters) {
                    // match returns a negative code on mismatch; the content resolver lets it
                    // resolve the data URI's MIME type.
                    if (filter.match(context.getContentResolver(), intent, true, TAG) >= 0) {
                        AppInfo appInfo = AppInfo.fromActivityInfo(resolveInfo.activityInfo, packageManager);
                        appInfo.voiceType = voiceType;
                        return new RecognitionResultInfo(appInfo);
                    }
                }
            }

            // With no default set, a single resolver is accepted. With zero resolvers, or several
            // and none default, null is returned; for example, two contact apps and no default
            // give null.
            if (resolveInfoList.size() == 1) {
                ResolveInfo ri = resolveInfoList.get(0);
                AppInfo appInfo = AppInfo.fromActivityInfo(ri.activityInfo, packageManager);
                appInfo.voiceType = voiceType;
                return new RecognitionResultInfo(appInfo);
            }

            return null;
        }

        /**
         * パッケージ名を指定してアプリを探す。
         *
         * @param appNameResourceId アプリのパッケージ名のリソースID
         * @param voiceType AppInfo を生成するときにセットする VoiceType
         * @return 見つかったアプリ。見つからない場合は null。
         */
        public RecognitionResultInfo findAppByName(int appNameResourceId, VoiceType voiceType) {
            String appName = context.getString(appNameResourceId);
            // Exact, case-sensitive package comparison against the cached list; the first matching
            // entry is tagged and returned.
            for (AppInfo appInfo : getAppList()) {
                if (appInfo.packageName.equals(appName)) {
                    appInfo.voiceType = voiceType;
                    return new RecognitionResultInfo(appInfo);
                }
            }
            return null;
        }

        /**
         * 設定で選択された音楽再生アプリを探し、VoiceType.MUSIC を設定する。
         *
         * @return アプリ。未設定または見つからない場合は null
         */
        public RecognitionResultInfo findPreferredMusicApp() {
            // The package selected in settings; null means no music app is chosen.
            String preferred = AppSettingsPreference.getMusicSearchAppPackage();
            if (preferred == null) {
                return null;
            }
            AppInfo result = null;
            // Walks the whole list. It clears MUSIC from any other app and tags the preferred
            // package, so the cached list ends with the preferred app as the MUSIC one. If that
            // package appears twice, the later entry is returned.
            for (AppInfo appInfo : getAppList()) {
                if (appInfo.voiceType == VoiceType.MUSIC) {
                    appInfo.voiceType = VoiceType.NONE;
                }
                if (appInfo.packageName.equals(preferred)) {
                    appInfo.voiceType = VoiceType.MUSIC;
                    result = appInfo;
                }
            }
            // When the preferred package is missing from the list, old MUSIC tags have still been
            // cleared and null is returned.
            if (result != null) {
                return new RecognitionResultInfo(result);
            }
            return null;
        }

        /**
         * Voice Type が設定されているアプリがあるかどうかを検索する。 Voice Type
         * が同じのアプリが複数あるとリストの中の最初のアプリを返す。
         *
         * @param voiceType アプリの Voice Type
         * @return 見つかったアプリ。見つからない場合は null。
         */
        public RecognitionResultInfo findAppByVoiceType(VoiceType voiceType) {
            for (AppInfo appInfo : getAppList()) {
                // Compares the tag already stored on each cached AppInfo; list order decides ties.
                if (appInfo.voiceType == voiceType) {
                    return new RecognitionResultInfo(appInfo);
                }
            }

            return null;
        }

    }

    private static final class PanelSearcher {

        private final Collection<? extends DashboardPanel> panels;

        public PanelSearcher(Collection<? extends DashboardPanel> panels) {
            this.panels = panels;
        }

        /**
         * 追加済みのパネルのタイトルとキーワードが一致するかを検索する。
         *
         * @param keywords キーワードリスト
         * @return タイトルがキーワードと一致するパネル。なければ null
         */
        public RecognitionResultInfo findPanelByTitle(Collection<String> keywords) {
            // Panels are checked in list order, and each title is compared whole and
            // case-insensitively against every keyword. The first panel whose title equals a
            // keyword wins.
            for (DashboardPanel panel : panels) {
                String title = panel.getTitle().getText();
                for (String keyword : keywords) {
                    if (keyword.equalsIgnoreCase(title)) {
                        return new RecognitionResultInfo(panel);
                    }
                }
            }
            return null;
        }
    }

    /**
     * 認識キーワードに対応する機能を探す。
     * キーワードに対応するアプリがあればそのアプリを含む RecognitionResultInfo を返し、
     * なければタイトルがキーワードと一致する Dashboard Panel を含む RecognitionResultInfo を返す。
     * いずれも見つからない場合は null を返す。
     *
     * @param keywords        認識キーワード
     * @param dashboardPanels 追加済みのDashboard Panel リスト
     * @return 対応可能な機能に対応する RecognitionResultInfo
     */
    public RecognitionResultInfo recognize(List<String> keywords,
                                           List<? extends DashboardPanel> dashboardPanels) {
        if (context == null) {
            throw new IllegalStateException(
                    "FunctionRecognizer has been already recycled");
        }

        // An empty keyword list returns null before any app list is fetched.
        if (keywords.isEmpty()) {
            return null;
        }

        // The app list is fetched during this call only if a category matched and its search reads
        // the list.
        return ResultInterpreter.interpret(context, new AppSearcher(context), new PanelSearcher(dashboardPanels),
                keywords);
    }

    /**
     * 対応可能な機能は起動可能なアプリの有無により変化するので、それを収集する。
     *
     * @return 起動可能なアプリに対応する RecognitionResultInfo のList
     */
    public List<RecognitionResultInfo> collectKeywordResults() {
        if (context == null) {
            throw new IllegalStateException(
                    "FunctionRecognizer has been already recycled");
        }

        // One searcher is shared by all categories, so the app list is fetched at most once here.
        // Tags written by one search, such as the MUSIC cleanup, are seen by the later ones.
        final AppSearcher appSearcher = new AppSearcher(context);

        List<RecognitionResultInfo> resultInfos = new ArrayList<>();
        // The result order follows NAVI, MOVIE, MUSIC, CONTACT. CONTACT always adds an entry, even
        // if it is only the add-apps placeholder.
        for (KeywordSearchableApp searchableApp : KeywordSearchableApp.values()) {
            RecognitionResultInfo resultInfo = searchableApp.search(appSearcher);
            if (resultInfo != null) {
                resultInfos.add(resultInfo);
            }
        }

        return resultInfos;
    }

    public boolean matchesMusicKeyword(List<String> keywords) {
        if (context == null) {
            throw new IllegalStateException("FunctionRecognizer has been already recycled");
        }

        // Checks only the music keyword array; no app lookup or fetch happens.
        return ResultInterpreter.MUSIC.matchesKeywords(context, keywords);
    }
}
