/*
 * Writes the content read record for a vid. It updates the existing row when an old record is
 * given and inserts a new row otherwise, each inside a single transaction.
 */
package com.draratro.snc.ad.loader.adnetwork

import app.record.ContentReadRecord
import app.record.ContentReadRecordDaoImpl

class UpdateContentReadRecordTask(private val dao: SNCAdContentReadRecordDAO,
                                  private val oldRecord: ContentReadRecord?,
                                  private val newRecord: ContentReadRecord,
                                  private val vid: String) : Runnable {
    override fun run() {
        // The old record is changed in place, taking count, latest and expiry from newRecord, so
        // the caller's object then matches the stored values.
        oldRecord?.let {
            it.apply {
                count = newRecord.count
                latest = newRecord.latest
                expiry = newRecord.expiry
            }
            // Updates the existing record inside a transaction.
            val daoImpl = dao.dao as ContentReadRecordDaoImpl
            daoImpl.db.assertNotSuspendingTransaction()
            daoImpl.db.beginTransaction()
            try {
                daoImpl.updateAdapter.handle(it)
                daoImpl.db.setTransactionSuccessful()
            } finally {
                daoImpl.db.endTransaction()
            }
            // Returning here keeps the insert branch from running after an update.
            return
        }

        newRecord.let {
            // The inserted row takes vid from the constructor and starts count at 1, so
            // newRecord's own vid and count are not used.
            val record = ContentReadRecord(vid, 1, it.latest, it.expiry)
            // Inserts the first read record inside a transaction.
            val daoImpl = dao.dao as ContentReadRecordDaoImpl
            daoImpl.db.assertNotSuspendingTransaction()
            daoImpl.db.beginTransaction()
            try {
                daoImpl.insertionAdapter.insert(record)
                daoImpl.db.setTransactionSuccessful()
            } finally {
                daoImpl.db.endTransaction()
            }
        }
    }
}
