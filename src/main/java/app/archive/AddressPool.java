package app.archive;

import android.content.Intent;

import master.ds.app.activities.OpenVPNClient;
import vpn.ConnectionState;
import vpn.FeatureGate;

// Hands each state the services report to the main screen.
public class AddressPool implements FeatureGate.StatusListener2 {
    public final OpenVPNClient activity;

    public AddressPool(OpenVPNClient activity) {
        this.activity = activity;
    }

    @Override
    public void onStatus(String status) {
    }

    @Override
    public void onStateChange(String name, String detail, int resId, ConnectionState level, Intent intent) {
        activity.runOnUiThread(new StateUpdater(this, level, detail));
    }
}
