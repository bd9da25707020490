package app.archive;

import master.ds.app.activities.OpenVPNClient;

public class ClientHolder {
    public final OpenVPNClient activity;

    public ClientHolder(OpenVPNClient activity) {
        this.activity = activity;
    }
}
