/*
 * Dialog button handler that saves the text of two input fields into the encrypted preferences,
 * one entry per field, each through its own editor and commit.
 */
package app.archive;

import android.content.DialogInterface;
import android.widget.EditText;

import app.core.EncryptedPreferences;
import master.ds.app.activities.OpenVPNClient;
import util.StringDecoder;

public class SaveSettingsListener implements DialogInterface.OnClickListener
{
    public final OpenVPNClient activity;
    public final EditText firstField;
    public final EditText secondField;

    public SaveSettingsListener(final OpenVPNClient activity, final EditText firstField, final EditText secondField) {
        this.activity = activity;
        this.firstField = firstField;
        this.secondField = secondField;
    }

    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // Key and value are both stored encrypted
        final EncryptedPreferences.EncryptedEditor firstEncrypted = this.activity.securePrefs.edit();
        final String firstKey = StringDecoder.decode("", "");
        final String firstValue = this.firstField.getText().toString();
        // Goes through the inner editor rather than an EncryptedEditor put method, passing key and
        // value through encrypt directly; an empty field is still written, as an encrypted empty
        // string.
        firstEncrypted.editor.putString(EncryptedPreferences.encrypt(firstKey), EncryptedPreferences.encrypt(firstValue));
        firstEncrypted.commit();
        final EncryptedPreferences.EncryptedEditor secondEncrypted = this.activity.securePrefs.edit();
        final String secondKey = StringDecoder.decode("", "");
        final String secondValue = this.secondField.getText().toString();
        secondEncrypted.editor.putString(EncryptedPreferences.encrypt(secondKey), EncryptedPreferences.encrypt(secondValue));
        // The second value uses a separate editor and commit, so if the first commit succeeds and
        // this one fails, only the first value is stored.
        secondEncrypted.commit();
    }
}
