package app.core;

import java.util.Collections;
import java.util.List;
import java.util.ArrayList;

// Sample windows of the bytes sent (tx) and received (rx) each second, oldest first.
public class NetworkStats {
    public static final int WINDOW = 60;
    public static boolean initialized = false;
    public static Long lastTx = 0L;
    public static Long lastRx = 0L;
    public static Long totalDownload = 0L;
    public static Long totalUpload = 0L;
    public static final List<Long> txSamples = Collections.synchronizedList(new ArrayList<>());
    public static final List<Long> rxSamples = Collections.synchronizedList(new ArrayList<>());

    public static synchronized void init() {
        txSamples.clear();
        rxSamples.clear();
        for (int i = 0; i < WINDOW; i++) {
            txSamples.add(0L);
            rxSamples.add(0L);
        }
        initialized = true;
    }
}
