/*
 * Checks VPNService through the activity's connect button and through its own lifecycle and
 * notification. onCreate fails part way, so the test quits the started handler thread and supplies
 * the notification manager itself. It marks a session as running by setting thread. Starts must
 * replace the poller thread. Each ConnectionState then drives the foreground notification and the
 * service's FeatureGate listener, and onDestroy must end the last poller.
 */
package master.ds.app.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import master.ds.app.activities.OpenVPNClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import vpn.*;

@RunWith(RobolectricTestRunner.class)
public class VPNServiceTest {
    @Test
    public void connectButtonWithToggleOffStartsThenStopsVPNService() {
        // A null prepare result means no consent is needed, so the first click starts VPNService
        // at once and no dialog result has to be fed back.
        ShadowVpnService.setPrepareResult(null);
        OpenVPNClient a = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        a.findViewById(dev.master.jiodubai.R.id.connect_btn).performClick();
        ShadowApplication app = shadowOf(a.getApplication());
        assertEquals(VPNService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        a.findViewById(dev.master.jiodubai.R.id.connect_btn).performClick();
        assertEquals(VPNService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void notificationFollowsStates() throws Exception {
        // Clears FeatureGate's shared listeners and tunnel, since the test asserts on listener
        // membership.
        FeatureGate.listeners.clear();
        FeatureGate.lastTunnel = null;
        ServiceController<VPNService> c = Robolectric.buildService(VPNService.class);
        assertThrows(NullPointerException.class, c::create); // BaseVpnService.onCreate: getSystemService("")
        VPNService s = c.get();
        // onCreate created the handler thread before it threw; quitting it keeps it from outliving
        // the test.
        s.handlerThread.quit();
        // its own getSystemService(NOTIFICATION_CHANNEL = "") is null too
        s.notificationManager = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
        // With thread null, state changes are ignored, so the test thread is set to mark a session
        // as running.
        s.thread = Thread.currentThread();
        s.onStartCommand(new android.content.Intent(), 0, 1); // starts a poller, then startTunnel(CONNECTING)
        Thread first = s.pollThread;
        s.onStartCommand(new android.content.Intent(), 0, 2);
        // The second start must end the first poller within 5 s.
        first.join(5000);
        assertFalse(first.isAlive());
        assertNotNull(shadowOf(s).getLastForegroundNotification());
        s.onStateChange("t", "", 0, ConnectionState.CONNECTED, null);
        assertTrue(FeatureGate.listeners.contains(s.statusListener));
        // The notification is posted under the id NOTIFICATION_CHANNEL.hashCode().
        Notification n = shadowOf(s.notificationManager).getNotification(VPNService.NOTIFICATION_CHANNEL.hashCode());
        assertEquals(s.getString(dev.master.jiodubai.R.string.connected), shadowOf(n).getContentText());
        // STOPPED must cancel the notification and remove the service's status listener.
        s.onStateChange("t", "", 0, ConnectionState.STOPPED, null);
        assertEquals(0, shadowOf(s.notificationManager).size());
        assertFalse(FeatureGate.listeners.contains(s.statusListener));
        s.thread = null;
        // thread is cleared before onDestroy, which must still end the current poller.
        s.onDestroy();
        s.pollThread.join(5000);
        assertFalse(s.pollThread.isAlive());
    }
}
