package dns.relay;

// Replaces the service's relay monitor with a new, started one.
public class RestartTask implements Runnable {
    public final RelayMonitor owner;

    public RestartTask(RelayMonitor owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.interrupt();
        RelayMonitor monitor = new RelayMonitor(owner.context, owner.service);
        owner.service.relayMonitor = monitor;
        monitor.start();
    }
}
