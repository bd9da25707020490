/*
 * Timer task that, on each tick, rewrites the activity's elapsed-time text as hours, minutes and
 * seconds since whichever service is in use was started; nothing is updated while FeatureGate
 * reports inactive.
 */
package app.archive;

import android.os.SystemClock;
import android.widget.TextView;

import java.util.TimerTask;

import master.ds.app.activities.OpenVPNClient;
import master.ds.app.service.UDPService;
import master.ds.app.service.VPNService;
import util.StringDecoder;
import vpn.FeatureGate;

public class ConnectionTimer extends TimerTask
{
    public final OpenVPNClient activity;

    public ConnectionTimer(OpenVPNClient activity) {
        this.activity = activity;
    }

    public final void run() {
        // A TimerTask runs on the timer's background thread, so the view change is posted to the
        // UI thread.
        this.activity.runOnUiThread(new Runnable() {
            public final void run() {
                int elapsed;
                if (FeatureGate.isActive()) {
                    final TextView timerText = ConnectionTimer.this.activity.timerText;
                    // Seconds since the currently used service was started
                    if (ConnectionTimer.this.activity.prefsManager.isUdpMode()) {
                        elapsed = (int)(SystemClock.elapsedRealtime() - UDPService.startTime) / 1000;
                    }
                    else {
                        elapsed = (int)(SystemClock.elapsedRealtime() - VPNService.startTime) / 1000;
                    }
                    // For example, elapsed 3725 gives 5 seconds, 2 minutes (62 % 60) and 1 hour;
                    // hours are not wrapped, so they can exceed 24.
                    final int seconds = elapsed % 60;
                    final int minutes = elapsed / 60 % 60;
                    final int hours = elapsed / 3600;
                    timerText.setText(String.format(StringDecoder.decode("", ""), hours, minutes, seconds));
                }
            }
        });
    }
}
