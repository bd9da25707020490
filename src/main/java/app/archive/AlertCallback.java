/*
 * Receives the result of a RemoteConfigTask and, when the task asks for it, shows the supplied
 * message in an alert dialog whose single button is handled by ConfirmListener.
 */
package app.archive;

import androidx.appcompat.app.AlertDialog;

import app.core.RemoteConfigTask;
import master.ds.app.activities.OpenVPNClient;
import util.StringDecoder;

public class AlertCallback implements RemoteConfigTask.ResultListener
{
    public final OpenVPNClient activity;

    public AlertCallback(final OpenVPNClient activity) {
        this.activity = activity;
    }

    @Override
    public void showAlert(final boolean shouldShow, final String message) {
        if (shouldShow) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(StringDecoder.decode("", ""));
            builder.setMessage(message);
            // Not cancelable, so back presses and outside touches don't close it; the positive
            // button is the only way out.
            builder.setCancelable(false);
            builder.setPositiveButton(StringDecoder.decode("", ""), new ConfirmListener(activity));
            builder.show();
        }
    }
}
