/*
 * Builds the three Room statement adapters for the SNCAdContentReadRecord table on the database it
 * is given, and exposes them as public fields for callers to run. In each adapter, createQuery
 * supplies the SQL and bind fills its placeholders from a ContentReadRecord, in the column order
 * vid, count, latest, expiry.
 */
package app.record;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * The statements on the table SNCAdContentReadRecord (vid, count, latest, expiry), keyed by vid.
 */
public final class ContentReadRecordDaoImpl implements ContentReadRecordDao {

    /**
     * All three adapters are built on this database, so their statements run against it.
     */
    public final RoomDatabase db;

    public final EntityInsertionAdapter<ContentReadRecord> insertionAdapter;

    public final EntityDeletionOrUpdateAdapter<ContentReadRecord> deletionAdapter;

    public final EntityDeletionOrUpdateAdapter<ContentReadRecord> updateAdapter;

    public ContentReadRecordDaoImpl(RoomDatabase db) {
        this.db = db;
        // INSERT OR REPLACE makes this an upsert: a record whose vid already has a row replaces
        // that whole row.
        this.insertionAdapter = new EntityInsertionAdapter<ContentReadRecord>(db) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `SNCAdContentReadRecord` (`vid`,`count`,`latest`,`expiry`) VALUES (?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, ContentReadRecord value) {
                // Bind indexes are 1-based and follow the column list of the query above. Changing
                // the query's column order without changing these indexes would store values in
                // the wrong columns.
                stmt.bindString(1, value.getVideoId());
                stmt.bindLong(2, value.getCount());
                stmt.bindLong(3, value.getLatest());
                stmt.bindLong(4, value.getExpiry());
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ContentReadRecord>(db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `SNCAdContentReadRecord` WHERE `vid` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, ContentReadRecord value) {
                stmt.bindString(1, value.getVideoId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ContentReadRecord>(db) {
            @Override
            protected String createQuery() {
                // With UPDATE OR ABORT, a constraint violation aborts the statement and undoes its
                // changes. A vid with no row updates nothing.
                return "UPDATE OR ABORT `SNCAdContentReadRecord` SET `vid` = ?,`count` = ?,`latest` = ?,`expiry` = ? WHERE `vid` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, ContentReadRecord value) {
                stmt.bindString(1, value.getVideoId());
                stmt.bindLong(2, value.getCount());
                stmt.bindLong(3, value.getLatest());
                stmt.bindLong(4, value.getExpiry());
                // Index 5 is the WHERE key. It takes the same vid as index 1, so the row's key is
                // never changed by an update.
                stmt.bindString(5, value.getVideoId());
            }
        };
    }
}
