/*
 * Extends BaseVpnService with a foreground notification that follows connection state and traffic.
 * startTunnel builds and posts the notification when no builder exists and otherwise only rewrites
 * its text from the state. connect registers a FeatureGate listener that writes byte totals into
 * the text while connected, and disconnect cancels the notification and removes that listener.
 * onStartCommand restarts a once-per-second poller that records traffic samples in NetworkStats,
 * then hands control to the base class.
 */
package master.ds.app.service;

import util.StringDecoder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import dev.master.jiodubai.R;

import app.core.FileSizeFormat;
import app.core.ListenerHolder;
import app.core.NetworkStats;

import java.util.List;

import master.ds.app.activities.OpenVPNClient;

import vpn.BaseVpnService;
import vpn.ConnectionState;
import vpn.FeatureGate;

public class VPNService extends BaseVpnService {
    public static final String NOTIFICATION_CHANNEL = StringDecoder.decode("", "");
    public static long startTime = 0;
    /**
     * Set only by stateText; the traffic listener writes into the notification only while this is
     * true, so connecting or disconnected text is not overwritten by traffic figures.
     */
    public static boolean connected = false;
    public NotificationManager notificationManager;
    public Notification.Builder notificationBuilder;
    public Thread pollThread;
    /**
     * Receives totals and rates, but only the byte totals are shown, received first, each through
     * FileSizeFormat.formatSize.
     */
    public FeatureGate.StatusListener statusListener = new FeatureGate.StatusListener() {
        @Override
        public void onTraffic(long txBytes, long rxBytes, long txBps, long rxBps) {
            if(notificationBuilder != null && FeatureGate.isActive() && connected) {
                notificationBuilder.setContentText(String.format(StringDecoder.decode("", ""), FileSizeFormat.formatSize(rxBytes), FileSizeFormat.formatSize(txBytes)));
                notificationManager.notify(StringDecoder.decode("", "").hashCode(), notificationBuilder.build());
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_CHANNEL);

    }

    @Override
    public void connect() {
        FeatureGate.addListener(statusListener);

    }

    @Override
    public void startTunnel(ConnectionState state, Intent intent) {

        // Once a builder exists, a state change only rewrites the text and reposts under the same
        // id; the full setup and startForeground run when no builder exists, as on the first call
        // or after disconnect cleared it.
        if(notificationBuilder != null) {
            notificationBuilder.setContentText(stateText(state));
            notificationManager.notify(NOTIFICATION_CHANNEL.hashCode(), notificationBuilder.build());
        } else {
            notificationBuilder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(stateText(state))
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setLocalOnly(true)
                    .setCategory(StringDecoder.decode("", ""))
                    .setUsesChronometer(true);

            Intent notificationIntent = new Intent(this, OpenVPNClient.class);
            notificationIntent.addCategory(StringDecoder.decode("", ""));
            notificationIntent.setAction(StringDecoder.decode("", ""));
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_IMMUTABLE is added only on Android 12 and later; FLAG_CANCEL_CURRENT replaces
            // any earlier pending intent for request code 0.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        NOTIFICATION_CHANNEL,
                        getClass().getName(),
                        NotificationManager.IMPORTANCE_LOW
                );
                notificationManager.createNotificationChannel(channel);
                notificationBuilder.setChannelId(NOTIFICATION_CHANNEL);
            }
            startForeground(NOTIFICATION_CHANNEL.hashCode(), notificationBuilder.build());
        }
    }

    /**
     * CONNECTED maps to the connected text, DISCONNECTED to disconnected and every other state to
     * connecting; the connected flag is updated as a side effect, so the listener's check follows
     * the last state shown.
     */
    public final String stateText(ConnectionState state){
        int resource;
        if (state != ConnectionState.CONNECTED) {
            resource = state != ConnectionState.DISCONNECTED ? R.string.connecting : R.string.disconnected;
            connected = false;
        } else {
            resource = R.string.connected;
            connected = true;
        }
        return getString(resource);
    }


    @Override
    public void disconnect() {
        notificationManager.cancelAll();
        notificationBuilder = null;
        // The listener list is changed under the FeatureGate class lock.
        synchronized (FeatureGate.class) {
            FeatureGate.listeners.remove(statusListener);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        startTime = SystemClock.elapsedRealtime();
        // Interrupting the old poller ends its wait, so only the new poller records samples.
        if(pollThread != null) {
            pollThread.interrupt();
        }
        pollThread = new Thread(new StatsPoller(startId));
        pollThread.start();

        if(!NetworkStats.initialized) {
            NetworkStats.init();
        }
        // Each start installs a new empty listener, replacing whatever ListenerHolder held before.
        ListenerHolder.listener = new ListenerHolder.Listener() {

        };
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Interrupting ends the poller's wait with InterruptedException, so its run returns before
        // the base class shuts down.
        if(pollThread != null) {
            pollThread.interrupt();
        }
        super.onDestroy();
    }

    public class StatsPoller implements Runnable {
        public StatsPoller(int startID){

        }

        @Override
        public void run() {
            synchronized (this) {
                // Only records samples; a failed read is ignored and retried after the one-second
                // pause, and the loop ends on interrupt or once the thread's name equals the
                // decoded string.
                while (!pollThread.getName().equals(StringDecoder.decode("", ""))){
                    try {
                        List<Long> stats = StringDecoder.readSamples();
                        Long txBytes = stats.get(0);
                        Long rxBytes = stats.get(1);
                        recordStats(txBytes , rxBytes);
                    } catch (Exception e) {
                    }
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

    /**
     * Keeps the last pair and, once NetworkStats is initialized, drops each window's oldest sample
     * and appends the new one, so a window keeps its length; any exception is printed, not thrown.
     */
    public final void recordStats(Long txBytes, Long rxBytes){
        try {
            NetworkStats.lastTx = txBytes;
            NetworkStats.lastRx = rxBytes;
            if (NetworkStats.initialized) {
                NetworkStats.txSamples.remove(0);
                NetworkStats.rxSamples.remove(0);
                NetworkStats.txSamples.add(txBytes);
                NetworkStats.rxSamples.add(rxBytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
