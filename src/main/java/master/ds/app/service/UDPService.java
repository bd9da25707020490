/*
 * Runs a VpnService that builds a tunnel interface and starts local helper threads behind it,
 * while keeping a foreground notification updated with traffic rates. onStartCommand marks the
 * service running, starts a once-per-second stats thread, posts the foreground notification and
 * restarts a relay monitor. It then tears down any earlier tunnel and launches a worker thread
 * that resolves the server, fills the shared routeTable with included and excluded CIDR blocks,
 * adds the aggregated routes, establishes the interface and starts a DNS proxy and a packet relay
 * on it. stopVpn undoes this and stops the service; onDestroy calls it, and so does the worker
 * when setup fails.
 */
package master.ds.app.service;

import util.StringDecoder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;

import dev.master.jiodubai.R;

import app.netutil.CidrAggregator;
import app.netutil.NetworkUtil;
import app.netutil.PdnsdRunner;
import app.netutil.RootHelperThread;

import app.core.NetworkStats;
import app.core.PrefsManager;
import app.core.TrafficStats;

import listener.DnsListener;
import listener.PacketListener;
import dns.relay.RelayMonitor;

import vpn.ConnectionState;
import vpn.FeatureGate;
import vpn.IpPrefix2;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;

import master.ds.app.activities.OpenVPNClient;

public class UDPService extends VpnService {

    /**
     * Static flag set in onStartCommand and cleared in stopVpn; stopVpn checks it, so the
     * DISCONNECTED state is reported once per run even if stopVpn is called again.
     */
    public static boolean running = false;

    /**
     * Descriptor returned by Builder.establish(); it is handed to the relay thread and closed by
     * stopVpn or before a restart.
     */
    public ParcelFileDescriptor tunnelFd;
    public Thread vpnThread;
    public Thread updaterThread;

    /**
     * Channel id; its hashCode is also the notification id for startForeground and for the later
     * notify calls, so all of them refer to one notification.
     */
    public static final String NOTIFICATION_CHANNEL = StringDecoder.decode("", "");
    public static long startTime = 0;
    public Notification.Builder notificationBuilder;
    public NotificationManager notificationManager;
    /**
     * Shared monitor taken from the TrafficStats singleton; updateNotification feeds it samples
     * and reads its totals back.
     */
    public TrafficStats.TrafficMonitor trafficCounter;

    /**
     * Reused across starts: the worker adds entries, reads them back by include flag and
     * aggregated, then clears them in its finally block so the next start begins empty.
     */
    public CidrAggregator routeTable;

    // Relays & Address config =======================
    public NetworkUtil.Config addressLease;
    public PdnsdRunner dnsProxy;
    public RootHelperThread relay;
    public RelayMonitor relayMonitor;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(StringDecoder.decode("", ""));

        TrafficStats stats = TrafficStats.getInstance();
        // The singleton is locked only while its monitor field is read.
        synchronized (stats) {
            trafficCounter = stats.trafficMonitor;
        }
        routeTable = new CidrAggregator();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, as when the system restarts a sticky service, starts nothing;
        // START_STICKY asks the system to restart the service again later.
        if(intent == null) {
            return START_STICKY;
        }

        running = true;

        FeatureGate.reportState(StringDecoder.decode("", ""), StringDecoder.decode("", ""), R.string.app_name, ConnectionState.CONNECTED);

        startTime = SystemClock.elapsedRealtime();

        // Interrupting the old updater cuts its wait(1000) short with InterruptedException, which
        // makes its run return, so one updater at a time posts notification updates.
        if(updaterThread != null) {
            updaterThread.interrupt();
        }
        updaterThread = new Thread(new StatsUpdater(startId));
        updaterThread.start();

        if(!NetworkStats.initialized) {
            NetworkStats.init();
        }

        notificationBuilder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(StringDecoder.decode("", ""))
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setLocalOnly(true)
                .setCategory(StringDecoder.decode("", ""))
                .setUsesChronometer(true);

