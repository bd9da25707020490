/*
 * One log record: a string resource id, or 0 with a text message.
 */
package vpn;

public class LogEntry {
    public final int resId;
    public final String message;

    public LogEntry(int resId, String message) {
        this.resId = resId;
        this.message = message;
    }
}
