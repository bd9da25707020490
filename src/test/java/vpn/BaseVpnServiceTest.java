/*
 * Exercises BaseVpnService through Svc, a subclass that only records which hooks run and in what
 * order. Each test starts from a service whose onCreate threw part way, with FeatureGate's static
 * listeners, log and state cleared. The first tests check how PrefixSet splits, merges and
 * converts prefixes and how applyRoutes turns them into builder routes. The rest drive state
 * changes, starts, RestartTask, a full OvpnSession against a proxied VPN manager, network loss,
 * revocation, binding and destruction. joined wires a session to the service, mirroring a live
 * connection.
 */
package vpn;

import static org.junit.Assert.*;
import static vpn.ConnectionState.*;

import android.content.Context;
import android.content.Intent;
import android.net.*;
import android.os.ParcelFileDescriptor;
import com.android.internal.net.VpnConfig;
import config.Profile;
import dev.master.jiodubai.R;
import java.io.File;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import util.StringDecoder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BaseVpnServiceTest.ShadowBuilder.class)
public class BaseVpnServiceTest {
    // Robolectric's JDK lacks InetAddress.parseNumericAddress, which Builder.addAddress(String, int) calls
    @Implements(VpnService.Builder.class)
    public static class ShadowBuilder {
        @RealObject VpnService.Builder real;
        @Implementation
        protected VpnService.Builder addAddress(String a, int len) throws Exception {
            return real.addAddress(InetAddress.getByName(a), len);
        }
    }

    /**
     * Records each hook in call order: fixed strings for connect and disconnect, the status text
     * for onStatus and the state for startTunnel. Vector keeps adds from session threads
     * synchronized with the test's reads.
     */
    public static class Svc extends BaseVpnService {
        final Vector<Object> calls = new Vector<>();
        public void startTunnel(ConnectionState st, Intent i) { calls.add(st); }
        public void connect() { calls.add("connect"); }
        public void disconnect() { calls.add("disconnect"); }
        public void onStatus(String m) { calls.add(m); }
    }

    Svc s;

    @Before
    public void setUp() {
        // FeatureGate is static and shared, and every test asserts on its listeners, log or last
        // state.
        FeatureGate.listeners.clear();
        FeatureGate.logEntries.clear();
        FeatureGate.lastTunnel = null;
        FeatureGate.lastState = null;
        ServiceController<Svc> c = Robolectric.buildService(Svc.class);
        // onCreate stops here: getSystemService("") gives no ConnectivityManager
        assertThrows(NullPointerException.class, c::create);
        // c.get() still returns the partly created service, with the fields onCreate set before it
        // threw.
        s = c.get();
    }

    @After
    public void tearDown() { s.handlerThread.quit(); }

    static PrefixSet.NetPrefix v4(String a, int len, boolean in) {
        return new PrefixSet.NetPrefix(new IpPrefix2(a, len, 1), in);
    }

    /**
     * Wires a fresh session into the service: the session field is set, the test thread is marked
     * as the running thread and the service is registered with FeatureGate.
     */
    OvpnSession joined() {
        OvpnSession os = new OvpnSession(s, new Profile());
        s.session = os;
        s.thread = Thread.currentThread();
        FeatureGate.listeners.add(s);
        return os;
    }

    @Test
    public void collapseSplitsAroundExcludedAndMergesEqualFlags() {
        PrefixSet ps = new PrefixSet();
        ps.prefixes.addAll(List.of(v4("10.0.0.0", 8, true), v4("10.1.0.0", 16, false),
                v4("192.168.0.0", 16, true), v4("192.168.1.0", 24, true)));
        List<String> got = new ArrayList<>();
        for (PrefixSet.NetPrefix p : ps.collapse()) got.add((p.getLow().longValue() >> 16) + "/" + p.prefixLength);
        assertEquals(List.of("2560/16", "2562/15", "2564/14", "2568/13", "2576/12", "2592/11", "2624/10",
                "2688/9", "49320/16"), got);
    }

