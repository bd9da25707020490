package app.core;

public class ListenerHolder {
    public static Listener listener;

    public interface Listener {
    }
}
