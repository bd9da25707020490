/*
 * Static hub between the VPN session and the screens. reportState and recordStats store the latest
 * state or running byte totals under the class lock, copy the listener list, then call each
 * listener outside the lock. addListener replays the stored state, so a screen that joins late
 * starts current. Only StatusListener instances get traffic calls. The log methods append to one
 * shared list. Every field is public and static, so tests reset them directly.
 */
package vpn;

import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

public class FeatureGate {
    /**
     * Changed under the FeatureGate class lock; the notifiers iterate a copy, so a listener may
     * add or remove listeners during its callback.
     */
    public static final Vector<StatusListener2> listeners = new Vector<>();
    public static final LinkedList<LogEntry> logEntries = new LinkedList<>();

    public static String lastTunnel;
    public static String lastDetail;
    public static int lastLevel;
    public static ConnectionState lastState;
    public static Intent lastIntent;

    public static long totalTx;
    public static long totalRx;

    public interface StatusListener2 {
        void onStatus(String status);

        void onStateChange(String name, String detail, int resId, ConnectionState level, Intent intent);
    }

    // A traffic listener sits in the same list, so that removing it there ends its calls.
    public interface StatusListener extends StatusListener2 {
        void onTraffic(long txBytes, long rxBytes, long txBps, long rxBps);

        /**
         * No-op defaults let a traffic-only listener implement just onTraffic.
         */
        default void onStatus(String status) {
        }

        default void onStateChange(String name, String detail, int resId, ConnectionState level, Intent intent) {
        }
    }

    // Joins the listeners and hands the new one the last state reported.
    public static synchronized void addListener(StatusListener2 listener) {
        // A listener already present is neither added twice nor replayed to.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            // The replay happens only after some state was reported, since lastTunnel stays null
            // until then, and it runs while the class lock is held. The intent passed is always
            // null, because reportState stores null.
            if (lastTunnel != null) {
                listener.onStateChange(lastTunnel, lastDetail, lastLevel, lastState, lastIntent);
            }
        }
    }

    /**
     * Reads without the lock, and gives false before any report.
     */
    public static boolean isActive() {
        return lastState == ConnectionState.CONNECTED;
    }

    public static void reportState(String name, String detail, int resId, ConnectionState level) {
        ArrayList<StatusListener2> copy;
        synchronized (FeatureGate.class) {
            lastTunnel = name;
            lastDetail = detail;
            lastLevel = resId;
            lastState = level;
            lastIntent = null;
            copy = new ArrayList<>(listeners);
        }
        for (StatusListener2 listener : copy) {
            listener.onStateChange(name, detail, resId, level, null);
        }
    }

    /**
     * onTraffic gets the running totals plus this call's counts. From zero totals, recordStats(5,
     * 7) then recordStats(1, 2) gives onTraffic(6, 9, 1, 2).
     */
    public static void recordStats(long tx, long rx) {
        ArrayList<StatusListener2> copy;
        long txTotal, rxTotal;
        synchronized (FeatureGate.class) {
            totalTx += tx;
            totalRx += rx;
            txTotal = totalTx;
            rxTotal = totalRx;
            copy = new ArrayList<>(listeners);
        }
        for (StatusListener2 listener : copy) {
            if (listener instanceof StatusListener) {
                ((StatusListener) listener).onTraffic(txTotal, rxTotal, tx, rx);
            }
        }
    }

    public static synchronized void postStatus(int resId) {
        logEntries.add(new LogEntry(resId, null));
    }

    public static synchronized void notifyUser(int resId) {
        logEntries.add(new LogEntry(resId, null));
    }

    /**
     * String.valueOf turns a null exception into the text null.
     */
    public static synchronized void logError(Exception e) {
        logEntries.add(new LogEntry(0, String.valueOf(e)));
    }

    public static synchronized void logWarning(String message) {
        logEntries.add(new LogEntry(0, message));
    }
}
