/*
 * Keeps the set of apps offered in Add Apps in a SQLite table of class name, package name and
 * voice type, with the class name as primary key. When the database is first created, the table is
 * seeded with launcher activities whose package appears in a resource list. getEntries loads the
 * rows once into an in-memory set. After that, addEntry, updateEntry and removeEntry write each
 * change to the table and mirror it in that set. Each of those methods closes the database before
 * returning.
 */
package com.draratro.songpal.app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.addapps.AddAppsLoader;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * To control the list of application which is acceptable in Add Apps.
 */
public class AddAppsDatabaseHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "AUDIOCOMPANION_APPLICATION_PACKAGE_NAME_LIST";

    private static final String TABLE_NAME = "PACKAGE_NAME_LIST";

    /**
     * onUpgrade commits an empty transaction, so raising this version leaves the schema and rows
     * unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * CLASS, PACKAGE and TYPE are created in this order. getEntries depends on it because it reads
     * columns 0, 1 and 2 by position.
     */
    private static final String KEY_CLASS = "CLASS";
    private static final String KEY_PACKAGE = "PACKAGE";
    private static final String KEY_TYPE = "TYPE";
    private final String logTag = getClass().getSimpleName();

    private Context context;

    /**
     * A cache of the table rows, null until getEntries first loads it. It is a HashSet, so
     * AppEntry.equals makes the class name the key.
     */
    private Set<AppEntry> entries = null;

    public AddAppsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Table creation and the seed insert share one transaction. If either throws,
        // setTransactionSuccessful is never reached, nothing is committed and the error is only
        // logged.
        db.beginTransaction();
        try {
            String createSql = String.format(
                    "CREATE TABLE %s (%s TEXT PRIMARY KEY , %s TEXT , %s INTEGER )",
                    TABLE_NAME, KEY_CLASS, KEY_PACKAGE, KEY_TYPE);
            db.execSQL(createSql);
            SpLog.debug(logTag, "executed: " + createSql);

            StringBuilder initSql = new StringBuilder(
                    String.format("INSERT INTO %s (%s, %s, %s) VALUES ",
                            TABLE_NAME, KEY_CLASS, KEY_PACKAGE, KEY_TYPE));
            // With no matching installed apps the INSERT is skipped, because a VALUES clause with
            // no rows would be invalid SQL.
            if (0 < queryInstalledApps().size()) {
                for (AppEntry appEntry : queryInstalledApps()) {
                    // Each app appends "('class', 'package', 'type')," to the statement.
                    // Locale.ENGLISH keeps the %d digits ASCII.
                    initSql.append(String.format(Locale.ENGLISH, "('%s', '%s', '%d'),",
                            appEntry.className,
                            appEntry.packageName,
                            appEntry.voiceType.getValue()));
                }
                // Replaces the final trailing comma with a semicolon. Two rows, for example, end
                // as "...('a', 'p', '0'),('b', 'q', '1');".
                initSql.replace(initSql.length() - 1, initSql.length(), ";");
                db.execSQL(initSql.toString());
                SpLog.debug(logTag, "executed: " + initSql);
            }
            db.setTransactionSuccessful();
        } catch (IllegalStateException | SQLException e) {
            SpLog.logException(logTag, e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        try {
            db.setTransactionSuccessful();
        } catch (IllegalStateException | SQLException e) {
            SpLog.logException(logTag, e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns one entry for each launcher activity whose package is in the add_apps_package_names
     * array. A package with several launcher activities yields several entries, each with its own
     * class name.
     */
    private List<AppEntry> queryInstalledApps(){

        // Create a set of package names which can launch
        final Set<String> packageNames =
                new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.add_apps_package_names)));

        // Create launch intent
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Create query to get installed application list
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.GET_META_DATA);

        // Create application list which is assumed to be ClassNames and PackageNames
        List<AppEntry> entries = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfoList) {
            if (packageNames.contains(resolveInfo.activityInfo.packageName)) {
                AddAppsLoader.VoiceType voiceType = AddAppsLoader.VoiceType.NONE;

                // Only the package named by add_apps_music_voice_package gets MUSIC; every other
                // listed package gets NONE.
                if (TextUtils.equals(resolveInfo.activityInfo.packageName,
                        context.getResources().getString(R.string.add_apps_music_voice_package))) {
                    voiceType = AddAppsLoader.VoiceType.MUSIC;
                }
                entries.add(new AppEntry(resolveInfo.activityInfo.name,
                        resolveInfo.activityInfo.packageName,
                        voiceType));
            }
        }

        return entries;
    }

    /**
     * Inserts one row and adds the entry to the cache. It returns false only when an
     * IllegalStateException or SQLException reaches this catch.
     */
    public boolean addEntry(AppEntry entry)
    {
        // Get database and do transaction
        final SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();

            // Insert Package Name and Class Name and voice type
            final ContentValues values = new ContentValues();
            values.put(KEY_CLASS, entry.className);
            values.put(KEY_PACKAGE, entry.packageName);
            values.put(KEY_TYPE, entry.voiceType.getValue());
            db.insert(TABLE_NAME, null, values);
            db.setTransactionSuccessful();
            entries.add(entry);
        } catch (IllegalStateException | SQLException e) {
            SpLog.logException(logTag, e);
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    /**
     * Changes only the TYPE column of the row with a matching CLASS. The stored package name is
     * left as it was.
     */
    public boolean updateEntry(AppEntry entry)
    {
        // Get database and do transaction
        final SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Update Voice type
            final ContentValues values = new ContentValues();
            values.put(KEY_TYPE, entry.voiceType.getValue());
            db.update(TABLE_NAME, values, KEY_CLASS + " = ?", new String[] { entry.className });
            db.setTransactionSuccessful();
            // Entries are equal by class name, so drop the stale one before adding
            entries.remove(entry);
            entries.add(entry);
        } catch (IllegalStateException | SQLException e) {
            SpLog.logException(logTag, e);
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    /**
     * Deletes by class name alone, so the package and voice type of the argument are ignored.
     */
    public boolean removeEntry(AppEntry entry)
    {
        // Get database and do transaction
        final SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_NAME, KEY_CLASS + " = ?", new String[] { entry.className });
            db.setTransactionSuccessful();
            entries.remove(entry);
        } catch (IllegalStateException | SQLException e) {
            SpLog.logException(logTag, e);
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    public Set<String> getClassNames()
    {
        // Class Name cannot be duplicate so make unique class name list via Set
        Set<String> classNames = new HashSet<>();
        // Reads through getEntries, so the first call may load the table.
        for(AppEntry appEntry : getEntries()) {
            classNames.add(appEntry.className);
        }

        return classNames;
    }

    /**
     * The first call creates the cache and fills it from the table ordered by CLASS. Later calls
     * copy the cache without touching the database. The returned list is new on each call and
     * follows HashSet order, not the ORDER BY.
     */
    public ArrayList<AppEntry> getEntries() {
        if (entries != null) {
            return new ArrayList<>(entries);
        } else {
            // The cache is assigned before the query runs. If the query throws, the cache stays
            // empty, and later calls return it without trying the database again.
            entries = new HashSet<>();
        }

        final SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, KEY_CLASS);
            if (cursor != null) {
                // On an empty cursor, moveToFirst leaves the position after the last row, so the
                // loop body never runs.
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    AppEntry appEntry = new AppEntry(
                            cursor.getString(0),
                            cursor.getString(1),
                            AddAppsLoader.VoiceType.fromValue(cursor.getInt(2))
                    );
                    entries.add(appEntry);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (SQLiteException e) {
            SpLog.logException(logTag, e);
        } finally {
            db.close();
        }

        return new ArrayList<>(entries);
    }

    /**
     * An entry's identity is its class name alone. equals and hashCode ignore the package and
     * voice type, which is what lets updateEntry swap a cached entry for its new version.
     */
    public static class AppEntry
    {
        public final String packageName;
        public final String className;
        public final AddAppsLoader.VoiceType voiceType;

        /**
         * The constructor takes className first, the reverse of the field order.
         */
        public AppEntry(String className, String packageName, AddAppsLoader.VoiceType voiceType) {
            this.packageName = packageName;
            this.className = className;
            this.voiceType = voiceType;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AppEntry appEntry = (AppEntry) o;

            // Two null class names count as equal.
            return !(className != null ? !className.equals(appEntry.className) : appEntry.className != null);

        }

        @Override
        public int hashCode() {
            return className != null ? className.hashCode() : 0;
        }
    }
}
