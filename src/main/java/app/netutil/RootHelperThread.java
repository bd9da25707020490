package app.netutil;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import app.core.ProcessOutputPump;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Runs the packet relay program from the native library folder and pumps its output to the listener.
public class RootHelperThread extends Thread {
    public static final String BINARY_NAME = "libtun2socks.so";

    public final Context context;
    public final ParcelFileDescriptor tunnel;
    public final int mtu;
    public final String netmask;
    public final String gateway;
    public final String dnsAddress;
    public final String logLevel;
    public final String relayAddress;
    public final boolean udpRelay;
    public Process process;
    public ProcessOutputPump.OutputLineListener listener;

    public RootHelperThread(Context context, ParcelFileDescriptor tunnel, int mtu, String netmask, String gateway,
                            String dnsAddress, String logLevel, String relayAddress, boolean udpRelay) {
        this.context = context;
        this.tunnel = tunnel;
        this.mtu = mtu;
        this.netmask = netmask;
        this.gateway = gateway;
        this.dnsAddress = dnsAddress;
        this.logLevel = logLevel;
        this.relayAddress = relayAddress;
        this.udpRelay = udpRelay;
    }

    public List<String> command() {
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(context.getApplicationInfo().nativeLibraryDir, BINARY_NAME).getAbsolutePath());
        cmd.add("--tunfd");
        cmd.add(String.valueOf(tunnel.getFd()));
        cmd.add("--tunmtu");
        cmd.add(String.valueOf(mtu));
        cmd.add("--netif-ipaddr");
        cmd.add(gateway);
        cmd.add("--netif-netmask");
        cmd.add(netmask);
        cmd.add("--socks-server-addr");
        cmd.add(relayAddress);
        cmd.add("--dnsgw");
        cmd.add(dnsAddress);
        cmd.add("--loglevel");
        cmd.add(logLevel);
        if (udpRelay) {
            cmd.add("--enable-udprelay");
        }
        return cmd;
    }

    @Override
    public void run() {
        try {
            process = new ProcessBuilder(command()).redirectErrorStream(true).start();
            ProcessOutputPump pump = new ProcessOutputPump(process.getInputStream(), line -> {
                if (listener != null) {
                    listener.onLine(line);
                }
            });
            pump.start();
            process.waitFor();
            pump.join();
        } catch (Exception ignored) {
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    @Override
    public synchronized void interrupt() {
        super.interrupt();
        if (process != null) {
            process.destroy();
        }
    }
}
