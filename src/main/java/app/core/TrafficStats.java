package app.core;

public class TrafficStats {
    public static TrafficStats instance;
    public final TrafficMonitor trafficMonitor = new TrafficMonitor();

    public static synchronized TrafficStats getInstance() {
        if (instance == null) {
            instance = new TrafficStats();
        }
        return instance;
    }

    public static class TrafficMonitor {
        public long txTotal;
        public long rxTotal;

        public synchronized void addTx(long bytes) {
            txTotal += bytes;
        }

        public synchronized void addRx(long bytes) {
            rxTotal += bytes;
        }

        // bits: the rate in bits per second instead of bytes
        public String formatBytesPerSecond(long bytes, boolean bits) {
            return bits ? FileSizeFormat.formatSize(bytes * 8).replace("B", "bit") + "/s"
                    : FileSizeFormat.formatSize(bytes) + "/s";
        }
    }
}
