package com.draratro.snc.ad.loader.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

import app.record.ContentReadRecord;
import app.record.MediationDatabaseHolder;

/**
 * The ad SDK keeps how often each ad content was read, and until when, in its database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentReadRecordTest {

    private SNCAdContentReadRecordDAO dao;

    @Before
    public void setUp() {
        MediationDatabaseHolder.instance = null;
        MediationDatabaseHolder.init(RuntimeEnvironment.getApplication());
        dao = new SNCAdContentReadRecordDAO();
    }

    @After
    public void tearDown() {
        MediationDatabaseHolder.instance.close();
        MediationDatabaseHolder.instance = null;
    }

    /** The tasks are the SDK's background work: the database refuses the main thread. */
    private static void runInBackground(Runnable task) throws InterruptedException {
        Thread thread = new Thread(task);
        thread.start();
        thread.join(10000);
    }

    @Test
    public void firstReadIsStoredThenUpdatedThenExpires() throws Exception {
        assertNull(dao.findRecord("vid-1"));

        // a first read always counts 1, whatever the new record says
        runInBackground(new UpdateContentReadRecordTask(dao, null, new ContentReadRecord("vid-1", 7, 1000L, 5000L), "vid-1"));
        assertEquals(new ContentReadRecord("vid-1", 1, 1000L, 5000L), dao.findRecord("vid-1"));

        ContentReadRecord old = dao.findRecord("vid-1");
        runInBackground(new UpdateContentReadRecordTask(dao, old, new ContentReadRecord("vid-1", 2, 2000L, 9000L), "vid-1"));
        assertEquals(new ContentReadRecord("vid-1", 2, 2000L, 9000L), dao.findRecord("vid-1"));

        runInBackground(new UpdateContentReadRecordTask(dao, null, new ContentReadRecord("vid-2", 1, 2000L, 20000L), "vid-2"));

        // only records whose expiry lies before the date are deleted; one at the date stays
        runInBackground(new DeleteExpirationContentReadRecordsTask(dao, new Date(9000L)));
        assertEquals(2, dao.findRecord("vid-1").getCount());
        runInBackground(new DeleteExpirationContentReadRecordsTask(dao, new Date(9001L)));
        assertNull(dao.findRecord("vid-1"));
        assertEquals(20000L, dao.findRecord("vid-2").getExpiry());
    }
}
