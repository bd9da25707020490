/*
 * Button handler that switches a feature on: it stores true under a preference key in the
 * encrypted preferences, shows the activity's feature layout and closes the dialog.
 */
package app.archive;

import android.app.Dialog;
import android.view.View;

import app.core.EncryptedPreferences;
import util.StringDecoder;

public class EnableFeatureListener implements View.OnClickListener
{
    public final ClientHolder owner;
    public final Dialog dialog;

    public EnableFeatureListener(final ClientHolder owner, final Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    public final void onClick(final View view) {
        final EncryptedPreferences.EncryptedEditor encryptedEditor = this.owner.activity.securePrefs.edit();
        final String key = StringDecoder.decode("", "");
        encryptedEditor.putBoolean(key, true);
        encryptedEditor.commit();
        // Mirrors DisableFeatureListener, which writes false and hides this same layout.
        this.owner.activity.featureLayout.setVisibility(View.VISIBLE);
        this.dialog.dismiss();
    }
}
