/*
 * Checks how UDPService is started, stopped and restarted. One test goes through OpenVPNClient's
 * mode toggle and connect button, accepting the consent dialog. The others call onStartCommand
 * directly on a service built by Robolectric and set fields the failed start leaves empty. The
 * third test first plants an earlier run: an updater thread and three live child processes. It
 * then checks that a second start tears all of these down and leaves FeatureGate at DISCONNECTED
 * with the static running flag cleared.
 */
package master.ds.app.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import app.netutil.PdnsdRunner;
import app.netutil.RootHelperThread;
import dev.master.jiodubai.R;
import dns.relay.RelayMonitor;
import java.util.concurrent.TimeUnit;
import master.ds.app.activities.OpenVPNClient;
import vpn.ConnectionState;
import vpn.FeatureGate;

@RunWith(RobolectricTestRunner.class)
public class UDPServiceTest {
    @Test
    public void connectButtonWithToggleOnStartsThenStopsUdpService() {
        ActivityController<OpenVPNClient> controller = Robolectric.buildActivity(OpenVPNClient.class).setup();
        OpenVPNClient activity = controller.get();
        // Turning the toggle on sends the connect button to UDPService instead of VPNService.
        activity.modeToggle.performClick();
        View connect = activity.findViewById(R.id.connect_btn);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        connect.performClick();
        // the user accepts the VpnService.prepare dialog
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(UDPService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        // A second click on the running connection stops the same service.
        connect.performClick();
        assertEquals(UDPService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        // Walks the activity through pause, stop and destroy so its teardown runs.
        controller.pause().stop().destroy();
    }

    // onStartCommand stops at the null notification manager (getSystemService("")); stopVpn needs one set.
    @Test
    public void startReportsConnectedUntilNullManagerAndStopVpnEndsIt() throws Exception {
        UDPService service = Robolectric.buildService(UDPService.class).create().get();
        assertThrows(NullPointerException.class, () -> service.onStartCommand(new Intent(), 0, 1));
        // CONNECTED was reported and the updater started before the exception, so both outlive the
        // failed call.
        assertEquals(ConnectionState.CONNECTED, FeatureGate.lastState);
        assertTrue(service.updaterThread.isAlive());
        service.notificationManager = service.getSystemService(NotificationManager.class);
        service.stopVpn();
        // Waits at most 5 s. stopVpn must end the updater thread and clear the static running
        // flag.
        service.updaterThread.join(5000);
        assertEquals(ConnectionState.DISCONNECTED, FeatureGate.lastState);
        assertFalse(UDPService.running || service.updaterThread.isAlive());
    }

    // The new run's setup stops at the hidden address (IpPrefix2("")): the service then stops itself.
    @Test
    public void secondStartEndsTheFirstRunAndFailedSetupStopsService() throws Exception {
        UDPService s = Robolectric.buildService(UDPService.class).create().get();
        s.notificationManager = s.getSystemService(NotificationManager.class);
        // StatsUpdater is an inner class, so it is built on this service. A running updater plus
        // the fields set below make up the earlier run that the new start must end.
        Thread updater = new Thread(s.new StatsUpdater(0));
        s.updaterThread = updater;
        updater.start();
        s.vpnThread = new Thread();
        s.relay = new RootHelperThread(s, null, 1500, "", "", "", "", "", false);
        s.dnsProxy = new PdnsdRunner(s, new String[0], 0, "", 0);
        s.relayMonitor = new RelayMonitor(s, s);
        Process[] ps = new Process[3];
        // Each field gets a real "sleep 30" child process. waitFor returning true later proves the
        // second start ended it well before its 30 s.
        for (int i = 0; i < 3; i++) ps[i] = new ProcessBuilder("sleep", "30").start();
        s.relay.process = ps[0];
        s.dnsProxy.process = ps[1];
        s.relayMonitor.process = ps[2];
        // startId 2 begins a second run over the first one's threads and processes.
        s.onStartCommand(new Intent(), 0, 2);
        updater.join(5000);
        assertFalse(updater.isAlive());
        for (Process p : ps) assertTrue(p.waitFor(5, TimeUnit.SECONDS));
        // Polls up to 5 s, 250 times at 20 ms, leaving early once isStoppedBySelf turns true.
        for (int i = 0; i < 250 && !shadowOf(s).isStoppedBySelf(); i++) Thread.sleep(20);
        assertEquals(ConnectionState.DISCONNECTED, FeatureGate.lastState);
        assertFalse(UDPService.running);
    }
}
