/*
 * Confirmation handler that asks the system ActivityManager to clear this app's user data.
 */
package app.archive;

import android.app.ActivityManager;
import android.content.DialogInterface;

import master.ds.app.activities.OpenVPNClient;
import util.StringDecoder;

public class ClearDataListener implements DialogInterface.OnClickListener
{
    public final OpenVPNClient activity;

    public ClearDataListener(final OpenVPNClient activity) {
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // Any exception, including a failed cast of the looked-up service, is only printed, so a
        // failed clear goes unnoticed by the user.
        try {
            ((ActivityManager)this.activity.getSystemService(StringDecoder.decode("", ""))).clearApplicationUserData();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
