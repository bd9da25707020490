package app.archive;

import android.content.DialogInterface;

import master.ds.app.activities.OpenVPNClient;

public class ConfirmListener implements DialogInterface.OnClickListener {
    public final OpenVPNClient activity;

    public ConfirmListener(OpenVPNClient activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
