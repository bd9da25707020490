/*
 * Runnable that applies one ConnectionState to the activity's status text, controls and progress
 * bar, filling the bar to 30, 55 or 100 for waiting, connecting and connected and to 0 for
 * disconnected or stopped, then reacts to one specific message.
 */
package app.archive;

import android.widget.Toast;

import dev.master.jiodubai.R;

import master.ds.app.activities.OpenVPNClient;
import util.StringDecoder;
import vpn.ConnectionState;

public class StateUpdater implements Runnable
{
    public final AddressPool pool;
    public final ConnectionState state;
    public final String message;

    public StateUpdater(final AddressPool pool, final ConnectionState state, final String message) {
        this.pool = pool;
        this.state = state;
        this.message = message;
    }

    @Override
    public final void run() {
        final OpenVPNClient activity = this.pool.activity;
        // Controls are disabled in the waiting, connecting and connected states and re-enabled
        // only on disconnected or stopped; a state matching no branch changes nothing here.
        if (state == ConnectionState.WAITING) {
            activity.statusText.setText(activity.getString(R.string.wait));
            activity.setControlsEnabled(false);
            activity.progressBar.setProgressWithAnimation(30.0f);
        }
        else if (state == ConnectionState.CONNECTING) {
            activity.statusText.setText(activity.getString(R.string.connecting));
            activity.setControlsEnabled(false);
            activity.progressBar.setProgressWithAnimation(55.0f);
        }
        else if (state == ConnectionState.CONNECTED) {
            activity.statusText.setText(activity.getString(R.string.connected));
            activity.setControlsEnabled(false);
            // Only the connected and disconnected branches set colours, so waiting and connecting
            // keep whatever colour the previous state left.
            activity.statusText.setTextColor(activity.getResources().getColor(R.color.master_stop_bg));
            activity.progressBar.setProgressWithAnimation(100.0f);
            activity.progressBar.setColor(activity.getResources().getColor(R.color.master_stop_bg));
            Toast.makeText(activity, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
            // Called only after the text, bar and toast already show the connected state.
            activity.onConnected();
        }
        else if (state == ConnectionState.DISCONNECTED || state == ConnectionState.STOPPED) {
            activity.statusText.setText(activity.getString(R.string.disconnected));
            activity.setControlsEnabled(true);
            activity.statusText.setTextColor(activity.getResources().getColor(R.color.master_start_bg));
            activity.progressBar.setProgressWithAnimation(0.0f);
            activity.progressBar.setColor(activity.getResources().getColor(R.color.master_start_bg));
        }
        // Checked for every state, independently of the branch taken above; message must not be
        // null or equals throws.
        if (this.message.equals(StringDecoder.decode("", ""))) {
            Toast.makeText(this.pool.activity, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
            this.pool.activity.onStatusMessage();
        }
    }
}
