package app.netutil;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;

import vpn.IpPrefix2;

public class NetworkUtil {
    // Private /24 ranges the tunnel may take, in order of preference.
    public static final String[] RANGES = {"10.8.0.0", "10.9.0.0", "172.19.0.0", "192.168.50.0", "192.168.99.0"};

    public static class Config {
        public final String name;
        public final String address;
        public final int prefixLength;
        public final String netmask;

        public Config(String name, String address, int prefixLength, String netmask) {
            this.name = name;
            this.address = address;
            this.prefixLength = prefixLength;
            this.netmask = netmask;
        }
    }

    public static Config selectAddressConfig() {
        for (String range : RANGES) {
            if (!inUse(new IpPrefix2(range, 24, 1).getAddress())) {
                String name = range.substring(0, range.lastIndexOf('.')) + ".1";
                return new Config(name, range, 24, "255.255.255.0");
            }
        }
        throw new IllegalStateException("every private range is in use");
    }

    // Whether a local interface has an IPv4 address within or around the /24 at network.
    public static boolean inUse(long network) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InterfaceAddress ia : nif.getInterfaceAddresses()) {
                    InetAddress a = ia.getAddress();
                    if (a.getAddress().length != 4) {
                        continue;
                    }
                    int length = Math.min(24, ia.getNetworkPrefixLength());
                    long mask = (0xffffffffL << (32 - length)) & 0xffffffffL;
                    if ((new IpPrefix2(a.getHostAddress(), 32, 0).getAddress() & mask) == (network & mask)) {
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static int findFreePort(int first, int tries) {
        for (int port = first; port < first + tries; port++) {
            try (ServerSocket socket = new ServerSocket(port)) {
                return port;
            } catch (Exception ignored) {
            }
        }
        return -1;
    }
}
