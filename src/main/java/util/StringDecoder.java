package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class StringDecoder {
    public static long lastTx = -1;
    public static long lastRx = -1;

    // The code's strings are hidden: this hands back its first argument as it is and decodes nothing.
    public static String decode(String value, String key) {
        return value;
    }

    // [tx, rx]: the bytes the device sent and received since the previous call.
    public static synchronized List<Long> readSamples() {
        long tx = Math.max(android.net.TrafficStats.getTotalTxBytes(), 0);
        long rx = Math.max(android.net.TrafficStats.getTotalRxBytes(), 0);
        ArrayList<Long> samples = new ArrayList<>();
        samples.add(lastTx < 0 ? 0 : Math.max(tx - lastTx, 0));
        samples.add(lastRx < 0 ? 0 : Math.max(rx - lastRx, 0));
        lastTx = tx;
        lastRx = rx;
        return samples;
    }

    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
