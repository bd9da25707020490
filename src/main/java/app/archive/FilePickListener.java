/*
 * Dialog button handler that starts an activity for a result from an intent with a set action and
 * MIME type, so the chosen content comes back to the activity's result callback.
 */
package app.archive;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;

import util.StringDecoder;

public class FilePickListener implements DialogInterface.OnClickListener
{
    public final ClientHolder owner;

    public FilePickListener(final ClientHolder owner) {
        this.owner = owner;
    }

    @SuppressLint({ "WrongConstant" })
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final Intent intent = new Intent(StringDecoder.decode("", ""));
        intent.setType(StringDecoder.decode("", ""));
        // Request code 12 is how the activity tells this result apart from its other requests.
        this.owner.activity.startActivityForResult(intent, 12);
    }
}
