/*
 * Tests how RelayMonitor handles probes and restarts. Probe answers from a local HTTP server, or a
 * refused connection, pass through Volley to the response and error handlers, and only one of the
 * answers may stop the VPN. A second test checks that RestartTask swaps in a new monitor that has
 * already started.
 */
package dns.relay;

import static org.junit.Assert.*;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import master.ds.app.service.UDPService;

@RunWith(RobolectricTestRunner.class)
public class RelayMonitorTest {
    /**
     * Counts stopVpn calls instead of stopping anything.
     */
    static class Service extends UDPService {
        int stops;

        @Override
        public void stopVpn() {
            stops++;
        }
    }

    final Context context = RuntimeEnvironment.getApplication();

    void probe(UDPService service, String url) {
        RelayMonitor monitor = new RelayMonitor(context, service);
        Volley.newRequestQueue(context).add(new StringRequest(url, new ProbeResponseHandler(monitor), new ProbeErrorHandler(monitor)));
    }

    static boolean failureLogged() {
        // Scans the captured log lines for the failure message the error handler writes.
        return ShadowLog.getLogsForTag("").stream().anyMatch(l -> l.msg.startsWith("probe failed"));
    }

    @Test
    public void probeStopsVpnOnMatchingAnswerOnlyAndLogsFailure() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().getPath().equals("/match") ? "{\"\":\"\"}" : "{\"x\":\"y\"}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // A port opened and then closed refuses the connection, which drives the error path.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        Service other = new Service(), match = new Service(), failed = new Service();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        probe(other, base + "/other");
        probe(match, base + "/match");
        probe(failed, "http://127.0.0.1:" + closed.getLocalPort() + "/");
        // Volley delivers results on the main thread, so the loop idles the main looper for up to
        // about 5 s, until both outcomes appear.
        for (int i = 0; i < 250 && !(failureLogged() && match.stops == 1); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        server.stop(0);
        assertTrue(failureLogged());
        assertEquals(1, match.stops);
        // Neither the other answer nor the failure may stop the VPN.
        assertEquals(0, other.stops + failed.stops);
    }

    @Test
    public void restartTaskLeavesANewStartedMonitor() throws Exception {
        UDPService service = new UDPService();
        RelayMonitor old = new RelayMonitor(context, service);
        service.relayMonitor = old;
        // Runs on the test thread; afterwards the service's monitor field must hold a different
        // thread that has started.
        new RestartTask(old).run();
        RelayMonitor monitor = service.relayMonitor;
        assertNotSame(old, monitor);
        assertNotEquals(Thread.State.NEW, monitor.getState());
        // Interrupting and joining ends the new monitor so it does not outlive the test.
        monitor.interrupt();
        monitor.join(5000);
    }
}
