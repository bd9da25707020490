package listener;

import app.netutil.PdnsdRunner;
import master.ds.app.service.UDPService;

public class DnsListener implements PdnsdRunner.RunnerListener {
    public final UDPService service;

    public DnsListener(UDPService service) {
        this.service = service;
    }
}
