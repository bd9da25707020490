/*
 * Checks FeatureGate together with VPNService. State changes and recorded traffic set the
 * notification text. STOPPED drops the notification builder, and a later startTunnel makes a new
 * one. stateText must map states to their strings. recordStats must pass running totals and the
 * latest sample to StatusListeners while skipping other entries in the listener list.
 */
package vpn;

import static org.junit.Assert.*;

import android.app.Notification;
import android.app.NotificationManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import app.archive.AddressPool;
import dev.master.jiodubai.R;
import master.ds.app.service.VPNService;

@RunWith(RobolectricTestRunner.class)
public class FeatureGateTest {
    @Before @After public void reset() {
        FeatureGate.listeners.clear();
        FeatureGate.lastTunnel = FeatureGate.lastDetail = null; FeatureGate.lastState = null;
        FeatureGate.totalTx = FeatureGate.totalRx = 0;
        VPNService.connected = false;
    }

    static String text(VPNService s) {
        // String.valueOf turns a missing text into "null" rather than throwing.
        return String.valueOf(s.notificationBuilder.build().extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void vpnServiceShowsTrafficUntilTornDown() {
        VPNService s = Robolectric.buildService(VPNService.class).get();
        // onCreate's getSystemService("") is null: the manager is set here
        s.notificationManager = s.getSystemService(NotificationManager.class);
        s.thread = new Thread(); // a session runs (RestartTask sets it)
        FeatureGate.reportState("", "", 0, ConnectionState.CONNECTED);
        s.onStateChange("", "", 0, ConnectionState.CONNECTED, null);
        assertEquals(s.getString(R.string.connected), text(s));
        FeatureGate.recordStats(3, 4);
        // Recorded traffic replaces the connected text while the first builder is in use.
        assertEquals("", text(s));
        s.onStateChange("", "", 0, ConnectionState.STOPPED, null);
        // STOPPED drops the builder; startTunnel(CONNECTED) then builds a new one, whose connected
        // text survives later traffic.
        assertNull(s.notificationBuilder);
        s.startTunnel(ConnectionState.CONNECTED, null);
        FeatureGate.recordStats(3, 4);
        assertEquals(s.getString(R.string.connected), text(s));
    }

    @Test
    public void stateTextReadsOrdinals() {
        VPNService s = Robolectric.buildService(VPNService.class).get();
        assertEquals(s.getString(R.string.disconnected), s.stateText(ConnectionState.DISCONNECTED));
        assertEquals(s.getString(R.string.connecting), s.stateText(ConnectionState.CONNECTING));
    }

    @Test
    public void trafficListenersGetRunningTotals() {
        long[] got = new long[4];
        // The list also holds a non-StatusListener entry, which recordStats must pass over without
        // failing.
        FeatureGate.listeners.add(new AddressPool(null));
        FeatureGate.addListener((FeatureGate.StatusListener) (tt, rt, tx, rx) -> {
            got[0] = tt; got[1] = rt; got[2] = tx; got[3] = rx;
        });
        FeatureGate.recordStats(3, 4);
        FeatureGate.recordStats(5, 6);
        // Totals add up across calls, 3+5 = 8 sent and 4+6 = 10 received, while the last two slots
        // hold only the latest 5 and 6.
        assertArrayEquals(new long[] {8, 10, 5, 6}, got);
    }
}
