/*
 * Covers the traffic helpers: services' recordStats feeding the NetworkStats tx and rx sample
 * windows, TrafficMonitor totals and rate text, and FileSizeFormat units. The static window state
 * is reset before and after each test.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.List;

import master.ds.app.service.UDPService;
import master.ds.app.service.VPNService;

@RunWith(RobolectricTestRunner.class)
public class TrafficTest {
    @Before @After public void reset() {
        NetworkStats.initialized = false; NetworkStats.txSamples.clear(); NetworkStats.rxSamples.clear();
    }

    @Test
    public void servicesRecordIntoSampleWindows() {
        NetworkStats.init();
        // Only two samples are recorded, yet they land in slots 58 and 59, so init must leave the
        // window already full.
        Robolectric.buildService(UDPService.class).create().get().recordStats(5L, 7L);
        Robolectric.buildService(VPNService.class).get().recordStats(1L, 2L);
        assertEquals(List.of(5L, 1L), NetworkStats.txSamples.subList(58, 60));
        assertEquals(List.of(7L, 2L), NetworkStats.rxSamples.subList(58, 60));
    }

    @Test
    public void windowKeepsItsLength() {
        NetworkStats.init();
        UDPService u = Robolectric.buildService(UDPService.class).create().get();
        for (long i = 1; i <= 100; i++) u.recordStats(i, i);
        assertEquals(NetworkStats.WINDOW, NetworkStats.rxSamples.size());
        // 100 samples pushed through a 60-slot window leave 41 to 100, so the oldest kept is 41.
        assertEquals(41L, (long) NetworkStats.rxSamples.get(0));
    }

    @Test
    public void monitorAddsAndFormats() {
        TrafficStats.TrafficMonitor m = new TrafficStats.TrafficMonitor();
        m.addTx(1000);
        m.addTx(24);
        m.addRx(3);
        // 1000 + 24 bytes make 1024, shown as 1.0 KB; the 3 rx bytes shown in bits make 24.
        assertEquals("1.0 KB/s", m.formatBytesPerSecond(m.txTotal, false));
        assertEquals("24 bit/s", m.formatBytesPerSecond(m.rxTotal, true));
    }

    @Test
    public void sizesAtUnitBoundaries() {
        assertEquals("1023 B", FileSizeFormat.formatSize(1023));
        assertEquals("1.0 KB", FileSizeFormat.formatSize(1024));
        assertEquals("1.0 MB", FileSizeFormat.formatSize(1 << 20));
        assertEquals("1.0 GB", FileSizeFormat.formatSize(1 << 30));
        // GB is the largest unit, so 2^40 bytes prints as 1024.0 GB.
        assertEquals("1024.0 GB", FileSizeFormat.formatSize(1L << 40));
    }
}
