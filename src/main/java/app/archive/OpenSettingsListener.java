/*
 * Dialog button handler that starts an activity from an intent built with an action and a
 * category.
 */
package app.archive;

import android.content.DialogInterface;
import android.content.Intent;

import util.StringDecoder;

public class OpenSettingsListener implements DialogInterface.OnClickListener
{
    public final ClientHolder owner;

    public OpenSettingsListener(final ClientHolder owner) {
        this.owner = owner;
    }

    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final Intent intent = new Intent(StringDecoder.decode("", ""));
        intent.addCategory(StringDecoder.decode("", ""));
        // FLAG_ACTIVITY_NEW_TASK starts the target in its own task rather than on this activity's
        // back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.owner.activity.startActivity(intent);
    }
}