    @Test
    public void toIpPrefixForV4AndV6() throws Exception {
        InetAddress a6 = InetAddress.getByName("fd00:1::");
        assertEquals(new IpPrefix(InetAddress.getByName("192.168.4.0"), 22), v4("192.168.5.9", 22, true).toIpPrefix());
        assertEquals(new IpPrefix(a6, 32), new PrefixSet.NetPrefix((Inet6Address) a6, 32, true).toIpPrefix());
    }

    @Test
    public void applyRoutesAddsIncludedExcludesExcludedAndLogsRejected() {
        PrefixSet ps = new PrefixSet();
        // 127/8 is included, yet it is expected to be rejected and logged rather than routed.
        ps.prefixes.addAll(List.of(v4("10.0.0.0", 8, true), v4("10.1.0.0", 16, false), v4("127.0.0.0", 8, true)));
        VpnService.Builder b = s.new Builder();
        s.applyRoutes(b, ps);
        List<String> got = new ArrayList<>();
        for (RouteInfo r : b.routes()) got.add(r.getDestination() + " " + r.getType());
        // Included prefixes become unicast routes and excluded ones become throw routes.
        assertEquals(List.of("10.0.0.0/8 " + RouteInfo.RTN_UNICAST, "10.1.0.0/16 " + RouteInfo.RTN_THROW), got);
        assertTrue(FeatureGate.logEntries.getLast().message.startsWith(s.getString(R.string.route_rejected)));
    }

    @Test
    public void onStateChangeByOrdinal() {
        // With thread null the change is dropped.
        s.onStateChange("t", "", 0, CONNECTED, null);
        assertTrue(s.calls.isEmpty());
        s.thread = Thread.currentThread();
        for (ConnectionState st : List.of(CONNECTED, NETWORK_LOST, STOPPED)) s.onStateChange("t", "", 0, st, null);
        // CONNECTED gives connect and then startTunnel(CONNECTED). NETWORK_LOST gives only
        // startTunnel, and STOPPED only disconnect.
        assertEquals(List.of("connect", CONNECTED, NETWORK_LOST, "disconnect"), s.calls);
    }

    @Test
    public void onStartCommandJoinsReplaysAndReportsBuilding() {
        // Reported before the service joins, this state is replayed to it on joining and becomes
        // the first entry in calls.
        FeatureGate.reportState("t", "", 0, WAITING);
        s.thread = Thread.currentThread();
        s.handlerThread.quit(); // its RestartTask would meet the null profile
        // START_STICKY asks Android to recreate the service after its process is killed.
        assertEquals(android.app.Service.START_STICKY, s.onStartCommand(new Intent(), 0, 1));
        assertTrue(FeatureGate.listeners.contains(s));
        assertNull(s.profile); // saved under the hidden file name ""
        assertEquals(R.string.building_configration, FeatureGate.lastLevel);
        assertEquals(List.of(WAITING, CONNECTING, CONNECTING), s.calls);
    }

    @Test
    public void restartTaskStoresModeStopsOldAndStartsSession() throws Exception {
        OvpnSession old = joined();
        Thread slow = new Thread(() -> { // ends more than a second after the interrupt
            for (long end = System.currentTimeMillis() + 1200; System.currentTimeMillis() < end; )
                try { Thread.sleep(50); } catch (InterruptedException ignored) {}
        });
        slow.start();
        // RestartTask must interrupt this thread and wait through its 1.2 s run, since isAlive is
        // already false when run returns.
        s.thread = slow;
        s.profile = new Profile();
        s.profile.mode = Profile.Mode.TCP;
        new RestartTask(s).run();
        assertFalse(slow.isAlive());
        assertEquals("tcp", StringDecoder.getPrefs(s).getString(PrefKeys.PREFERENCE_KEY, null));
        // The mode also reaches onStatus first, as the only hook that records arbitrary text.
        assertEquals("tcp", s.calls.get(0));
        assertTrue(old.stopped);
        assertNotSame(old, s.session);
        // s.thread now holds the new session's thread, joined for at most 5 s.
        s.thread.join(5000);
        // Robolectric's vpn_management service gives no descriptor: the session ends at once
        assertEquals(STOPPED, FeatureGate.lastState);
    }

