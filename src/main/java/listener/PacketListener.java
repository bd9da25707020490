package listener;

import app.core.ProcessOutputPump;
import master.ds.app.service.UDPService;

// Logs the packet relay's output through the service.
public class PacketListener implements ProcessOutputPump.OutputLineListener {
    public final UDPService service;

    public PacketListener(UDPService service) {
        this.service = service;
    }

    @Override
    public void onLine(String line) {
        service.log(line);
    }
}
