package com.oplus.scanner.common.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import imageusage.UseImageInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The privacy page's picture-use counts: each window counts the uses from its start up to now. */
@RunWith(RobolectricTestRunner.class)
public class UseImageInfoDaoTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void usesAreCountedInEveryWindowThatHoldsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final UseImageInfoDao dao = AppDatabase.Companion.getDatabase(app).getUserDao();
        final long now = 1000 * DAY;
        ExecutorService worker = Executors.newSingleThreadExecutor();
        UseImageInfoDao.TimeRangeCounts counts = worker.submit(() -> {
            dao.insert(new UseImageInfo("1", now - 2 * DAY, 0));
            dao.insert(new UseImageInfo("3", now - 20 * DAY, 0));
            dao.insert(new UseImageInfo("5", now - 200 * DAY, 0));
            dao.insert(new UseImageInfo("6", now + DAY, 0));
            return dao.countByRange(now - 7 * DAY, now - 30 * DAY, now - 90 * DAY, now - 365 * DAY, now);
        }).get();
        worker.shutdown();

        assertEquals(new UseImageInfoDao.TimeRangeCounts(1, 2, 2, 3), counts);
    }
}