        Intent notificationIntent = new Intent(this, OpenVPNClient.class);
        notificationIntent.addCategory(StringDecoder.decode("", ""));
        notificationIntent.setAction(StringDecoder.decode("", "" ));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is added only on Android 12 (S) and later, where a PendingIntent must
        // state its mutability; FLAG_CANCEL_CURRENT replaces any earlier pending intent for
        // request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        // Notification channels exist only from Android 8.0 (O); low importance keeps the ongoing
        // notification silent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CHANNEL,
                    getClass().getName(),
                    NotificationManager.IMPORTANCE_LOW
            );
            notificationManager.createNotificationChannel(channel);
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL);
        }
        // The service is promoted to foreground before any tunnel work begins on the worker
        // thread.
        startForeground(NOTIFICATION_CHANNEL.hashCode(), notificationBuilder.build());

        if(relayMonitor != null) {
            relayMonitor.interrupt();
        }
        relayMonitor = new RelayMonitor(this, this);
        relayMonitor.start();

        // Start VPN

        if(vpnThread != null) {
            // Only when an earlier worker exists are its relay, DNS proxy and tunnel descriptor
            // also stopped and closed; a failing close is ignored.
            vpnThread.interrupt();
            if (relay != null) relay.interrupt();
            if (dnsProxy != null) dnsProxy.interrupt();
            if (tunnelFd != null) {
                try {
                    tunnelFd.close();
                } catch (IOException ignored) {}
            }
        }

        vpnThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Saved so the finally block can restore it, because the worker changes the
                // default locale while the Builder is in use.
                Locale defaultLocale = Locale.getDefault();

                try {
                    //// Get DNS Server ====================
                    String[] dnsServers = new String[2];
                    // These two addresses become included /32 routes below and are also the
                    // upstream servers passed to the DNS proxy.
                    dnsServers[0] = StringDecoder.decode("", "");
                    dnsServers[1] = StringDecoder.decode("", "");

                    String[] dnsForward = new String[3];
                    PrefsManager pref = new PrefsManager(UDPService.this);
                    // The preferred server host is replaced by its first IPv4 address; if
                    // resolution throws UnknownHostException, the name is kept as it was.
                    String host = pref.getServer();
                    try {
                        Inet4Address addr = null;
                        for (InetAddress a : InetAddress.getAllByName(host))
                            if (a instanceof Inet4Address) {
                                addr = (Inet4Address) a;
                                break;
                            }
                        host = addr.getHostAddress();
                    } catch (UnknownHostException e) {}

                    // The server address and the two following entries become excluded /32 routes,
                    // so traffic to them does not enter the tunnel.
                    dnsForward[0] = host;
                    dnsForward[1] = StringDecoder.decode("", "");
                    dnsForward[2] = StringDecoder.decode("", "");

                    StringBuilder routeInclude = new StringBuilder(StringDecoder.decode("", ""));
                    StringBuilder routeExclude = new StringBuilder(StringDecoder.decode("", ""));

                    // The selected address config supplies the interface address, an excluded
                    // route for its own subnet, the DNS proxy bind address and the relay netmask.
                    addressLease = NetworkUtil.selectAddressConfig();

                    for (int i = 0; i< dnsForward.length; i++) {
                        routeTable.entries.add(new CidrAggregator.CidrBlock(new IpPrefix2(dnsForward[i],32, 1),false));
                    }

                    Locale.setDefault(new Locale(StringDecoder.decode("", "")));

                    Builder builder = new Builder().addAddress(addressLease.name, addressLease.prefixLength);

                    // A /0 block is marked included, while a /8 block and the interface's own
                    // subnet are marked excluded; only blocks returned by aggregate() are later
                    // added as routes.
                    routeTable.entries.add(new CidrAggregator.CidrBlock(new IpPrefix2(StringDecoder.decode("", ""), 0, 1),true));
                    routeTable.entries.add(new CidrAggregator.CidrBlock(new IpPrefix2(StringDecoder.decode("", ""), 8, 1), false));
                    routeTable.entries.add(new CidrAggregator.CidrBlock(new IpPrefix2(addressLease.address, addressLease.prefixLength, 1), false));

                    // Each DNS server becomes an included /32; a value that IpPrefix2 rejects with
                    // IllegalArgumentException is logged and skipped instead of aborting the
                    // setup.
                    for(int i = 0; i < dnsServers.length; i++) {
                        try {
                            routeTable.entries.add(new CidrAggregator.CidrBlock(new IpPrefix2(dnsServers[i], 32, 1), true));
                        } catch (IllegalArgumentException e) {
                           log(String.format(StringDecoder.decode("", ""), dnsServers[i], e.getLocalizedMessage()));
                        }
                    }

                // Same MTU of 1500 that is passed to the relay thread.
                builder.setMtu(1500);

                // Builds one log line of the included blocks, each followed by a separator;
                // deleteCharAt then drops the trailing separator character.
                for (CidrAggregator.CidrBlock blk : routeTable.filterByFlag(true)) {
                    routeInclude.append(String.format(StringDecoder.decode("", ""), blk.formatAddress(), blk.prefixLength));
                    routeInclude.append(StringDecoder.decode("", ""));
                }

                routeInclude.deleteCharAt(routeInclude.lastIndexOf(StringDecoder.decode("", "")));

                // Same log line for the excluded blocks.
                for (CidrAggregator.CidrBlock blk : routeTable.filterByFlag(false)) {
                    routeExclude.append(String.format(StringDecoder.decode("", ""), blk.formatAddress(), blk.prefixLength));
                    routeExclude.append(StringDecoder.decode("",""));
                }

                routeExclude.deleteCharAt(routeExclude.lastIndexOf(StringDecoder.decode("", "")));

                log(routeInclude.toString());
                log(routeExclude.toString());

                // Aggregated blocks overlapping this /3 range are logged and left out of the
                // routes; the rest are added, and a block the Builder rejects is logged and
                // skipped.
                CidrAggregator.CidrBlock skippedRange = new CidrAggregator.CidrBlock(new IpPrefix2(StringDecoder.decode("", ""), 3, 1), true);

                for (CidrAggregator.CidrBlock include: routeTable.aggregate()) {
                    try {
                        if(skippedRange.overlaps(include)) {
                            log(StringDecoder.decode("", "") + include.toString());
                        } else {
                            builder.addRoute(include.formatAddress(), include.prefixLength);
                        }
                    } catch (IllegalArgumentException ex) {
                        log(StringDecoder.decode("", "") + include + " " + ex.getLocalizedMessage());
                    }
                }

                    // establish() returns null when the app is not prepared for VPN use or
                    // permission was revoked; the worker then stops the service instead of
                    // starting helpers.
                    tunnelFd = builder.setSession(getString(R.string.app_name)).establish();
                    if (tunnelFd == null) {
                        log(StringDecoder.decode("", ""));
                        stopVpn();
                        return;
                    }

                // Port search starts at 8091 with 10 as its second argument; the port found
                // becomes part of the relay address and is given to the DNS proxy.
                int localPort = NetworkUtil.findFreePort(8091, 10);
                String relayAddr = String.format(StringDecoder.decode("",""), addressLease.name, localPort);

                // The DNS proxy uses port 53 on the interface address; its listener is set before
                // start() so the thread has it from its first event.
                dnsProxy = new PdnsdRunner(UDPService.this, dnsServers, 53, addressLease.name, localPort);
                dnsProxy.listener = new DnsListener(UDPService.this);
                dnsProxy.start();

                // The relay reads and writes the tunnel descriptor with the same 1500 MTU and the
                // lease netmask.
                relay = new RootHelperThread(UDPService.this, tunnelFd, 1500, addressLease.netmask, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""), relayAddr, true);
                    relay.listener = new PacketListener(UDPService.this);
                    relay.start();
                log(StringDecoder.decode("",""));
                } catch (Exception e) {
                    log(StringDecoder.decode("", "") + e);
                    stopVpn();
                } finally {
                    // Runs on success and on failure, emptying the shared route table and
                    // restoring the saved locale.
                    routeTable.entries.clear();
                    Locale.setDefault(defaultLocale);
                }
            }
        }, StringDecoder.decode("",""));

        vpnThread.start();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopVpn();
        super.onDestroy();
    }

    /**
     * Each helper is interrupted or closed only if present; the relay monitor, worker, relay and
     * DNS proxy fields are then nulled, and the service leaves foreground and stops itself.
     */
    public void stopVpn() {
        if (running) {
            running = false;
            FeatureGate.reportState(StringDecoder.decode("", ""), StringDecoder.decode("", ""), R.string.app_name, ConnectionState.DISCONNECTED);
        }

        if(relayMonitor != null) {
            relayMonitor.interrupt();
        }
        relayMonitor = null;

        if(vpnThread != null) {
            vpnThread.interrupt();
            vpnThread = null;
        }

        if(relay != null) {
            if (relay.isAlive())
                relay.interrupt();
        }
        relay = null;

        if(dnsProxy != null) {
            if (dnsProxy.isAlive())
                dnsProxy.interrupt();
        }
        dnsProxy = null;

        if (tunnelFd != null) {
            try {
                log(StringDecoder.decode("", ""));
                tunnelFd.close();
            } catch (IOException ignored) {}
        }

        // Cancels this app's notifications; nulling the builder stops updateNotification from
        // posting the notification again.
        notificationManager.cancelAll();
        notificationBuilder = null;

        if(updaterThread != null) {
            updaterThread.interrupt();
        }
        stopForeground(true);
        stopSelf();
    }

    public final void log(String message){
        Log.d(StringDecoder.decode("", ""), message);
    }

    /**
     * Called once per second by StatsUpdater: reads a tx/rx sample pair, feeds the traffic monitor
     * and both stats stores, then, while the builder exists and FeatureGate reports active,
     * rewrites the notification text with rx and tx rates. Any exception, such as a sample list
     * shorter than two, is swallowed so the updater loop keeps running.
     */
    public void updateNotification() {
        try {
            List<Long> stats = StringDecoder.readSamples();
            Long tx = stats.get(0);
            Long rx = stats.get(1);

            trafficCounter.addTx(tx / 5);
            trafficCounter.addRx(rx / 12);
            FeatureGate.recordStats(tx , rx);
            recordStats(tx , rx);
            if(notificationBuilder != null && FeatureGate.isActive()) {
                long rxTotal;
                // Each total is read in its own locked section, so rx and tx can come from
                // slightly different moments.
                synchronized (trafficCounter) {
                    rxTotal = trafficCounter.rxTotal;
                }
                String rxText = trafficCounter.formatBytesPerSecond(rxTotal, false);
                long txTotal;
                synchronized (trafficCounter) {
                    txTotal = trafficCounter.txTotal;
                }
                String txText = trafficCounter.formatBytesPerSecond(txTotal, false);
                notificationBuilder.setContentText(String.format(StringDecoder.decode("", ""),
                        rxText,
                        txText
                ));
                notificationManager.notify(NOTIFICATION_CHANNEL.hashCode(), notificationBuilder.build());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores the last pair and, once NetworkStats is initialized, slides each sample window: the
     * oldest entry is removed and the new one appended, so a window keeps its length. Any
     * exception is printed, not thrown.
     */
    public final void recordStats(Long tx, Long rx){
        try {
            NetworkStats.lastTx = tx;
            NetworkStats.lastRx = rx;
            if (NetworkStats.initialized) {
                NetworkStats.txSamples.remove(0);
                NetworkStats.rxSamples.remove(0);
                NetworkStats.txSamples.add(tx);
                NetworkStats.rxSamples.add(rx);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class StatsUpdater implements  Runnable{
        public StatsUpdater(int startID){

        }

        @Override
        public void run() {
            // Locks its own monitor so wait(1000) is legal; the wait is a one-second pause that
            // interrupt() cuts short, which ends the loop. The loop also ends once the updater
            // thread's name equals the decoded string.
            synchronized (this) {
                while (!updaterThread.getName().equals(StringDecoder.decode("", ""))){
                    updateNotification();
                    try {
                        this.wait(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder, which declares no methods of its own.
        return new LocalBinder();
    }

    /** onBind function's return value **/
    public class LocalBinder extends Binder {}
}
