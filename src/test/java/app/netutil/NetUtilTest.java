/*
 * Tests the network helpers: aggregation of included and excluded CIDR routes, the free-port
 * search, the choice of a private address range that no interface uses, and the root helper thread
 * that runs a relay binary with the tunnel's settings.
 */
package app.netutil;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import vpn.IpPrefix2;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {
    /**
     * Flag 1 masks the address down to its network, the way routes are stored.
     */
    static CidrAggregator.CidrBlock block(String ip, int length, boolean included) {
        return new CidrAggregator.CidrBlock(new IpPrefix2(ip, length, 1), included);
    }

    @Test
    public void aggregateSplitsAroundExcludedMergesCoveredKeepsIncluded() {
        CidrAggregator table = new CidrAggregator();
        table.entries.addAll(Arrays.asList(block("10.0.0.0", 8, true), block("10.1.0.0", 16, false),
                block("192.168.0.0", 16, true), block("192.168.1.0", 24, true), block("172.16.0.0", 12, false)));
        List<CidrAggregator.CidrBlock> expected = new ArrayList<>(Arrays.asList(block("10.0.0.0", 16, true)));
        for (int length = 15; length >= 9; length--) {
            expected.add(block("10." + (1 << (16 - length)) + ".0.0", length, true));
        }
        expected.add(block("192.168.0.0", 16, true));
        assertEquals(expected, new ArrayList<>(table.aggregate()));
    }

    @Test
    public void findFreePortPassesATakenPort() throws Exception {
        try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The held port must be skipped, so the result is above it and below start + 10.
            int port = NetworkUtil.findFreePort(taken.getLocalPort(), 10);
            assertTrue(port > taken.getLocalPort() && port < taken.getLocalPort() + 10);
        }
    }

    @Test
    public void selectAddressConfigTakesAPrivateRangeNoInterfaceUses() throws Exception {
        NetworkUtil.Config config = NetworkUtil.selectAddressConfig();
        assertTrue(Arrays.asList(NetworkUtil.RANGES).contains(config.address));
        // The address minus its last character is the net prefix, and the config name must be that
        // prefix followed by 1.
        String net = config.address.substring(0, config.address.length() - 1);
        assertEquals(net + "1", config.name);
        // No local interface address may fall under the chosen prefix.
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress a : Collections.list(nif.getInetAddresses())) {
                assertFalse(a.getHostAddress().startsWith(net));
            }
        }
        assertTrue(NetworkUtil.inUse(new IpPrefix2("127.0.0.0", 24, 1).getAddress()));
    }

    @Test
    public void rootHelperRunsRelayWithArgumentsAndInterruptEndsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Points the native library directory at a local folder, where the helper looks for its
        // relay binary.
        context.getApplicationInfo().nativeLibraryDir = new File("stubs/bin").getAbsolutePath();
        File tun = File.createTempFile("tun", null);
        // Robolectric's getFd and close need java.io opened to reflection: the number is given here
        ParcelFileDescriptor fd = new ParcelFileDescriptor(ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE)) {
            @Override
            public int getFd() {
                return 42;
            }
        };
        List<String> lines = new CopyOnWriteArrayList<>();
        RootHelperThread relay = new RootHelperThread(context, fd, 1500, "255.255.255.0", "10.8.0.2",
                "10.8.0.1", "info", "10.8.0.1:8091", true);
        // Collects the relay's output lines; the first one is the argument line checked below.
        relay.listener = lines::add;
        relay.start();
        for (int i = 0; i < 250 && lines.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("--tunfd 42 --tunmtu 1500 --netif-ipaddr 10.8.0.2 --netif-netmask 255.255.255.0"
                + " --socks-server-addr 10.8.0.1:8091 --dnsgw 10.8.0.1 --loglevel info --enable-udprelay", lines.get(0));
        // Interrupting the thread must end both the thread and the relay process within 5 s.
        relay.interrupt();
        relay.join(5000);
        assertTrue(relay.process.waitFor(5, TimeUnit.SECONDS));
        assertFalse(relay.isAlive());
        tun.delete();
    }
}
