/*
 * Drives OpenVPNClient only through FeatureGate.reportState and checks what the screen shows:
 * status text, progress value and colour, whether the mode toggle is enabled, and whether a timer
 * exists. The static listener list and the stored state are cleared around every test, because a
 * stored state would otherwise be replayed into the next activity.
 */
package app.archive;

import static org.junit.Assert.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import dev.master.jiodubai.R;
import master.ds.app.activities.OpenVPNClient;
import vpn.ConnectionState;
import vpn.FeatureGate;

@RunWith(RobolectricTestRunner.class)
public class StatusDisplayTest {
    ActivityController<OpenVPNClient> c;

    /**
     * Runs both before and after each test; clearing lastTunnel stops addListener from replaying
     * an earlier test's state.
     */
    @Before @After public void reset() {
        if (c != null) c.destroy();
        FeatureGate.listeners.clear();
        FeatureGate.lastTunnel = FeatureGate.lastDetail = null; FeatureGate.lastState = null;
    }

    OpenVPNClient start() {
        c = Robolectric.buildActivity(OpenVPNClient.class).setup();
        return c.get();
    }

    static void report(ConnectionState s) {
        // The name is non-null, so this state is stored and replayed to later listeners.
        FeatureGate.reportState("", "", 0, s);
    }

    static void check(OpenVPNClient a, int text, float progress, boolean enabled) {
        assertEquals(a.getString(text), a.statusText.getText().toString());
        assertEquals(progress, a.progressBar.progress, 0);
        assertEquals(enabled, a.modeToggle.isEnabled());
    }

    @Test
    public void statusFollowsReportedStates() {
        OpenVPNClient a = start();
        // Progress steps through 30, 55 and 100. The toggle stays disabled until DISCONNECTED,
        // which resets progress to 0, restores the start colour and drops the timer.
        report(ConnectionState.WAITING);
        check(a, R.string.wait, 30, false);
        report(ConnectionState.CONNECTING);
        check(a, R.string.connecting, 55, false);
        report(ConnectionState.CONNECTED);
        check(a, R.string.connected, 100, false);
        assertEquals(a.getColor(R.color.master_stop_bg), a.progressBar.color);
        assertNotNull(a.timer);
        report(ConnectionState.DISCONNECTED);
        check(a, R.string.disconnected, 0, true);
        assertEquals(a.getColor(R.color.master_start_bg), a.progressBar.color);
        assertNull(a.timer);
    }

    @Test
    public void screenOpenedAfterTheStateShowsIt() {
        // Reported before the activity exists, so only the replay in addListener can make it show.
        report(ConnectionState.CONNECTED);
        check(start(), R.string.connected, 100, false);
    }

    @Test
    public void timerWritesOnlyWhileConnected() throws Exception {
        OpenVPNClient a = start();
        a.timerText.setText("x");
        // Run while not connected, the timer leaves the text as it was.
        new ConnectionTimer(a).run();
        assertEquals("x", a.timerText.getText().toString());
        report(ConnectionState.CONNECTED);
        // the started timer writes its hidden (empty) format
        for (int i = 0; i < 250 && a.timerText.length() > 0; i++) {
            // Waits up to about 5 s, idling the main looper so work queued on the main thread can
            // run.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("", a.timerText.getText().toString());
    }
}
