package dns.relay;

import s0.n_2;

public class ProbeErrorHandler implements n_2.a_2 {
    public final RelayMonitor owner;

    public ProbeErrorHandler(RelayMonitor owner) {
        this.owner = owner;
    }

    @Override
    public void a(Exception error) {
        owner.service.log("probe failed: " + error);
    }
}