    @Test
    public void sessionConnectsThroughServiceRoutesThenStops() throws Exception {
        // Keeps the original vpn_management binder so the finally block can put it back; the
        // static map would otherwise hand the proxy to later tests.
        Map<String, Object> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        Object original = services.get(Context.VPN_MANAGEMENT_SERVICE);
        VpnConfig[] cfg = new VpnConfig[1];
        File f = File.createTempFile("tun", null);
        ShadowServiceManager.addBinderService(Context.VPN_MANAGEMENT_SERVICE, IVpnManager.class,
                ReflectionHelpers.createDelegatingProxy(IVpnManager.class, new Object() {
                    public ParcelFileDescriptor establishVpn(VpnConfig c) throws Exception {
                        cfg[0] = c;
                        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_WRITE);
                    }
                }));
        try {
            OvpnSession os = joined();
            s.includeRoutes.prefixes.add(v4("10.0.0.0", 8, true));
            Thread t = new Thread(os);
            t.start();
            // Polls up to 5 s until FeatureGate reports the tunnel active.
            for (int i = 0; i < 250 && !FeatureGate.isActive(); i++) Thread.sleep(20);
            // The one included 10/8 prefix must reach the VpnConfig as exactly one route.
            assertEquals(1, cfg[0].routes.size());
            assertEquals(List.of(CONNECTING, "connect", CONNECTED), s.calls);
            os.stop(false);
            t.join(5000);
            assertEquals(STOPPED, FeatureGate.lastState);
            assertEquals("disconnect", s.calls.lastElement());
            // Stopping must close the tunnel descriptor.
            assertFalse(os.tunnel.getFileDescriptor().valid());
        } finally {
            services.put(Context.VPN_MANAGEMENT_SERVICE, original);
            f.delete();
        }
    }

    @Test
    public void networkLostThenAvailableReportsAndResumes() {
        OvpnSession os = joined();
        s.networkCallback.onLost(null);
        // The lost report is read only after idling the main looper, while the available report is
        // checked at once.
        ShadowLooper.idleMainLooper();
        assertEquals(NETWORK_LOST, FeatureGate.lastState);
        s.networkCallback.onAvailable(null);
        assertEquals(CONNECTED, FeatureGate.lastState);
        os.run(); // no tunnel: ends at once; the ended session answers the network no more
        s.networkCallback.onLost(null);
        ShadowLooper.idleMainLooper();
        s.networkCallback.onAvailable(null);
        // The ended session's STOPPED remains, as neither callback reports for it any more.
        assertEquals(STOPPED, FeatureGate.lastState);
    }

    @Test
    public void messagePosterHandsMessageToSession() {
        OvpnSession os = joined();
        new MessagePoster(os, "bXNn").run();
        // MessagePoster appends a newline and queues the text as given.
        assertEquals(List.of("bXNn\n"), os.controlMessages);
    }

    @Test
    public void revokeStopsSessionAndService() {
        OvpnSession os = joined();
        s.onRevoke();
        assertEquals(R.string.permission_revoked, FeatureGate.logEntries.getFirst().resId);
        assertTrue(os.stopped);
        assertNull(s.thread);
        assertFalse(FeatureGate.listeners.contains(s));
        assertTrue(org.robolectric.Shadows.shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void bindActionGivesBinder() {
        // onBind returns the service's own binder only for BIND_ACTION; the VpnService interface
        // action gets a different one.
        assertSame(s.binder, s.onBind(new Intent(BaseVpnService.BIND_ACTION)));
        assertNotSame(s.binder, s.onBind(new Intent(VpnService.SERVICE_INTERFACE)));
    }

    @Test
    public void destroyStopsSessionAndLeavesListeners() {
        OvpnSession os = joined();
        s.onDestroy();
        assertTrue(os.stopped);
        assertFalse(FeatureGate.listeners.contains(s));
    }
}
