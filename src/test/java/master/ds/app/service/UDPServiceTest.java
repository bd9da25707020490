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

import dev.master.jiodubai.R;
import master.ds.app.activities.OpenVPNClient;
import vpn.ConnectionState;
import vpn.FeatureGate;

@RunWith(RobolectricTestRunner.class)
public class UDPServiceTest {
    @Test
    public void connectButtonWithToggleOnStartsThenStopsUdpService() {
        ActivityController<OpenVPNClient> controller = Robolectric.buildActivity(OpenVPNClient.class).setup();
        OpenVPNClient activity = controller.get();
        activity.modeToggle.performClick();
        View connect = activity.findViewById(R.id.connect_btn);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        connect.performClick();
        // the user accepts the VpnService.prepare dialog
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(UDPService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        connect.performClick();
        assertEquals(UDPService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    // onStartCommand stops at the null notification manager (getSystemService("")); stopVpn needs one set.
    @Test
    public void startReportsConnectedUntilNullManagerAndStopVpnEndsIt() throws Exception {
        UDPService service = Robolectric.buildService(UDPService.class).create().get();
        assertThrows(NullPointerException.class, () -> service.onStartCommand(new Intent(), 0, 1));
        assertEquals(ConnectionState.CONNECTED, FeatureGate.lastState);
        assertTrue(service.updaterThread.isAlive());
        service.notificationManager = service.getSystemService(NotificationManager.class);
        service.stopVpn();
        service.updaterThread.join(5000);
        assertEquals(ConnectionState.DISCONNECTED, FeatureGate.lastState);
        assertFalse(UDPService.running || service.updaterThread.isAlive());
    }
}
