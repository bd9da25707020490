/*
 * Click handler that swaps the activity's server spinner between two adapters according to the
 * mode toggle's checked state, after first reporting that state to the activity.
 */
package app.archive;

import android.view.View;
import android.widget.ArrayAdapter;

import master.ds.app.activities.OpenVPNClient;
import util.StringDecoder;

public class AdapterToggleListener implements View.OnClickListener
{
    public final OpenVPNClient activity;
    public final ArrayAdapter adapter;
    public final ArrayAdapter fallbackAdapter;

    public AdapterToggleListener(final OpenVPNClient activity, final ArrayAdapter adapter, final ArrayAdapter fallbackAdapter) {
        this.activity = activity;
        this.adapter = adapter;
        this.fallbackAdapter = fallbackAdapter;
    }

    public final void onClick(final View view) {
        this.activity.onModeToggled(this.activity.modeToggle.isChecked());
        if (this.activity.modeToggle.isChecked()) {
            this.activity.serverSpinner.setAdapter(this.adapter);
            // Only the checked branch restores a saved selection from the encrypted preferences,
            // passing 0 as the default index; the fallback adapter keeps the spinner's own default
            // selection.
            this.activity.serverSpinner.setSelection(this.activity.securePrefs.getInt(StringDecoder.decode("", ""), 0));
        }
        else {
            this.activity.serverSpinner.setAdapter(this.fallbackAdapter);
        }
    }
}
