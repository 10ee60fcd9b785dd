/*
 * Looks up a content read record by vid through the Room DAO of the shared mediation database.
 * findRecord queues the query on a single-thread executor owned by each instance and blocks the
 * calling thread on a latch. The update and delete tasks reach the same DAO through the internal
 * dao field.
 */
package com.draratro.snc.ad.loader.adnetwork

import app.record.ContentReadRecord
import app.record.ContentReadRecordDaoImpl
import app.record.MediationDatabaseHolder
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import com.draratro.snc.ad.database.SNCAdMediationDatabase
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class SNCAdContentReadRecordDAO {
    private val database = MediationDatabaseHolder.instance as SNCAdMediationDatabase
    internal val dao = database.contentReadRecordDao()
    /**
     * Each instance has one worker thread, so the lookups made through one object run one after
     * another.
     */
    private val executor = Executors.newSingleThreadExecutor()

    // Runs the lookup on the executor and waits up to 3 seconds for its result.
    fun findRecord(vid: String): ContentReadRecord? {
        var record: ContentReadRecord? = null
        val latch = CountDownLatch(1)
        executor.execute {
            val daoImpl = dao as ContentReadRecordDaoImpl
            val query = RoomSQLiteQuery.acquire("SELECT * FROM SNCAdContentReadRecord where vid = ? ", 1)
            if (vid == null) {
                query.bindNull(1)
            } else {
                query.bindString(1, vid)
            }
            daoImpl.db.assertNotSuspendingTransaction()
            var found: ContentReadRecord? = null
            val cursor = DBUtil.query(daoImpl.db, query, false, null)
            try {
                val vidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "vid")
                val countIndex = CursorUtil.getColumnIndexOrThrow(cursor, "count")
                val latestIndex = CursorUtil.getColumnIndexOrThrow(cursor, "latest")
                val expiryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "expiry")
                // Only the first matching row is read; when no row matches, the result stays null.
                if (cursor.moveToFirst()) {
                    found = ContentReadRecord(
                        cursor.getString(vidIndex),
                        cursor.getInt(countIndex),
                        cursor.getLong(latestIndex),
                        cursor.getLong(expiryIndex)
                    )
                }
            } finally {
                cursor.close()
                query.release()
            }
            record = found
            latch.countDown()
        }
        // Blocks the caller until the query counts down or 3 seconds pass; after that the method
        // returns without waiting any longer.
        latch.await(3L, TimeUnit.SECONDS)
        return record
    }
}
