package usage;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import usage.status.ModeSwitchListener;
import usage.status.UsageStatusManager;

@RunWith(RobolectricTestRunner.class)
public class UsageObservableTest {

    @Test
    public void nestedUsesStartAndEndTheScannerOnceThroughTheStatusManager() {
        List<String> calls = new ArrayList<>();
        UsageObserver observer = new UsageObserver() {
            @Override
            public void beginUse() {
                calls.add("begin");
            }

            @Override
            public void endUse() {
                calls.add("end");
            }
        };
        UsageObservable.INSTANCE.addObserver(observer);
        // the document module hands usage changes on like this (DocumentApplication)
        UsageStatusManager.setUsageStatusImpl(new ModeSwitchListener() {
            @Override
            public void startUsage() {
                UsageObservable.INSTANCE.beginUse();
            }

            @Override
            public void stopUsage() {
                UsageObservable.INSTANCE.endUse();
            }
        });

        UsageStatusManager.startUsage();
        UsageStatusManager.startUsage();
        UsageStatusManager.stopUsage();
        assertEquals(List.of("begin"), calls);
        UsageStatusManager.stopUsage();
        assertEquals(List.of("begin", "end"), calls);
    }
}
