/*
 * Drives the traffic graph under Robolectric from the first sample to teardown. UDPService records
 * one sample into NetworkStats, and the OpenVPNClient activity hosts GraphFragment. The test
 * checks the chart's two series and their newest values, then waits for a background refresh to
 * swap in new entry lists. Last, DataRefresher must end on its own once the activity is finishing.
 */
package master.ds.app.fragment;

import static org.junit.Assert.*;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.core.NetworkStats;
import dev.master.jiodubai.R;
import master.ds.app.activities.OpenVPNClient;
import master.ds.app.service.UDPService;
import refresh.DataRefresher;
import vpn.FeatureGate;

@RunWith(RobolectricTestRunner.class)
public class GraphFragmentTest {
    /**
     * Runs both before and after each test because FeatureGate and NetworkStats hold static state
     * that would otherwise carry into later tests.
     */
    @Before @After public void reset() {
        FeatureGate.listeners.clear();
        FeatureGate.lastTunnel = FeatureGate.lastDetail = null; FeatureGate.lastState = null;
        NetworkStats.initialized = false; NetworkStats.txSamples.clear(); NetworkStats.rxSamples.clear();
    }

    @Test
    public void chartShowsSamplesAndOutlivesFailedRefresh() throws Exception {
        NetworkStats.init();
        Robolectric.buildService(UDPService.class).create().get().recordStats(2048L, 4096L);
        ActivityController<OpenVPNClient> c = Robolectric.buildActivity(OpenVPNClient.class).setup();
        GraphFragment f = (GraphFragment) c.get().getFragmentManager().findFragmentById(R.id.graph_container);
        assertEquals(2, f.chart.getData().i.size());
        for (ILineDataSet s : f.chart.getData().i) assertEquals(NetworkStats.WINDOW, s.getEntryCount());
        // Index 59 is read as the newest slot. 4096 received bytes plot as 4 and 2048 sent as 2,
        // so values are expected in units of 1024.
        assertEquals(4f, f.downEntries.get(59).getY(), 0);
        assertEquals(2f, f.upEntries.get(59).getY(), 0);
        // each refresh meets Color.parseColor("") and fails; the screen stays
        Object first = f.downEntries;
        // Polls at most 250 times at 20 ms, about 5 s, idling the main looper so posted refresh
        // work runs. A new list object marks a finished refresh.
        for (int i = 0; i < 250 && f.downEntries == first; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotSame(first, f.downEntries);
        assertFalse(c.get().isFinishing());
        c.get().finish();
        Thread t = new Thread(new DataRefresher(f)); // ends once the screen closes
        t.start();
        // join is bounded at 3 s, so a refresher that never notices the finishing activity fails
        // the isAlive check instead of hanging the test.
        t.join(3000);
        assertFalse(t.isAlive());
        c.destroy();
    }
}
