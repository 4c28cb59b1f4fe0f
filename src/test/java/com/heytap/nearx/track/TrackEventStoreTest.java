package com.heytap.nearx.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.heytap.nearx.track.event.DurationTrackEvent;
import com.heytap.nearx.track.event.ITrackEvent;
import com.heytap.nearx.track.internal.storage.TrackDbManager;
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J18 tracking: an event committed to a module's context passes the module's event rules and is
 * kept in the module's own database on the device (nothing is sent from here).
 */
@RunWith(RobolectricTestRunner.class)
public class TrackEventStoreTest {

    @Test
    public void aCommittedEventIsKeptInTheModulesDatabaseWithItsProperties() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NearxTrackHelper.init(app, new NearxTrackHelper.TrackConfig.Builder().build(new ApkBuildInfo("", "")));
        TrackContext module = TrackContext.create(20001L);

        new DurationTrackEvent<ITrackEvent>("scan", "code_opened").put("source", "assistant").start().commit(module);

        List<? extends TrackCoreAllNetBean> stored = null;
        for (int i = 0; i < 100 && stored == null; i++) {
            Thread.sleep(50);
            AtomicReference<List<? extends TrackCoreAllNetBean>> found = new AtomicReference<>();
            CountDownLatch answered = new CountDownLatch(1);
            TrackDbManager.Companion.getInstance().getTrackDataDb(20001L)
                    .queryBeanList(0L, 10, TrackCoreAllNetBean.class, list -> {
                        found.set(list);
                        answered.countDown();
                        return Unit.INSTANCE;
                    });
            assertTrue(answered.await(5, TimeUnit.SECONDS));
            stored = found.get();
        }
        assertNotNull("the event was not stored", stored);
        assertEquals(1, stored.size());
        assertEquals("scan", stored.get(0).getEventType());
        assertEquals("code_opened", stored.get(0).getEventId());
        JSONObject info = new JSONObject(stored.get(0).getEventInfo());
        assertEquals("assistant", info.getString("source"));
        assertTrue(info.has("$duration"));
    }
}
