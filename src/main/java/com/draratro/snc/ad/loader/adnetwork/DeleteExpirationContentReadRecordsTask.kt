/*
 * Deletes every content read record whose expiry lies before the given date. run first reads all
 * rows into memory and closes the cursor and the query. It then deletes each expired row in its
 * own transaction through the DAO's deletion adapter. Because each row has its own transaction, a
 * deletion that throws leaves the earlier deletions committed.
 */
package com.draratro.snc.ad.loader.adnetwork

import app.record.ContentReadRecord
import app.record.ContentReadRecordDaoImpl
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.Date

class DeleteExpirationContentReadRecordsTask(private val dao: SNCAdContentReadRecordDAO, private val date: Date) : Runnable {
    override fun run() {
        val daoImpl = dao.dao as ContentReadRecordDaoImpl
        val query = RoomSQLiteQuery.acquire("SELECT * FROM SNCAdContentReadRecord", 0)
        daoImpl.db.assertNotSuspendingTransaction()
        val cursor = DBUtil.query(daoImpl.db, query, false, null)
        val records = try {
            val vidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "vid")
            val countIndex = CursorUtil.getColumnIndexOrThrow(cursor, "count")
            val latestIndex = CursorUtil.getColumnIndexOrThrow(cursor, "latest")
            val expiryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "expiry")
            // The list is sized from the cursor's row count, and the finally block releases the
            // cursor and the query even if a column is missing.
            val list = ArrayList<ContentReadRecord>(cursor.count)
            while (cursor.moveToNext()) {
                list.add(
                    ContentReadRecord(
                        cursor.getString(vidIndex),
                        cursor.getInt(countIndex),
                        cursor.getLong(latestIndex),
                        cursor.getLong(expiryIndex)
                    )
                )
            }
            list
        } finally {
            cursor.close()
            query.release()
        }
        records.forEach {
            // expiry is read as epoch milliseconds. With date at 1001 ms, a record expiring at
            // 1000 is deleted, while one expiring at exactly 1001 is kept because after is strict.
            val expiry = Date(it.expiry)
            if (date.after(expiry)) {
                // Deletes the expired record inside a transaction.
                val deleteDao = dao.dao as ContentReadRecordDaoImpl
                deleteDao.db.assertNotSuspendingTransaction()
                deleteDao.db.beginTransaction()
                try {
                    deleteDao.deletionAdapter.handle(it)
                    deleteDao.db.setTransactionSuccessful()
                } finally {
                    deleteDao.db.endTransaction()
                }
            }
        }
    }
}
