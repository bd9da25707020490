/*
 * Dialog button handler that resets the activity and then shows a message, so the message appears
 * only after reset returns.
 */
package app.archive;

import android.content.DialogInterface;

import util.StringDecoder;

public class ResetListener implements DialogInterface.OnClickListener
{
    public final ClientHolder owner;

    public ResetListener(final ClientHolder owner) {
        this.owner = owner;
    }

    public final void onClick(final DialogInterface dialogInterface, final int which) {
        this.owner.activity.reset();
        this.owner.activity.showMessage(StringDecoder.decode("", ""));
    }
}
