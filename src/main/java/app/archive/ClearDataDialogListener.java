/*
 * Dialog button handler that opens a second, confirming dialog; only that dialog's positive button
 * wipes the app's data through ClearDataListener, while its negative button just closes it.
 */
package app.archive;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import dev.master.jiodubai.R;

import master.ds.app.activities.OpenVPNClient;
import util.StringDecoder;

public class ClearDataDialogListener implements DialogInterface.OnClickListener
{
    public final ClientHolder owner;

    public ClearDataDialogListener(final ClientHolder owner) {
        this.owner = owner;
    }

    @SuppressLint({ "WrongConstant" })
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final OpenVPNClient activity = this.owner.activity;
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.master_dialog);
        builder.setIcon(R.drawable.app_icon);
        builder.setTitle(StringDecoder.decode("", ""));
        builder.setMessage(StringDecoder.decode("", ""));
        builder.setPositiveButton(StringDecoder.decode("", ""), new ClearDataListener(activity));
        // A null listener means the negative button only dismisses the dialog and leaves the data
        // untouched.
        builder.setNegativeButton(StringDecoder.decode("", ""), null);
        builder.show();
    }
}
